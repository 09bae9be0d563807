/*
 * Screen where a user changes the login password using an SMS verification code. The caller passes
 * a real and a displayed mobile number. The displayed one fills phoneNumberTv, and the real one is
 * sent when a code is requested. Every edit to the code or either password field re-decides
 * whether the complete button is enabled. A click checks both passwords locally before handing the
 * code and password to the presenter, which reports back through the contract's View callbacks. A
 * success closes the screen.
 */
package com.ixtavan.passport.ui.activity.modifypwd;

import android.content.Context;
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
import android.widget.TextView;

import com.ixtavan.passport.core.utils.PDUtils;
import com.ixtavan.passport.core.utils.ToastUtils;
import com.ixtavan.passport.ui.activity.PDBaseActivity;
import com.ixtavan.passport.ui.utils.DialogUtils;
import com.ixtavan.passport.ui.utils.KeyboardUtils;
import com.ixtavan.passport.ui.utils.SingleClickUtils;
import com.ixtavan.passport.ui.view.PwdEditText;
import com.ixtavan.passport.ui.view.VerifyCodeView;
import com.valdenix.ai.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

/**
 * The activity is also the TextWatcher for its own input fields, so it needs no separate watcher
 * objects.
 */
public class PDModifyPwdActivity extends PDBaseActivity implements TextWatcher, PDModifyPwdContract.View {

    private final String TAG = PDModifyPwdActivity.class.getSimpleName();
    private PDModifyPwdContract.Presenter mPresenter;

    private TextView phoneNumberTv;
    private EditText verifyCodeEt;
    private VerifyCodeView verifyCodeView;
    private PwdEditText onePwdEt;
    private PwdEditText twoPwdEt;
    private CheckBox oneShowPwdCb;
    private CheckBox twoShowPwdCb;
    private TextView completeTv;
    /**
     * Number sent with the SMS request. It is never put into a view here.
     */
    private String realMobile;
    /**
     * Value shown to the user in phoneNumberTv.
     */
    private String securityMobile;

    /**
     * Both numbers travel as the extras "real_mobile" and "security_mobile", which onCreate reads
     * back under the same keys, so a key changed here must change there too.
     */
    public static void start(Context context, String realMobile, String securityMobile) {
        Intent intent = new Intent(context, PDModifyPwdActivity.class);
        intent.putExtra("real_mobile", realMobile);
        intent.putExtra("security_mobile", securityMobile);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pd_activity_modify_pwd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created and bound before the listeners are attached, because the
        // code-request and complete callbacks call through mPresenter.
        setPresenter(new PDModifyPwdPresenter());
        titleTv.setText(getString(R.string.pd_ui_sdk_modify_pwd));
        initView();
        initListener();
        // The extras are read after initView because phoneNumberTv must already be found. A
        // missing extra gives null, which TextView.setText shows as empty text.
        realMobile = getIntent().getStringExtra("real_mobile");
        securityMobile = getIntent().getStringExtra("security_mobile");
        phoneNumberTv.setText(securityMobile);
    }

    private void initView() {
        phoneNumberTv = findViewById(R.id.pd_activity_modify_pwd_phone_number_tv);
        verifyCodeEt = findViewById(R.id.pd_activity_modify_pwd_verify_code_et);
        verifyCodeView = findViewById(R.id.pd_activity_modify_pwd_verify_code_view);
        onePwdEt = findViewById(R.id.pd_activity_modify_pwd_one_password_et);
        twoPwdEt = findViewById(R.id.pd_activity_modify_pwd_two_password_et);
        oneShowPwdCb = findViewById(R.id.pd_activity_modify_pwd_one_show_pwd_iv);
        twoShowPwdCb = findViewById(R.id.pd_activity_modify_pwd_two_show_pwd_iv);
        completeTv = findViewById(R.id.pd_activity_modify_pwd_complete_tv);

        verifyCodeView.checkVerifyCodeBtnState(true);
        // Both password fields start with unmasked text. The checkboxes later switch each field
        // between this and the masked form.
        onePwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        // Input is capped at 20 characters. With the 8-character minimum in checkCompleteBtnState,
        // the complete button can only be enabled when each password holds 8 to 20 characters.
        onePwdEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        twoPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        twoPwdEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
    }

    private void initListener() {
        // One watcher serves all three fields, so an edit in any of them runs afterTextChanged and
        // a fresh check of the complete button.
        verifyCodeEt.addTextChangedListener(this);
        onePwdEt.addTextChangedListener(this);
        twoPwdEt.addTextChangedListener(this);

        // 发送验证码
        verifyCodeView.setGetCodeListener(new VerifyCodeView.GetCodeListener() {
            @Override
            public void onGetCode() {
                // The request uses the real number, not the displayed one.
                mPresenter.getSMSVerifyCode(realMobile);
            }
        });
        // 显示/隐藏密码
        oneShowPwdCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VdsAgent.onCheckedChanged(this, buttonView, isChecked);
                if (isChecked) {
                    onePwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    onePwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // After the transformation changes, a focused field gets its caret put back at the
                // end, so further typing continues after the existing text.
                if (onePwdEt.hasFocus()) {
                    onePwdEt.setSelection(onePwdEt.length());
                }
            }
        });
        // Same show/hide toggle for the confirmation field.
        twoShowPwdCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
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
                // SingleClickUtils.check is keyed by the view id. When it returns false, the click
                // is dropped before any keyboard, validation or request work.
                if (!SingleClickUtils.check(v.getId())) {
                    return;
                }
                KeyboardUtils.closeKeyboard(PDModifyPwdActivity.this);
                // A null Editable is treated as an empty string, so the checks below never receive
                // null.
                String onePwd = onePwdEt.getText() != null ? onePwdEt.getText().toString() : "";
                String twoPwd = twoPwdEt.getText() != null ? twoPwdEt.getText().toString() : "";
                // Compliance is checked on both passwords before they are compared. So two
                // compliant but different passwords give the different-passwords toast, and a
                // non-compliant one gives the out-of-specification toast whether or not they
                // match.
                if (PDUtils.checkPwdCompliance(onePwd) && PDUtils.checkPwdCompliance(twoPwd)) {
                    if (TextUtils.equals(onePwd, twoPwd)) {
                        // The code's length is not checked here. The button state already required
                        // at least 4 characters.
                        String verifyCode = verifyCodeEt.getText() != null ? verifyCodeEt.getText().toString() : "";
                        mPresenter.modifyPwd(verifyCode, onePwd);
                    } else {
                        ToastUtils.showShortToast(PDModifyPwdActivity.this, R.string.pd_ui_sdk_pwd_different);
                    }
                } else {
                    ToastUtils.showShortToast(PDModifyPwdActivity.this, R.string.pd_ui_sdk_out_of_specification);
                }
            }
        });
    }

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

    /**
     * 判断完成按钮是否可以点击
     */
    private void checkCompleteBtnState() {
        // Enabled only when the code has at least 4 characters and each password at least 8. For
        // example, a 6-character code with passwords of 8 and 7 characters keeps the button
        // disabled until the second reaches 8. Matching and compliance are left to the click
        // handler.
        if (verifyCodeEt.getText() != null && verifyCodeEt.getText().length() >= 4
                && onePwdEt.getText() != null && onePwdEt.getText().length() >= 8
                && twoPwdEt.getText() != null && twoPwdEt.getText().length() >= 8) {
            completeTv.setEnabled(true);
        } else {
            completeTv.setEnabled(false);
        }
    }

    @Override
    public void getSMSVerifyCodeFailed(int errorCode, String msg) {
        // The presenter's message text is shown unchanged.
        ToastUtils.showShortToast(this, msg);
    }

    @Override
    public void onModifyPwdSuccess() {
        ToastUtils.showShortToast(this, R.string.pd_ui_sdk_modify_pwd_success);
        // On success the screen closes, returning to whatever screen started it.
        finish();
    }

    @Override
    public void onModifyPwdFailed(int errorCode, String msg) {
        ToastUtils.showShortToast(this, msg);
    }

    /**
     * Binds both ways. The presenter holds this activity as its view until removeView is called in
     * onDestroy.
     */
    @Override
    public void setPresenter(PDModifyPwdContract.Presenter presenter) {
        this.mPresenter = presenter;
        mPresenter.setView(this);
    }

    @Override
    public void showLoading() {
        // Both loading methods use the dialog field inherited from PDBaseActivity.
        DialogUtils.showLoading(this, dialog);
    }

    @Override
    public void hideLoading() {
        DialogUtils.hideLoading(dialog);
    }

    @Override
    protected void onDestroy() {
        // Detaching first means a network result arriving later finds a null view in the presenter
        // and is dropped.
        mPresenter.removeView();
        verifyCodeView.release();
        super.onDestroy();
    }
}
