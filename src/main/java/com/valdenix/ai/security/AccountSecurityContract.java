/*
 * Pairs the account-security view and presenter interfaces: the presenter runs three account
 * requests, and the view gets one success and one failure callback for each. Both interfaces are
 * package-private, so only this package can implement them.
 */
package com.valdenix.ai.security;

import com.ixtavan.passport.core.PDConst;
import com.ixtavan.passport.core.model.AccountInfoModel;
import com.ixtavan.passport.core.model.UnbindThirdResult;
import com.ixtavan.passport.ui.base.PDBasePresenter;
import com.ixtavan.passport.ui.base.PDBaseView;

public class AccountSecurityContract {

    interface View extends PDBaseView<Presenter> {

        /**
         * Receives the merged result of the user-info and bind-info requests.
         */
        void getAccountInfoSuccess(AccountInfoModel accountInfoModel);

        void getAccountInfoFailed(int errorCode, String msg);

        void bindThirdAccountSuccess(PDConst.RegisterType registerType);

        void bindThirdAccountFailed(int errorCode, String msg);

        void unbindThirdAccountSuccess(PDConst.RegisterType registerType, UnbindThirdResult unbindThirdResult);

        void unbindThirdAccountFailed(int errorCode, String msg);

    }

    interface Presenter extends PDBasePresenter<View> {

        void getAccountInfo();

        void bindThirdAccount(PDConst.RegisterType registerType, String thirdCode);

        void unbindThirdAccount(PDConst.RegisterType registerType);

    }
}
