/*
 * Pairs the modify-phone screen with its presenter: the presenter requests and validates a code
 * for the current number, and the view receives the validation result or the failure of either
 * call.
 */
package com.ixtavan.passport.ui.activity.modifyPhone;

import com.ixtavan.passport.core.model.ValidateSMSResult;
import com.ixtavan.passport.ui.base.PDBasePresenter;
import com.ixtavan.passport.ui.base.PDBaseView;

public class PDModifyPhoneContract {
    interface View extends PDBaseView<Presenter> {
        void getSMSVerifyCodeFailed(int code, String msg);

        void validateSMSCodeSuccess(ValidateSMSResult validateSMSResult);
        void validateSMSCodeFailed(int code, String msg);
    }

    interface Presenter extends PDBasePresenter<View> {
        void getSMSVerifyCode(String mobile);

        void validateSMSCode(String mobile, String code);
    }
}
