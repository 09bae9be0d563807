/*
 * Pairs the bind-new-phone screen with its presenter: the presenter takes the prefixed number and
 * the typed code, and the view gets each call's outcome.
 */
package com.ixtavan.passport.ui.activity.modifyPhone;

import com.ixtavan.passport.core.model.AuthModel;
import com.ixtavan.passport.ui.base.PDBasePresenter;
import com.ixtavan.passport.ui.base.PDBaseView;

public class PDBindNewPhoneContract {
    interface View extends PDBaseView<Presenter> {
        void getSMSVerifyCodeFailed(int code, String msg);

        void bindMobileSuccess(AuthModel authModel);
        void bindMobileFailed(int code, String msg);
    }

    interface Presenter extends PDBasePresenter<View> {
        void getSMSVerifyCode(String mobile);
        void bindMobile(String mobile, String code);
    }
}
