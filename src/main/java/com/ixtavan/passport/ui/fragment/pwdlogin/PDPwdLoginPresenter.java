/*
 * Sends a password login through PassportApi and relays the result to the bound view. setView must
 * be called before login, which calls showLoading on the view at once; the callbacks test mView
 * because removeView can null it while the request runs.
 */
package com.ixtavan.passport.ui.fragment.pwdlogin;

import com.ixtavan.passport.core.api.ApiException;
import com.ixtavan.passport.core.api.IHttpResponse;
import com.ixtavan.passport.core.api.PassportApi;
import com.ixtavan.passport.core.model.AuthModel;

public class PDPwdLoginPresenter implements PDPwdLoginContract.Presenter {
    private PassportApi mLoginApi = new PassportApi();

    private PDPwdLoginContract.View mView;

    @Override
    public void setView(PDPwdLoginContract.View view) {
        mView = view;
    }

    /**
     * 执行登录操作
     */
    public void login(String phoneNumber, String pwd) {
        mView.showLoading();
        mLoginApi.loginWithUsernameAndPwd(phoneNumber, pwd, null, new IHttpResponse<AuthModel>() {
            @Override
            public void onSuccess(AuthModel data) {
                if (mView != null) {
                    mView.onLoginSuccess(data);
                }
            }

            // Loading is hidden only on the failure path; on success the view just receives the
            // data.
            @Override
            public void onFailed(ApiException e) {
                if (mView != null) {
                    mView.hideLoading();
                    mView.onLoginFailed(e.getCode(), e.getLocalMessage());
                }
            }
        });
    }

    @Override
    public void removeView() {
        mView = null;
    }
}
