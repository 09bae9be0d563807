/*
 * Drives the SMS-code login screen: it validates the phone number as typed, ties VerifyCodeView's
 * get-code button to that check, and enables login once the number is compliant and at least four
 * code characters are entered. Code requests and logins go through PDVerifyLoginPresenter with the
 * country-code-prefixed number, and results come back through the contract's view methods. The
 * host must be a PDLoginActivity, which supplies the country code, the stored number, the protocol
 * check and the loading indicator. onViewCreated binds the presenter and listeners before
 * refreshData, so the phone watcher fires on the restored number.
 */
package com.ixtavan.passport.ui.fragment.verifylogin;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtavan.passport.core.BJPassport;
import com.ixtavan.passport.core.EventManager;
import com.ixtavan.passport.core.model.AuthModel;
import com.ixtavan.passport.core.model.CountryCodeModel;
import com.ixtavan.passport.core.utils.PDLog;
import com.ixtavan.passport.core.utils.PDUtils;
import com.ixtavan.passport.core.utils.ToastUtils;
import com.ixtavan.passport.ui.activity.PDLoginActivity;
import com.ixtavan.passport.ui.fragment.PDBaseFragment;
import com.ixtavan.passport.ui.utils.KeyboardUtils;
import com.ixtavan.passport.ui.view.VerifyCodeView;
import com.valdenix.ai.R;
import com.valdenix.ai.activity.AppInfoActivity;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class PDVerifyLoginFragment extends PDBaseFragment implements PDVerifyLoginContract.View {
    private final String TAG = PDVerifyLoginFragment.class.getSimpleName();

    /**
     * Bound in onViewCreated; onDestroyView detaches this view from it.
     */
    private PDVerifyLoginContract.Presenter mPresenter;

    // UI控件
    private TextView titleTv;
    private TextView countryCodeTv;
    private EditText phoneNumberEt;
    private ImageView deletePhoneIv;
    private EditText verifyCodeEt;
    private VerifyCodeView verifyCodeView;
    private TextView loginTv;
    private TextView switchPwdTv;

    // 带国际区号前缀的完整手机号，中国是+86
    private String phoneNumber;
    // 电话号码是否合法，+86下11位、国际下最小6位
    private boolean isPhoneCompliance;
    private boolean checkBoxEnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pd_fragment_verify_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter and listeners must be in place before refreshData sets the phone text and
        // fires the watcher.
        setPresenter(new PDVerifyLoginPresenter());
        initView(view);
        initListener();
        refreshData();
    }

    private void initView(View view) {
        countryCodeTv = view.findViewById(R.id.pd_fragment_verify_login_country_code_tv);
        phoneNumberEt = view.findViewById(R.id.pd_fragment_verify_login_phone_number_et);
        deletePhoneIv = view.findViewById(R.id.pd_fragment_verify_login_delete_phone_iv);
        verifyCodeEt = view.findViewById(R.id.pd_fragment_verify_login_verify_code_et);
        verifyCodeView = view.findViewById(R.id.pd_fragment_verify_login_verify_code_view);
        loginTv = view.findViewById(R.id.pd_fragment_verify_login_tv);
        switchPwdTv = view.findViewById(R.id.pd_fragment_verify_login_pwd_switch_tv);
        titleTv = view.findViewById(R.id.pd_fragment_verify_login_title_tv);

    }

    private void initListener() {
        countryCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                ((PDLoginActivity) mActivity).chooseCountryCode();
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
                // Example: under "+86", 7 digits fail; under "+44", the same 7 digits pass the
                // six-digit minimum.
                isPhoneCompliance = ("+86".equals(countryCodeTv.getText().toString()) && s.length() == 11 && PDUtils.checkPhoneNumber(s.toString()))
                || (!"+86".equals(countryCodeTv.getText().toString()) && s.length() >= 6);
                // The get-code button's state is driven by the same compliance value.
                verifyCodeView.checkVerifyCodeBtnState(isPhoneCompliance);
                checkLoginBtnState();
                // phoneNumber is updated after the button checks; they read isPhoneCompliance, not
                // this field.
                phoneNumber = countryCodeTv.getText().toString() + s;
            }
        });
        deletePhoneIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Emptying the field fires the watcher, which hides this button and makes the
                // number non-compliant.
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
                checkLoginBtnState();
            }
        });
        // Called by VerifyCodeView when the user asks for a code: the code field gets focus and
        // the keyboard before the request for the prefixed number is sent.
        verifyCodeView.setGetCodeListener(new VerifyCodeView.GetCodeListener() {
            @Override
            public void onGetCode() {
                // 控件准备发送验证码
                verifyCodeEt.setFocusable(true);
                verifyCodeEt.requestFocus();
                KeyboardUtils.showSoftInput(requireActivity(), verifyCodeEt);
                // Only failures come back to the view; a successful request shows nothing here.
                mPresenter.getSMSVerifyCode(phoneNumber);
            }
        });
        loginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                KeyboardUtils.closeKeyboard(mActivity);
                PDLoginActivity activity = (PDLoginActivity)mActivity;
                // Login is refused until the activity's agreement box is checked; the activity
                // shows its reminder instead.
                if (!activity.isProtocolChecked()) {
                    activity.showProtocolRemind(true);
                    return;
                }
                // A null code text is sent as an empty string.
                mPresenter.login(phoneNumber, verifyCodeEt.getText() != null ? verifyCodeEt.getText().toString() : "");
            }
        });
        switchPwdTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bare digits, without the country code, are handed to the activity for the
                // other login screen.
                VdsAgent.onClick(this, v);
                ((PDLoginActivity)mActivity).switchLoginWay(PDVerifyLoginFragment.this, phoneNumberEt.getText() != null ? phoneNumberEt.getText().toString() : "");
            }
        });

        // A long press on the title opens AppInfoActivity; returning false leaves the long click
        // unconsumed.
        titleTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(requireActivity(), AppInfoActivity.class);
                startActivity(intent);
                return false;
            }
        });

    }

    /**
     * Copies the activity's country code, if any, and stored number into the fields; setting the
     * number fires the watcher, so phoneNumber and both button states follow.
     */
    @Override
    public void refreshData() {
        if (((PDLoginActivity) mActivity).countryCode != null) {
            countryCodeTv.setText(((PDLoginActivity) mActivity).countryCode.code);
        }
        phoneNumberEt.setText(((PDLoginActivity) mActivity).phoneNumber);
    }

    /**
     * The label must change before the number is set again, because the watcher reads the label to
     * judge compliance and build phoneNumber.
     */
    public void changeCountryCode(CountryCodeModel.CountryCode countryCode) {
        countryCodeTv.setText(countryCode.code);
        // Re-running the phone watcher stores the number and its compliance under the new code.
        phoneNumberEt.setText(phoneNumberEt.getText().toString());
        // Keeps the cursor after the last digit once the text is reset.
        phoneNumberEt.setSelection(phoneNumberEt.length());
    }

    /**
     * Login needs a compliant phone and at least four code characters: "123" keeps the button
     * disabled, and "1234" enables it if the phone passes.
     */
    private void checkLoginBtnState() {
        if (isPhoneCompliance && verifyCodeEt.getText() != null && verifyCodeEt.getText().length() >= 4) {
            loginTv.setEnabled(true);
        } else {
            loginTv.setEnabled(false);
        }
    }

    @Override
    public void getSMSVerifyCodeFailed(int errorCode, String msg) {
        // Only the message is shown; errorCode is not used.
        ToastUtils.showShortToast(BJPassport.getInstance().application, msg);
    }

    @Override
    public void onLoginSuccess(AuthModel authModel) {
        // Success is broadcast as a login event through EventManager; the auth data is not used
        // here.
        EventManager.getInstance().postLoginEvent(true);
    }

    @Override
    public void onLoginFailed(int errorCode, String msg) {
        PDLog.d(TAG, "onLoginFailed: code=" + errorCode + ", msg=" + msg);
        ToastUtils.showShortToast(BJPassport.getInstance().application, msg);
    }

    /**
     * Binds both ways: the fragment keeps the presenter and the presenter keeps this view.
     */
    @Override
    public void setPresenter(PDVerifyLoginContract.Presenter presenter) {
        this.mPresenter = presenter;
        presenter.setView(this);
    }

    @Override
    public void showLoading() {
        ((PDLoginActivity) mActivity).showLoading();
    }

    @Override
    public void hideLoading() {
        ((PDLoginActivity) mActivity).hideLoading();
    }

    @Override
    public void onDestroyView() {
        // VerifyCodeView is released and the presenter detached before the view is destroyed, so
        // late callbacks find a null view and do nothing.
        verifyCodeView.release();
        mPresenter.removeView();
        super.onDestroyView();
    }

}
