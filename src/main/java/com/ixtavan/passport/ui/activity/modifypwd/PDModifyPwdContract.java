/*
 * Declares the password-change screen's two sides: the Presenter requests an SMS code and submits
 * the new password, and the View receives an SMS-request failure or the change's success or
 * failure.
 */
package com.ixtavan.passport.ui.activity.modifypwd;

import com.ixtavan.passport.ui.base.PDBasePresenter;
import com.ixtavan.passport.ui.base.PDBaseView;

public class PDModifyPwdContract {
    interface View extends PDBaseView<Presenter> {
        void getSMSVerifyCodeFailed(int errorCode, String msg);

        void onModifyPwdSuccess();

        void onModifyPwdFailed(int errorCode, String msg);
    }

    interface Presenter extends PDBasePresenter<View> {
        void getSMSVerifyCode(String phoneNumber);

        void modifyPwd(String smsCode, String loginPwd);
    }
}
