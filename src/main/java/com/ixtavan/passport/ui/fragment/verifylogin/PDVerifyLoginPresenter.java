/*
 * Sends SMS code requests and SMS-code logins through one PassportApi and relays results to the
 * bound view. setView must precede login, which calls showLoading on the view at once; each
 * callback tests mView because removeView can null it while a request runs.
 */
package com.ixtavan.passport.ui.fragment.verifylogin;

import com.ixtavan.passport.core.api.ApiException;
import com.ixtavan.passport.core.api.IHttpResponse;
import com.ixtavan.passport.core.api.IHttpResponseNoData;
import com.ixtavan.passport.core.api.PassportApi;
import com.ixtavan.passport.core.model.AuthModel;

public class PDVerifyLoginPresenter implements PDVerifyLoginContract.Presenter {
    private PassportApi mLoginApi = new PassportApi();

    private PDVerifyLoginContract.View mView;

    @Override
    public void setView(PDVerifyLoginContract.View view) {
        mView = view;
    }

    @Override
    public void getSMSVerifyCode(String phoneNumber) {
        // A successful code request reports nothing; only failures reach the view, as the error
        // code and local message.
        mLoginApi.getSMSVerifyCodeOnly(phoneNumber, new IHttpResponseNoData() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailed(ApiException e) {
                if (mView != null) {
                    mView.getSMSVerifyCodeFailed(e.getCode(), e.getLocalMessage());
                }
            }

        });
    }

    /**
     * 执行登录操作
     */
    public void login(String phoneNumber, String smsVerifyCode) {
        mView.showLoading();
        mLoginApi.loginWithMobileAndSMSCode(phoneNumber, smsVerifyCode, null, new IHttpResponse<AuthModel>() {
            @Override
            public void onSuccess(AuthModel data) {
                if (mView != null) {
                    mView.onLoginSuccess(data);
                }
            }

            // Only the failure path hides loading; success just hands the data to the view.
            @Override
            public void onFailed(ApiException e) {
                if (mView != null) {
                    mView.hideLoading();
                    mView.onLoginFailed(e.getCode(), e.getLocalMessage());
                }
            }
        });
    }

    /**
     * Called from the fragment's onDestroyView.
     */
    @Override
    public void removeView() {
        mView = null;
    }
}
