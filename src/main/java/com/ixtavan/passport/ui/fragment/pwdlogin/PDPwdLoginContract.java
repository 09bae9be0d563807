/*
 * Pairs the password-login screen with its presenter: the view passes a phone number and password
 * to login, and the presenter answers with onLoginSuccess or onLoginFailed.
 */
package com.ixtavan.passport.ui.fragment.pwdlogin;

import com.ixtavan.passport.core.model.AuthModel;
import com.ixtavan.passport.ui.base.PDBasePresenter;
import com.ixtavan.passport.ui.base.PDBaseView;

public class PDPwdLoginContract {
    interface View extends PDBaseView<Presenter> {
        
        void onLoginSuccess(AuthModel authModel);

        void onLoginFailed(int errorCode, String msg);
    }

    interface Presenter extends PDBasePresenter<View> {
        /** 登录操作 */
        void login(String phoneNumber, String pwd);
    }
}
