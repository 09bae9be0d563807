/*
 * Lets a user attach a phone number to an account. The country code label and phone field together
 * decide whether the number is acceptable, which gates the verify-code button and the bind button,
 * and the full number with its prefix is kept in a field that both presenter calls use. Code
 * requests and the bind go to the presenter, which answers through the contract's view methods. A
 * successful bind closes the one-key auth screen, posts a login or a bind event depending on the
 * launch extra, and finishes. In the login flow, Skip posts login success while Back logs out.
 */
package com.ixtavan.passport.ui.activity.bindphone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixtavan.passport.core.BJPassport;
import com.ixtavan.passport.core.EventManager;
import com.ixtavan.passport.core.PDConst;
import com.ixtavan.passport.core.model.AuthModel;
import com.ixtavan.passport.core.model.CountryCodeModel;
import com.ixtavan.passport.core.utils.PDUtils;
import com.ixtavan.passport.core.utils.ToastUtils;
import com.ixtavan.passport.ui.activity.PDBaseActivity;
import com.ixtavan.passport.ui.activity.PDCountryCodeActivity;
import com.ixtavan.passport.ui.utils.DialogUtils;
import com.ixtavan.passport.ui.utils.KeyboardUtils;
import com.ixtavan.passport.ui.utils.PDUIUtils;
import com.ixtavan.passport.ui.view.VerifyCodeView;
import com.valdenix.ai.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class PDBindPhoneActivity extends PDBaseActivity implements PDBindPhoneContract.View {

    private final String TAG = PDBindPhoneActivity.class.getSimpleName();

    private TextView countryCodeTv;
    private EditText phoneNumberEt;
    private ImageView deletePhoneIv;
    private VerifyCodeView verifyCodeView;
    private EditText verifyCodeEt;
    private TextView bindTv;
    private TextView skipTv;

    private PDBindPhoneContract.Presenter mPresenter;

    /**
     * Full number with its country prefix, rebuilt by the phone watcher; it is null until the
     * phone field first changes, and both presenter calls send whatever it last held.
     */
    private String phoneNumber;
    /**
     * True when the current number passes the length and format check for the selected country;
     * checkNextBtnState reads it.
     */
    private boolean isPhoneCompliance;
    /**
     * Read from the launch extra in onCreate; it picks a login event or a bind event on success,
     * and decides whether Back logs out.
     */
    private boolean isLoginFlow;

    /**
     * NEW_TASK lets a non-activity context start this screen. The boolean is stored under
     * "is_login_flow" and read back in onCreate, defaulting to false when absent.
     */
    public static void start(Context pContext, boolean isLoginFlow) {
        Intent intent = new Intent(pContext, PDBindPhoneActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("is_login_flow", isLoginFlow);
        pContext.startActivity(intent);
    }

    @Override
    public View getTitleRightView() {
        // Builds the Skip button in code and keeps it in skipTv. onCreate changes its visibility
        // right after super.onCreate, so the button must already exist when that check runs.
        skipTv = new TextView(this);
        skipTv.setText(R.string.pd_ui_sdk_skip);
        skipTv.setTextSize(15f);
        skipTv.setTextColor(ContextCompat.getColor(this, R.color.pd_ui_sdk_333333));
        skipTv.setPadding(PDUIUtils.dpToPx(this, 18f), PDUIUtils.dpToPx(this, 6f), PDUIUtils.dpToPx(this, 18f), PDUIUtils.dpToPx(this, 6f));
        skipTv.setBackground(ContextCompat.getDrawable(this, R.drawable.pd_shape_c16_s0_bg_gray));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.rightMargin = PDUIUtils.dpToPx(this, 16f);
        skipTv.setLayoutParams(layoutParams);
        skipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Skipping closes the one-key auth screen and reports the login as successful with
                // no number bound.
                BJPassport.getInstance().finishOneKeyAuthActivity();
                //回调成功
                EventManager.getInstance().postLoginEvent(true);
                finish();
            }
        });
        return skipTv;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new PDBindPhonePresenter());
        initView();
        initListener();

        //非登录流程或强制绑定时，隐藏跳过按钮
        isLoginFlow = getIntent().getBooleanExtra("is_login_flow", false);
        // Example: launched with is_login_flow true and force bind off, Skip stays visible; a
        // false flag or force bind on hides it.
        if (!isLoginFlow || BJPassport.getInstance().getPassportBuilder().isForceBind()) {
            skipTv.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(skipTv, View.GONE);
        }
    }

    private void initView() {
        countryCodeTv = findViewById(R.id.pd_activity_bind_phone_country_code_tv);
        phoneNumberEt = findViewById(R.id.pd_activity_bind_phone_phone_number_et);
        deletePhoneIv = findViewById(R.id.pd_activity_bind_phone_delete_phone_iv);
        verifyCodeView = findViewById(R.id.pd_activity_bind_phone_verify_code_view);
        verifyCodeEt = findViewById(R.id.pd_activity_bind_phone_verify_code_et);
        bindTv = findViewById(R.id.pd_activity_bind_phone_bind_tv);
    }

    private void initListener() {
        countryCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                PDCountryCodeActivity.startForResult(PDBindPhoneActivity.this);
            }
        });

        phoneNumberEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    deletePhoneIv.setVisibility(View.VISIBLE);
                } else {
                    deletePhoneIv.setVisibility(View.GONE);
                }

                // With "+86", the field needs exactly 11 characters that also pass
                // PDUtils.checkPhoneNumber. Any other code only needs 6 or more, so "+44" with
                // "12345" fails and "123456" passes. The check reads the code label, so the label
                // must be current before this runs.
                isPhoneCompliance = ("+86".equals(countryCodeTv.getText().toString()) && s.length() == 11
                        && PDUtils.checkPhoneNumber(s.toString()))
                        || (!"+86".equals(countryCodeTv.getText().toString()) && s.length() >= 6);

                verifyCodeView.checkVerifyCodeBtnState(isPhoneCompliance);

                // Runs after isPhoneCompliance is updated, so the bind button sees the new value.
                checkNextBtnState();

                // The number is stored with its country code prefix, e.g. "+44" + "7700900" gives
                // "+447700900". It is updated when this text or the country code changes.
                phoneNumber = countryCodeTv.getText().toString() + s;
            }
        });

        deletePhoneIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Clearing the field fires the phone watcher, which hides this icon, sets
                // compliance to false and disables the bind button.
                phoneNumberEt.setText("");
            }
        });

        verifyCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The code field only affects the bind button; the verify-code button depends on
                // the phone number alone.
                checkNextBtnState();
            }
        });

        verifyCodeView.setGetCodeListener(new VerifyCodeView.GetCodeListener() {
            @Override
            public void onGetCode() {
                // Sends phoneNumber as the watcher last stored it, with the prefix included.
                mPresenter.getSMSVerifyCode(phoneNumber);
            }
        });

        bindTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                KeyboardUtils.closeKeyboard(PDBindPhoneActivity.this);
                // A null Editable is sent as an empty code.
                mPresenter.bindMobile(phoneNumber, verifyCodeEt.getText() != null ? verifyCodeEt.getText().toString() : "");
            }
        });
    }

    private void checkNextBtnState() {
        // Example: a compliant number with code "123" leaves the button disabled, and "1234"
        // enables it. Both watchers call this, so a change in either field can flip the button.
        if (isPhoneCompliance && verifyCodeEt.getText() != null && verifyCodeEt.getText().length() >= 4) {
            bindTv.setEnabled(true);
        } else {
            bindTv.setEnabled(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pd_activity_bind_phone;
    }

    //SMS verification code
    @Override
    public void getSMSVerifyCodeFailed(int errorCode, String message) {
        // The error code is ignored; only the message is shown.
        ToastUtils.showShortToast(this, message);
    }

    //Bind Mobile Account
    @Override
    public void bindMobileSuccess(AuthModel authModel) {
        BJPassport.getInstance().finishOneKeyAuthActivity();
        // In the login flow this reports a successful login; otherwise it reports a bind tagged as
        // a mobile registration.
        if (isLoginFlow) {
            EventManager.getInstance().postLoginEvent(true);
        } else {
            EventManager.getInstance().postBindEvent(true, PDConst.RegisterType.MOBILE);
        }
        finish();
    }

    @Override
    public void bindMobileFailed(int errorCode, String message) {
        ToastUtils.showShortToast(this, message);
    }

    @Override
    public void setPresenter(PDBindPhoneContract.Presenter presenter) {
        mPresenter = presenter;
        presenter.setView(this);
    }

    @Override
    public void showLoading() {
        // Uses the dialog held by the base activity. The presenter hides it again on both success
        // and failure.
        DialogUtils.showLoading(this, dialog);
    }

    @Override
    public void hideLoading() {
        DialogUtils.hideLoading(dialog);
    }

    @Override
    public void onBackPressed() {
        // Backing out during the login flow logs out before the screen closes, whereas Skip
        // reports the login as successful.
        if (isLoginFlow) {
            BJPassport.getInstance().logout();
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Detaching the view first makes the presenter drop any response that arrives after the
        // screen is gone. The code view is released after that.
        mPresenter.removeView();
        verifyCodeView.release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9001: country code selection
        if (PDCountryCodeActivity.REQUEST_CODE_COUNTRY == requestCode && RESULT_OK == resultCode) {
            if (data != null && data.hasExtra("code")) {
                CountryCodeModel.CountryCode countryCode = (CountryCodeModel.CountryCode) data.getSerializableExtra("code");
                countryCodeTv.setText(countryCode.code);
                // Re-running the phone watcher stores the number and its compliance under the
                // new code.
                phoneNumberEt.setText(phoneNumberEt.getText().toString());
                // Places the cursor after the last digit again once the text has been reset.
                phoneNumberEt.setSelection(phoneNumberEt.length());
            }
        }
    }

}
