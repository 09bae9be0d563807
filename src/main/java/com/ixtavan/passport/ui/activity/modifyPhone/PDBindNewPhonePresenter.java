/*
 * Presenter that passes the bind screen's requests to PassportApi and hands the results back to
 * the view. setView attaches the view and removeView clears it. Every callback checks for a null
 * view, so replies that arrive after the screen is destroyed are dropped. A code request reports
 * only failures, while binding shows a loading dialog and hides it on either outcome.
 */
package com.ixtavan.passport.ui.activity.modifyPhone;

import com.ixtavan.passport.core.api.ApiException;
import com.ixtavan.passport.core.api.IHttpResponse;
import com.ixtavan.passport.core.api.IHttpResponseNoData;
import com.ixtavan.passport.core.api.PassportApi;
import com.ixtavan.passport.core.model.AuthModel;

public class PDBindNewPhonePresenter implements PDBindNewPhoneContract.Presenter {
    private PDBindNewPhoneContract.View mView;
    /**
     * One API client per presenter, made in the constructor.
     */
    private PassportApi mLoginApi;

    public PDBindNewPhonePresenter() {
        mLoginApi = new PassportApi();
    }

    @Override
    public void setView(PDBindNewPhoneContract.View view) {
        this.mView = view;
    }

    @Override
    public void getSMSVerifyCode(String phoneNumber) {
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

    @Override
    public void bindMobile(String phoneNumber, String verifyCode) {
        mView.showLoading();
        mLoginApi.changeBindMobile(phoneNumber, verifyCode, new IHttpResponse<AuthModel>() {
            @Override
            public void onSuccess(AuthModel authModel) {
                if (mView != null) {
                    // Loading is hidden before success is reported, so the screen finishes with no
                    // dialog showing.
                    mView.hideLoading();
                    mView.bindMobileSuccess(authModel);
                }
            }

            @Override
            public void onFailed(ApiException e) {
                if (mView != null) {
                    mView.hideLoading();
                    mView.bindMobileFailed(e.getCode(), e.getLocalMessage());
                }
            }
        });
    }

    @Override
    public void removeView() {
        mView = null;
    }
}
