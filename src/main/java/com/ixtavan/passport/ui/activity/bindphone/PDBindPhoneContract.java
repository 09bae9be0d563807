/*
 * Pairs the bind screen with its presenter. The presenter takes a number and a code and sends the
 * requests; the view receives a code-request failure or the bind outcome.
 */
package com.ixtavan.passport.ui.activity.bindphone;

import com.ixtavan.passport.core.model.AuthModel;
import com.ixtavan.passport.ui.base.PDBasePresenter;
import com.ixtavan.passport.ui.base.PDBaseView;

public class PDBindPhoneContract {
    interface View extends PDBaseView<Presenter> {
        void getSMSVerifyCodeFailed(int errorCode, String message);

        void bindMobileSuccess(AuthModel authModel);
        void bindMobileFailed(int errorCode, String message);
    }

    interface Presenter extends PDBasePresenter<View> {
        void getSMSVerifyCode(String phoneNumber);
        void bindMobile(String phoneNumber, String verifyCode);
    }
}
