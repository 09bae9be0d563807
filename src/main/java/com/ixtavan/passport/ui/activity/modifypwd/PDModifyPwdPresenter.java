/*
 * Connects the password-change screen to PassportApi. It requests a reset-password SMS code and
 * submits the code with the new password, passing each outcome to the attached view. The view is
 * held from setView until removeView. Each network callback checks it for null, so a result that
 * arrives after the screen is gone is dropped.
 */
package com.ixtavan.passport.ui.activity.modifypwd;

import com.ixtavan.passport.core.api.ApiException;
import com.ixtavan.passport.core.api.IHttpResponseNoData;
import com.ixtavan.passport.core.api.PassportApi;

public class PDModifyPwdPresenter implements PDModifyPwdContract.Presenter {

    private PDModifyPwdContract.View mView;

    private PassportApi mLoginApi;

    public PDModifyPwdPresenter() {
        // Each presenter owns its own PassportApi instance, created once and used for both
        // requests.
        mLoginApi = new PassportApi();
    }

    @Override
    public void setView(PDModifyPwdContract.View view) {
        this.mView = view;
    }

    @Override
    public void getSMSVerifyCode(String phoneNumber) {
        // A successful SMS request needs no view update. Only failures reach the view, with the
        // error code and local message.
        mLoginApi.getSMSCodeForResetPwd(phoneNumber, new IHttpResponseNoData() {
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
    public void modifyPwd(String smsCode, String loginPwd) {
        // The loading indicator is shown before the request. In both callbacks it is hidden before
        // the result is reported.
        mView.showLoading();
        mLoginApi.modifyPwd(smsCode, loginPwd, new IHttpResponseNoData() {
            @Override
            public void onSuccess() {
                if (mView != null) {
                    mView.hideLoading();
                    mView.onModifyPwdSuccess();
                }
            }

            @Override
            public void onFailed(ApiException e) {
                if (mView != null) {
                    mView.hideLoading();
                    mView.onModifyPwdFailed(e.getCode(), e.getLocalMessage());
                }
            }
        });
    }

    @Override
    public void removeView() {
        // After this, all pending callbacks skip the view.
        this.mView = null;
    }
}
