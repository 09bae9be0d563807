/*
 * Defines the SMS-code login screen and its presenter: the view asks for a code and logs in with
 * it, and the presenter reports code-request failures and login success or failure back.
 */
package com.ixtavan.passport.ui.fragment.verifylogin;

import com.ixtavan.passport.core.model.AuthModel;
import com.ixtavan.passport.ui.base.PDBasePresenter;
import com.ixtavan.passport.ui.base.PDBaseView;

public class PDVerifyLoginContract {
    interface View extends PDBaseView<Presenter> {
        void getSMSVerifyCodeFailed(int errorCode, String msg);

        void onLoginSuccess(AuthModel authModel);

        void onLoginFailed(int errorCode, String msg);
    }

    interface Presenter extends PDBasePresenter<View> {
        /** 请求短信验证码 */
        void getSMSVerifyCode(String mobile);

        /** 登录操作 */
        void login(String mobile, String verifyCode);
    }
}
