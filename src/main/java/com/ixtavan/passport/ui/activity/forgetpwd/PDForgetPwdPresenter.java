/*
 * Connects the forgot-password view to PassportApi: it requests an SMS code for resetting and
 * submits the reset-and-login call, forwarding results to the view. The view is attached by
 * setView and cleared by removeView, and each callback that touches the view checks mView for
 * null, so responses arriving after the screen closes are dropped. A code request reports only
 * failures to the view.
 */
package com.ixtavan.passport.ui.activity.forgetpwd;

import com.ixtavan.passport.core.api.ApiException;
import com.ixtavan.passport.core.api.IHttpResponse;
import com.ixtavan.passport.core.api.IHttpResponseNoData;
import com.ixtavan.passport.core.api.PassportApi;
import com.ixtavan.passport.core.model.AuthModel;

/**
 * 忘记密码
 */
public class PDForgetPwdPresenter implements PDForgetPwdContract.Presenter {
    private PDForgetPwdContract.View mView;
    private PassportApi mLoginApi;

    public PDForgetPwdPresenter() {
        mLoginApi = new PassportApi();
    }

    @Override
    public void setView(PDForgetPwdContract.View view) {
        mView = view;
    }

    @Override
    public void getSMSVerifyCode(String mobile) {
        mLoginApi.getSMSCodeForResetPwd(mobile, new IHttpResponseNoData() {
            @Override
            public void onSuccess() throws Exception {

            }

            @Override
            public void onFailed(ApiException e) {
                if (mView != null) {
                    mView.getSMSVerifyCodeFailed(e.getCode(), e.getLocalMessage());
                }
            }
        });
    }

    @Override
    public void resetPwd(String mobile, String smsCode, String pwd) {
        // Called without a null check, so setView must come before resetPwd; the loading dialog
        // stays up until one of the two callbacks below hides it.
        mView.showLoading();
        mLoginApi.resetPwdAndLogin(mobile, smsCode, pwd, new IHttpResponse<AuthModel>() {
            @Override
            public void onSuccess(AuthModel authModel) {
                if (mView != null) {
                    // Loading is hidden before the result is reported, on success and on failure
                    // alike.
                    mView.hideLoading();
                    mView.onResetPwdSuccess();
                }
            }

            @Override
            public void onFailed(ApiException e) {
                if (mView != null) {
                    mView.hideLoading();
                    mView.onResetPwdFailed(e.getCode(), e.getLocalMessage());
                }
            }
        });
    }

    @Override
    public void removeView() {
        mView = null;
    }
}
