/*
 * Second step of account cancellation: the user proves control of the account's phone by entering
 * an SMS code. The screen displays the host's securityMobile, while requests use its realMobile;
 * both are read from PDCancelAccountActivity. A code of four or more characters enables the next
 * button, which closes the keyboard, shows loading and validates the code. A valid code advances
 * the host to the next step; an invalid code or a failed request shows a toast. A span in the help
 * text opens the dialer with the customer service number.
 */
package com.ixtavan.passport.ui.fragment.cancel;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ixtavan.passport.core.BJPassport;
import com.ixtavan.passport.core.api.ApiException;
import com.ixtavan.passport.core.api.IHttpResponse;
import com.ixtavan.passport.core.api.IHttpResponseNoData;
import com.ixtavan.passport.core.api.PassportApi;
import com.ixtavan.passport.core.model.ValidateSMSResult;
import com.ixtavan.passport.core.utils.ToastUtils;
import com.ixtavan.passport.ui.activity.PDCancelAccountActivity;
import com.ixtavan.passport.ui.fragment.PDBaseFragment;
import com.ixtavan.passport.ui.utils.KeyboardUtils;
import com.ixtavan.passport.ui.view.VerifyCodeView;
import com.valdenix.ai.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

/**
 * Casts mActivity to PDCancelAccountActivity for the phone numbers, the loading state and step
 * navigation.
 */
public class PDCancelAccountStepTwoFragment extends PDBaseFragment {
    private TextView phoneNumberTv;
    private EditText verifyCodeEt;
    private VerifyCodeView verifyCodeView;
    private TextView nextTv;
    private TextView verifyTipsTv;

    private PassportApi mLoginApi;

    public PDCancelAccountStepTwoFragment() {
        // One PassportApi per fragment serves both the code request and the validation.
        mLoginApi = new PassportApi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pd_fragment_cancel_account_step_two, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initListener();

        // Runs after initView so that phoneNumberTv is set; the host must already have
        // securityMobile filled when this view is created.
        phoneNumberTv.setText(((PDCancelAccountActivity) mActivity).securityMobile);
    }

    private void initView(View view) {
        phoneNumberTv = view.findViewById(R.id.pd_fragment_cancel_account_step_two_phone_number_tv);
        verifyCodeEt = view.findViewById(R.id.pd_fragment_cancel_account_step_two_verify_code_et);
        verifyCodeView = view.findViewById(R.id.pd_fragment_cancel_account_step_two_verify_code_view);
        nextTv = view.findViewById(R.id.pd_fragment_cancel_account_step_two_next_tv);
        verifyTipsTv = view.findViewById(R.id.pd_fragment_cancel_account_step_two_tips_tv);

        verifyCodeView.checkVerifyCodeBtnState(true);

        String customerServerPhoneNumber = getString(R.string.pd_ui_sdk_customer_service_telephone);
        String content = getString(R.string.pd_ui_sdk_cancel_account_verify_phone_describe);
        SpannableString ss = new SpannableString(content);
        // The number is located by its first occurrence in the sentence, so the description string
        // must contain the exact telephone string for the span range to be valid.
        int start = content.indexOf(customerServerPhoneNumber);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                VdsAgent.onClick(this, widget);
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + customerServerPhoneNumber);
                intent.setData(data);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // 去掉下划线
                ds.setColor(ContextCompat.getColor(mActivity, R.color.pd_ui_sdk_F26060));
                ds.setUnderlineText(false);
            }
        }, start, start + customerServerPhoneNumber.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        verifyTipsTv.setText(ss);
        // Without LinkMovementMethod the span would be drawn, but taps would not reach its
        // onClick.
        verifyTipsTv.setMovementMethod(LinkMovementMethod.getInstance());
        // 去掉点击后高亮显示的背景色
        verifyTipsTv.setHighlightColor(Color.TRANSPARENT);
    }

    private void initListener() {
        // Only afterTextChanged does any work; the other two callbacks are required by TextWatcher
        // and left empty.
        verifyCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The threshold is a minimum, not an exact length: 3 characters keep the button
                // disabled, 4 or more enable it, and deleting back below 4 disables it again.
                if (verifyCodeEt.getText().length() >= 4) {
                    nextTv.setEnabled(true);
                } else {
                    nextTv.setEnabled(false);
                }
            }
        });

        // The request sends realMobile; success needs no change here, and failure shows
        // e.getLocalMessage() in a toast.
        verifyCodeView.setGetCodeListener(new VerifyCodeView.GetCodeListener() {
            @Override
            public void onGetCode() {
                // 请求验证码
                mLoginApi.getSMSVerifyCodeOnly(((PDCancelAccountActivity) mActivity).realMobile, new IHttpResponseNoData() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailed(ApiException e) {
                        // The toast uses the application context from BJPassport rather than the
                        // activity.
                        ToastUtils.showShortToast(BJPassport.getInstance().application, e.getLocalMessage());

                    }
                });
            }
        });

        nextTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // 下一步，校验手机验证码
                KeyboardUtils.closeKeyboard(mActivity);
                ((PDCancelAccountActivity) mActivity).showLoading();
                // The keyboard is closed and loading shown before the request; a null Editable is
                // sent as an empty string.
                mLoginApi.validateSMSCode(((PDCancelAccountActivity) mActivity).realMobile, verifyCodeEt.getText() != null ? verifyCodeEt.getText().toString() : "",
                        new IHttpResponse<ValidateSMSResult>() {

                            @Override
                            public void onSuccess(ValidateSMSResult validateSMSResult) {
                                ((PDCancelAccountActivity) mActivity).hideLoading();
                                // Loading is hidden first in both outcomes; only a true isValidate
                                // calls nextStep, otherwise the user stays on this step and can
                                // edit the code.
                                if (validateSMSResult.isValidate) {
                                    ((PDCancelAccountActivity) mActivity).nextStep();
                                } else {
                                    ToastUtils.showShortToast(BJPassport.getInstance().application, R.string.pd_ui_sdk_verify_code_error);
                                }
                            }

                            @Override
                            public void onFailed(ApiException e) {
                                ((PDCancelAccountActivity) mActivity).hideLoading();
                                // A failed request leaves the entered code in place, so pressing
                                // next again resends it.
                                ToastUtils.showShortToast(BJPassport.getInstance().application, e.getLocalMessage());
                            }
                        });
            }
        });

    }
}
