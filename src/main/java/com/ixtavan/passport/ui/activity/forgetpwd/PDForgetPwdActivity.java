/*
 * Runs the forgot-password screen: the user picks a country code, enters a phone number, requests
 * an SMS code, then types a new password twice and submits. Text watchers on the four inputs
 * recompute isPhoneCompliance and the complete button's enabled state on every edit, and the phone
 * watcher keeps phoneNumber as the country code text followed by the digits. The presenter gets
 * phoneNumber for both the code request and the reset, and calls back either with failures, shown
 * as toasts, or with success, which posts a login event and closes the screen. The country picker
 * answers through onActivityResult, which reapplies the number so validation reruns.
 */
package com.ixtavan.passport.ui.activity.forgetpwd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtavan.passport.core.EventManager;
import com.ixtavan.passport.core.model.CountryCodeModel;
import com.ixtavan.passport.core.utils.PDUtils;
import com.ixtavan.passport.core.utils.ToastUtils;
import com.ixtavan.passport.ui.activity.PDBaseActivity;
import com.ixtavan.passport.ui.activity.PDCountryCodeActivity;
import com.ixtavan.passport.ui.utils.DialogUtils;
import com.ixtavan.passport.ui.utils.KeyboardUtils;
import com.ixtavan.passport.ui.utils.SingleClickUtils;
import com.ixtavan.passport.ui.view.PwdEditText;
import com.ixtavan.passport.ui.view.VerifyCodeView;
import com.valdenix.ai.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

/**
 * 忘记密码页面
 */
public class PDForgetPwdActivity extends PDBaseActivity implements PDForgetPwdContract.View {
    private final String TAG = PDForgetPwdActivity.class.getSimpleName();

    /**
     * Assigned in onCreate through setPresenter before any listener exists, because the listeners
     * call it directly.
     */
    private PDForgetPwdContract.Presenter mPresenter;
    private TextView countryCodeTv, completeTv;
    private EditText phoneNumberEt;
    private ImageView deletePhoneIv;
    private VerifyCodeView verifyCodeView;
    private EditText verifyCodeEt;
    private PwdEditText onePwdEt, twoPwdEt;
    private CheckBox oneShowPwdCb, twoShowPwdCb;
    /**
     * Written only by the phone watcher and read by checkCompleteBtnState; it stays false until
     * the phone field first changes.
     */
    private boolean isPhoneCompliance;
    /**
     * Country code text plus typed digits, e.g. "+86" and "13800000000" give "+8613800000000"; it
     * is null until the phone field changes or a number arrives in the intent.
     */
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: the views must be found before listeners attach to them, and the
        // presenter must exist before any listener can fire.
        setPresenter(new PDForgetPwdPresenter());
        initView();
        initListener();

        // The country code is applied before the number so that the phone watcher, fired by
        // setText below, validates against the passed code; without the extra the layout's default
        // code stays.
        CountryCodeModel.CountryCode countryCode = (CountryCodeModel.CountryCode) getIntent().getSerializableExtra("code");
        if (countryCode != null) {
            countryCodeTv.setText(countryCode.code);
        }
        String phoneNumber = getIntent().getStringExtra("number");
        if (!TextUtils.isEmpty(phoneNumber)) {
            // The watcher is already registered, so this setText also computes compliance, the
            // button states and phoneNumber for the prefilled number.
            phoneNumberEt.setText(phoneNumber);
            this.phoneNumber = countryCodeTv.getText().toString() + phoneNumber;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pd_activity_forget_pwd;
    }

    private void initView() {
        countryCodeTv = findViewById(R.id.pd_activity_forget_pwd_country_code_tv);
        phoneNumberEt = findViewById(R.id.pd_activity_forget_pwd_phone_number_et);
        deletePhoneIv = findViewById(R.id.pd_activity_forget_pwd_delete_phone_iv);
        verifyCodeView = findViewById(R.id.pd_activity_forget_pwd_verify_code_view);
        verifyCodeEt = findViewById(R.id.pd_activity_forget_pwd_verify_code_et);
        onePwdEt = findViewById(R.id.pd_activity_forget_pwd_one_password_et);
        twoPwdEt = findViewById(R.id.pd_activity_forget_pwd_two_password_et);
        oneShowPwdCb = findViewById(R.id.pd_activity_forget_pwd_one_show_pwd_iv);
        twoShowPwdCb = findViewById(R.id.pd_activity_forget_pwd_two_show_pwd_iv);
        completeTv = findViewById(R.id.pd_activity_forget_pwd_complete_tv);

        // HideReturnsTransformationMethod leaves the characters readable, so both passwords start
        // visible; the 20-character filter together with the 8-character minimum below gives an
        // allowed length of 8 to 20.
        onePwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        onePwdEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        twoPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        twoPwdEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
    }

    private void initListener() {
        countryCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                PDCountryCodeActivity.startForResult(PDForgetPwdActivity.this);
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
                // The clear icon is shown only while the field holds text.
                if (s.length() > 0) {
                    deletePhoneIv.setVisibility(View.VISIBLE);
                } else {
                    deletePhoneIv.setVisibility(View.GONE);
                }
                // && binds tighter than ||: under "+86" the number must be exactly 11 characters
                // and pass PDUtils.checkPhoneNumber; under any other code 6 or more characters
                // suffice, e.g. "+1" with "555123" is compliant.
                isPhoneCompliance = "+86".equals(countryCodeTv.getText().toString()) && s.length() == 11 && PDUtils.checkPhoneNumber(s.toString()) ||
                    !"+86".equals(countryCodeTv.getText().toString()) && s.length() >= 6;
                verifyCodeView.checkVerifyCodeBtnState(isPhoneCompliance);
                checkCompleteBtnState();
                // phoneNumber is rebuilt on every edit and country code change, so the code request
                // and the reset use the latest text.
                phoneNumber = countryCodeTv.getText().toString() + s;
            }
        });

        deletePhoneIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Clearing fires the phone watcher, which hides this icon and disables both
                // buttons.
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
                checkCompleteBtnState();
            }
        });

        verifyCodeView.setGetCodeListener(new VerifyCodeView.GetCodeListener() {
            @Override
            public void onGetCode() {
                // Sends whatever phoneNumber holds at the moment of the tap.
                mPresenter.getSMSVerifyCode(phoneNumber);
            }
        });

        onePwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The complete button is re-checked on every edit, so it is disabled again below
                // 8 characters.
                checkCompleteBtnState();
            }
        });

        twoPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkCompleteBtnState();
            }
        });

        oneShowPwdCb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VdsAgent.onCheckedChanged(this, buttonView, isChecked);
                // Checked shows the text, unchecked masks it; the listener runs only on changes,
                // so the initial visible state comes from initView.
                if (isChecked) {
                    onePwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    onePwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Swapping the transformation method can move the cursor, so a focused field gets
                // it put back at the end.
                if (onePwdEt.hasFocus()) {
                    onePwdEt.setSelection(onePwdEt.length());
                }
            }
        });

        twoShowPwdCb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VdsAgent.onCheckedChanged(this, buttonView, isChecked);
                if (isChecked) {
                    twoPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    twoPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                if (twoPwdEt.hasFocus()) {
                    twoPwdEt.setSelection(twoPwdEt.length());
                }
            }
        });

        completeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // When SingleClickUtils.check rejects this view id, the tap is dropped before any
                // work.
                if (!SingleClickUtils.check(v.getId())) {
                    return;
                }
                KeyboardUtils.closeKeyboard(PDForgetPwdActivity.this);
                // A null Editable becomes an empty string, which then fails the compliance check.
                String pwd = onePwdEt.getText() != null ? onePwdEt.getText().toString() : "";
                String pwdAgain = twoPwdEt.getText() != null ? twoPwdEt.getText().toString() : "";
                // The button was enabled on length alone; content rules are checked only here, and
                // before equality, so two invalid passwords always get the out-of-specification
                // toast even when they differ.
                if (PDUtils.checkPwdCompliance(pwd) && PDUtils.checkPwdCompliance(pwdAgain)) {
                    if (TextUtils.equals(pwd, pwdAgain)) {
                        // The verify code goes out as typed; only its length of at least 4 was
                        // checked.
                        mPresenter.resetPwd(phoneNumber, verifyCodeEt.getText() != null ? verifyCodeEt.getText().toString() : "", pwd);
                    } else {
                        ToastUtils.showShortToast(PDForgetPwdActivity.this, R.string.pd_ui_sdk_pwd_different);
                    }
                } else {
                    ToastUtils.showShortToast(PDForgetPwdActivity.this, R.string.pd_ui_sdk_out_of_specification);
                }
            }
        });
    }

    /**
     * Enables the button only when all four rules hold, e.g. a valid phone, code "1234" and two
     * 8-character passwords enable it, while a 7-character password or a 3-digit code disables it.
     */
    private void checkCompleteBtnState() {
        if (isPhoneCompliance
            && verifyCodeEt.getText() != null && verifyCodeEt.getText().length() >= 4
            && onePwdEt.getText() != null && onePwdEt.getText().length() >= 8
            && twoPwdEt.getText() != null && twoPwdEt.getText().length() >= 8) {
            completeTv.setEnabled(true);
        } else {
            completeTv.setEnabled(false);
        }
    }

    @Override
    public void getSMSVerifyCodeFailed(int errorCode, String msg) {
        // Only the message is shown; the error code is not used here.
        ToastUtils.showShortToast(this, msg);
    }

    @Override
    public void onResetPwdSuccess() {
        ToastUtils.showShortToast(this, R.string.pd_ui_sdk_reset_pwd_success_and_login);
        // The presenter calls reset-and-login, so success is reported as a login before the screen
        // closes.
        EventManager.getInstance().postLoginEvent(true);
        finish();
    }

    @Override
    public void onResetPwdFailed(int errorCode, String msg) {
        ToastUtils.showShortToast(this, msg);
    }

    @Override
    public void setPresenter(PDForgetPwdContract.Presenter presenter) {
        mPresenter = presenter;
        // Links both directions: the presenter keeps this view until removeView in onDestroy.
        presenter.setView(this);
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
    protected void onDestroy() {
        // Detaching the view makes late presenter callbacks skip all UI calls; super.onDestroy
        // runs last.
        verifyCodeView.release();
        mPresenter.removeView();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the country picker's request code with RESULT_OK and non-null data; any
        // other result leaves the code unchanged.
        if (PDCountryCodeActivity.REQUEST_CODE_COUNTRY == requestCode && Activity.RESULT_OK == resultCode && data != null) {
            if (data.hasExtra("code")) {
                CountryCodeModel.CountryCode code = (CountryCodeModel.CountryCode) data.getSerializableExtra("code");
                countryCodeTv.setText(code.code);
                // Re-running the phone watcher rebuilds phoneNumber and its compliance with the new
                // code.
                phoneNumberEt.setText(phoneNumberEt.getText().toString());
                // setText leaves the cursor at the start, so it is moved back to the end.
                phoneNumberEt.setSelection(phoneNumberEt.length());
            }
        }
    }
}
