/*
 * Presenter for the first step of changing the phone, passing the screen's code request and
 * validation to PassportApi. setView attaches the screen and removeView clears it. Each callback
 * checks for a null view, so replies that arrive after the screen is gone are dropped. A code
 * request reports only failures. Validation shows a loading dialog, hides it on either outcome,
 * and passes the result through unchanged, so the view decides whether the code was accepted.
 */
package com.ixtavan.passport.ui.activity.modifyPhone;

import com.ixtavan.passport.core.api.ApiException;
import com.ixtavan.passport.core.api.IHttpResponse;
import com.ixtavan.passport.core.api.IHttpResponseNoData;
import com.ixtavan.passport.core.api.PassportApi;
import com.ixtavan.passport.core.model.ValidateSMSResult;

public class PDModifyPhonePresenter implements PDModifyPhoneContract.Presenter {
    private PDModifyPhoneContract.View mView;
    private PassportApi mLoginApi;

    public PDModifyPhonePresenter() {
        mLoginApi = new PassportApi();
    }

    @Override
    public void setView(PDModifyPhoneContract.View view) {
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
    public void validateSMSCode(String phoneNumber, String verifyCode) {
        mView.showLoading();
        // The view treats a result with isValidate false as a wrong code, so both callbacks can
        // end in a toast.
        mLoginApi.validateSMSCode(phoneNumber, verifyCode, new IHttpResponse<ValidateSMSResult>() {
            @Override
            public void onSuccess(ValidateSMSResult validateSMSResult) {
                if (mView != null) {
                    mView.hideLoading();
                    mView.validateSMSCodeSuccess(validateSMSResult);
                }
            }

            @Override
            public void onFailed(ApiException e) {
                if (mView != null) {
                    mView.hideLoading();
                    mView.validateSMSCodeFailed(e.getCode(), e.getLocalMessage());
                }
            }
        });
    }

    @Override
    public void removeView() {
        mView = null;
    }
}
