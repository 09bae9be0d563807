/*
 * First step of changing the phone: the user proves access to the current number with an SMS code
 * before going on to the bind screen. The securityMobile extra is only displayed, while realMobile
 * is the number the code request and the validation send. The get-code button is enabled at once
 * because the number is already known, and next needs a code of at least 4 characters. A valid
 * code opens PDBindNewPhoneActivity, and an invalid code or a failed request shows a toast. A tip
 * text holds a tappable telephone number that opens the dialer.
 */
package com.ixtavan.passport.ui.activity.modifyPhone;

import android.content.Context;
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
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixtavan.passport.core.PDConst;
import com.ixtavan.passport.core.model.AuthModel;
import com.ixtavan.passport.core.model.ValidateSMSResult;
import com.ixtavan.passport.core.utils.PDLog;
import com.ixtavan.passport.core.utils.ToastUtils;
import com.ixtavan.passport.ui.activity.PDBaseActivity;
import com.ixtavan.passport.ui.utils.DialogUtils;
import com.ixtavan.passport.ui.utils.KeyboardUtils;
import com.ixtavan.passport.ui.view.VerifyCodeView;
import com.valdenix.ai.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class PDModifyPhoneActivity extends PDBaseActivity implements PDModifyPhoneContract.View {
    private final String TAG = PDModifyPhoneActivity.class.getSimpleName();

    private PDModifyPhoneContract.Presenter mPresenter;

    private TextView phoneNumberTv;
    private EditText verifyCodeEt;
    private VerifyCodeView verifyCodeView;
    private TextView nextTv;

    private TextView modifyTipsTv;

    /**
     * Number sent to the server for both the code request and the validation; read from the intent
     * in onCreate.
     */
    private String realMobile;
    /**
     * Only shown, formatted into the number label.
     */
    private String securityMobile;

    /**
     * Both extras are read back in onCreate; a missing extra gives null.
     */
    public static void start(Context context, String realMobile, String securityMobile) {
        Intent intent = new Intent(context, PDModifyPhoneActivity.class);
        intent.putExtra("real_mobile", realMobile);
        intent.putExtra("security_mobile", securityMobile);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pd_activity_modify_phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new PDModifyPhonePresenter());
        initView();
        initListener();
        titleTv.setText(getString(R.string.pd_ui_sdk_modify_phone));

        realMobile = getIntent().getStringExtra("real_mobile");
        securityMobile = getIntent().getStringExtra("security_mobile");
        phoneNumberTv.setText(String.format(getString(R.string.pd_ui_sdk_phone_number_value), securityMobile));
    }

    private void initView() {
        phoneNumberTv = findViewById(R.id.pd_activity_modify_phone_number_tv);
        verifyCodeEt = findViewById(R.id.pd_activity_modify_phone_verify_code_et);
        verifyCodeView = findViewById(R.id.pd_activity_modify_phone_verify_code_view);
        nextTv = findViewById(R.id.pd_activity_modify_phone_next_tv);

        modifyTipsTv = findViewById(R.id.pd_activity_modify_phone_tips_tv);

        // No number is typed on this screen, so the get-code button is enabled at once.
        verifyCodeView.checkVerifyCodeBtnState(true);

        final String telephone = getString(R.string.pd_ui_sdk_customer_service_telephone);
        String tip = getString(R.string.pd_ui_sdk_modify_phone_tip);
        SpannableString telephoneSpan = new SpannableString(tip);
        // Position of the telephone text inside the tip; the span below covers exactly that
        // substring.
        final int index = tip.indexOf(telephone);
        telephoneSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                VdsAgent.onClick(this, widget);
                PDLog.d("telephone click");
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + telephone);
                intent.setData(data);
                PDModifyPhoneActivity.this.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Colours the number and removes the underline the span would draw by default.
                ds.setColor(ContextCompat.getColor(PDModifyPhoneActivity.this, R.color.pd_ui_sdk_F26060));
                ds.setUnderlineText(false);
            }
        }, index, index + telephone.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        modifyTipsTv.setText(telephoneSpan);
        // Without LinkMovementMethod the ClickableSpan gets no taps, and the transparent highlight
        // hides the press colour.
        modifyTipsTv.setMovementMethod(LinkMovementMethod.getInstance());
        modifyTipsTv.setHighlightColor(Color.TRANSPARENT);
    }

    private void initListener() {
        verifyCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // E.g. "123" keeps next disabled and "1234" enables it; no upper limit is checked.
                if (verifyCodeEt.getText().length() >= 4) {
                    nextTv.setEnabled(true);
                } else {
                    nextTv.setEnabled(false);
                }
            }
        });

        verifyCodeView.setGetCodeListener(new VerifyCodeView.GetCodeListener() {
            @Override
            public void onGetCode() {
                mPresenter.getSMSVerifyCode(realMobile);
            }
        });

        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                KeyboardUtils.closeKeyboard(PDModifyPhoneActivity.this);
                // Validates against the real number, not the displayed one; a null text is sent as
                // an empty string.
                mPresenter.validateSMSCode(realMobile, verifyCodeEt.getText() != null ? verifyCodeEt.getText().toString() : "");
            }
        });
    }

    @Override
    public void getSMSVerifyCodeFailed(int code, String msg) {
        ToastUtils.showShortToast(this, msg);
    }

    @Override
    public void validateSMSCodeSuccess(ValidateSMSResult validateSMSResult) {
        // A request that succeeds can still report the code as invalid, which shows a toast
        // instead of moving on.
        if (validateSMSResult.isValidate) {
            // This screen stays open underneath and closes in onBind when a bind succeeds.
            PDBindNewPhoneActivity.start(this);
        } else {
            ToastUtils.showShortToast(this, R.string.pd_ui_sdk_verify_code_error);
        }
    }

    @Override
    public void validateSMSCodeFailed(int code, String msg) {
        ToastUtils.showShortToast(this, msg);
    }

    @Override
    public void setPresenter(PDModifyPhoneContract.Presenter presenter) {
        mPresenter = presenter;
        mPresenter.setView(this);
    }

    @Override
    public void showLoading() {
        DialogUtils.showLoading(this, dialog);
    }

    @Override
    public void hideLoading() {
        DialogUtils.hideLoading(dialog);
    }

    @Override
    public void onBind(boolean success, PDConst.RegisterType registerType, AuthModel authModel) {
        // A failed bind leaves this screen open.
        if (success) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaching first means pending callbacks see a null view and do nothing.
        mPresenter.removeView();
        verifyCodeView.release();
        super.onDestroy();
    }
}
