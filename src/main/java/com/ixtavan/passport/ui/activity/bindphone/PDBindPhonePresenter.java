/*
 * Forwards the bind screen's two requests to PassportApi and routes each response back to the
 * attached view. setView attaches the view and removeView clears it. The callbacks that report to
 * the view check for null first, so replies that arrive after detach are dropped.
 */
package com.ixtavan.passport.ui.activity.bindphone;

import com.ixtavan.passport.core.api.ApiException;
import com.ixtavan.passport.core.api.IHttpResponse;
import com.ixtavan.passport.core.api.IHttpResponseNoData;
import com.ixtavan.passport.core.api.PassportApi;
import com.ixtavan.passport.core.model.AuthModel;

public class PDBindPhonePresenter implements PDBindPhoneContract.Presenter {

    private PDBindPhoneContract.View mView;

    private PassportApi mLoginApi;

    public PDBindPhonePresenter() {
        mLoginApi = new PassportApi();
    }

    @Override
    public void setView(PDBindPhoneContract.View view) {
        mView = view;
    }

    @Override
    public void getSMSVerifyCode(String phoneNumber) {
        // Only failures reach the view; a successful send changes nothing on screen here.
        mLoginApi.getSMSVerifyCodeOnly(phoneNumber, new IHttpResponseNoData() {

            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailed(ApiException exception) {
                if (mView != null) {
                    mView.getSMSVerifyCodeFailed(exception.getCode(), exception.getLocalMessage());
                }
            }
        });
    }

    @Override
    public void bindMobile(String phoneNumber, String verifyCode) {
        // Loading is shown before the request and hidden on both success and failure, before the
        // result is passed on.
        mView.showLoading();
        mLoginApi.bindMobileAccount(phoneNumber, verifyCode, new IHttpResponse<AuthModel>() {
            @Override
            public void onSuccess(AuthModel authModel) {
                if (mView != null) {
                    mView.hideLoading();
                    mView.bindMobileSuccess(authModel);
                }
            }

            @Override
            public void onFailed(ApiException exception) {
                if (mView != null) {
                    mView.hideLoading();
                    mView.bindMobileFailed(exception.getCode(), exception.getLocalMessage());
                }
            }
        });
    }

    @Override
    public void removeView() {
        mView = null;
    }
}
