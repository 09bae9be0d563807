/*
 * Declares the account-security screen's two sides. The Presenter loads account info and binds or
 * unbinds a third-party account chosen by RegisterType, using an auth code to bind. The View
 * receives success or failure for each of these three operations.
 */
package com.ixtavan.passport.ui.activity.security;

import com.ixtavan.passport.core.PDConst;
import com.ixtavan.passport.core.model.AccountInfoModel;
import com.ixtavan.passport.core.model.UnbindThirdResult;
import com.ixtavan.passport.ui.base.PDBasePresenter;
import com.ixtavan.passport.ui.base.PDBaseView;

public class PDAccountSecurityContract {
    interface View extends PDBaseView<Presenter> {
        void getAccountInfoSuccess(AccountInfoModel accountInfo);

        void getAccountInfoFailed(int errorCode, String msg);

        void bindThirdAccountSuccess(PDConst.RegisterType registerType);

        void bindThirdAccountFailed(int errorCode, String msg);

        /**
         * Unbind success also carries an UnbindThirdResult, which the account-security activity
         * does not read.
         */
        void unbindThirdAccountSuccess(PDConst.RegisterType registerType, UnbindThirdResult unbindThirdResult);

        void unbindThirdAccountFailed(int errorCode, String msg);
    }

    interface Presenter extends PDBasePresenter<View> {
        void getAccountInfo();

        /**
         * The code is the auth code delivered to the view's onAuthResult.
         */
        void bindThirdAccount(PDConst.RegisterType registerType, String code);

        void unbindThirdAccount(PDConst.RegisterType registerType);
    }
}
