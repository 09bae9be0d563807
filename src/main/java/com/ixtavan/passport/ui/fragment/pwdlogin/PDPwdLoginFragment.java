/*
 * Drives the password-login screen: it checks the phone number and password as they are typed,
 * enables the login button only when both pass, and sends the full number with its country code to
 * PDPwdLoginPresenter. The host must be a PDLoginActivity, which supplies the country code, the
 * stored phone number, the protocol check, the loading indicator and the switch to the other login
 * screen. onViewCreated wires the presenter, views and listeners before refreshData fills the
 * fields, so the phone watcher fires and sets phoneNumber and isPhoneCompliance. Results come back
 * through the contract's view methods.
 */
package com.ixtavan.passport.ui.fragment.pwdlogin;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.ixtavan.passport.ui.activity.forgetpwd.PDForgetPwdActivity;
import com.ixtavan.passport.ui.fragment.PDBaseFragment;
import com.ixtavan.passport.ui.utils.KeyboardUtils;
import com.ixtavan.passport.ui.view.PwdEditText;
import com.valdenix.ai.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class PDPwdLoginFragment extends PDBaseFragment implements PDPwdLoginContract.View {

    private final String TAG = PDPwdLoginFragment.class.getSimpleName();

    /**
     * Set in onViewCreated through setPresenter; onDestroyView detaches this view from it so late
     * network callbacks are dropped.
     */
    private PDPwdLoginContract.Presenter mPresenter;

    private TextView countryCodeTv;
    private EditText phoneNumberEt;
    private ImageView deletePhoneIv;
    private PwdEditText pwdEt;
    private CheckBox showPwdCb;
    private TextView loginTv;
    private TextView switchLoginWayTv;
    private TextView forgetPwdTv;
    
    /**
     * Country code label text followed by the typed digits, for example "+1" and "5551234" give
     * "+15551234"; this is what login sends, and only the phone watcher writes it.
     */
    private String phoneNumber;
    /**
     * True when the digits suit the code shown: exactly 11 that pass PDUtils.checkPhoneNumber
     * under "+86", or at least 6 under any other code. Read by checkLoginBtnState.
     */
    private boolean isPhoneCompliance;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pd_fragment_pwd_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter must exist before the listeners can use it, and refreshData comes last
        // because setting the phone text fires the watcher that initListener installs.
        setPresenter(new PDPwdLoginPresenter());
        initView(view);
        initListener();
        refreshData();
    }

    private void initView(View view) {
        countryCodeTv = view.findViewById(R.id.pd_fragment_pwd_login_country_code_tv);
        phoneNumberEt = view.findViewById(R.id.pd_fragment_pwd_login_phone_number_et);
        deletePhoneIv = view.findViewById(R.id.pd_fragment_pwd_login_delete_phone_iv);
        pwdEt = view.findViewById(R.id.pd_fragment_pwd_login_password_et);
        showPwdCb = view.findViewById(R.id.pd_fragment_pwd_login_show_pwd_iv);
        loginTv = view.findViewById(R.id.pd_fragment_pwd_login_tv);
        switchLoginWayTv = view.findViewById(R.id.pd_fragment_pwd_login_switch_verify_tv);
        forgetPwdTv = view.findViewById(R.id.pd_fragment_pwd_login_forget_pwd_tv);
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
                // The clear button shows only while there is text to clear.
                if (s.length() > 0) {
                    deletePhoneIv.setVisibility(View.VISIBLE);
                } else {
                    deletePhoneIv.setVisibility(View.GONE);
                }
                // Compliance is recomputed when the number text is set, using the code the label
                // shows at that moment; a new code sets the text again. Example: "+86" with 10
                // digits gives false; "+1" with 6 digits gives true.
                isPhoneCompliance = ("+86".equals(countryCodeTv.getText().toString()) && s.length() == 11 && PDUtils.checkPhoneNumber(s.toString()))
                || (!"+86".equals(countryCodeTv.getText().toString()) && s.length() >= 6);
                checkLoginBtnState();
                phoneNumber = countryCodeTv.getText().toString() + s;
            }
        });
        deletePhoneIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Clearing the text fires the phone watcher, which hides this button and disables
                // login.
                phoneNumberEt.setText("");
            }
        });
        pwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The password only has to be non-empty; its length is not checked.
                checkLoginBtnState();
            }
        });
        showPwdCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VdsAgent.onCheckedChanged(this, buttonView, isChecked);
                if (isChecked) {
                    pwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    pwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end after the swap so typing continues from there.
                if (pwdEt.hasFocus()) {
                    pwdEt.setSelection(pwdEt.length());
                }
            }
        });
        loginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The keyboard is closed even when the protocol check below stops the login.
                KeyboardUtils.closeKeyboard(mActivity);
                PDLoginActivity activity = (PDLoginActivity)mActivity;
                // Login is refused until the agreement box on the activity is checked; the
                // activity is asked to remind the user instead.
                if (!activity.isProtocolChecked()) {
                    activity.showProtocolRemind(true);
                    return;
                }
                // phoneNumber already carries the country code; a null password text is sent as an
                // empty string.
                mPresenter.login(phoneNumber, pwdEt.getText() != null ? pwdEt.getText().toString() : "");
            }
        });
        switchLoginWayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bare digits, without the country code, are handed to the activity for the
                // other login screen.
                VdsAgent.onClick(this, v);
                ((PDLoginActivity)mActivity).switchLoginWay(PDPwdLoginFragment.this, phoneNumberEt.getText() != null ? phoneNumberEt.getText().toString() : "");
            }
        });
        forgetPwdTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent(mActivity, PDForgetPwdActivity.class);
                // The forgotten-password screen gets the activity's country code model under
                // "code" and the bare digits under "number".
                intent.putExtra("code", ((PDLoginActivity) mActivity).countryCode);
                intent.putExtra("number", phoneNumberEt.getText() != null ? phoneNumberEt.getText().toString() : "");
                mActivity.startActivity(intent);
            }
        });
    }

    /**
     * Copies the activity's country code and stored number into the fields; setting the number
     * fires the phone watcher, so phoneNumber and the login button state follow.
     */
    @Override
    public void refreshData() {
        // When the activity has no country code, the label keeps whatever it already shows.
        if (((PDLoginActivity) mActivity).countryCode != null) {
            countryCodeTv.setText(((PDLoginActivity) mActivity).countryCode.code);
        }
        phoneNumberEt.setText(((PDLoginActivity) mActivity).phoneNumber);
    }

    /**
     * Called with the code the user picks; the label must change before the number is set again,
     * because the watcher reads the label.
     */
    public void changeCountryCode(CountryCodeModel.CountryCode countryCode) {
        countryCodeTv.setText(countryCode.code);
        // Re-running the phone watcher stores the number and its compliance under the new code.
        phoneNumberEt.setText(phoneNumberEt.getText().toString());
        // Keeps the cursor after the last digit once the text is reset.
        phoneNumberEt.setSelection(phoneNumberEt.length());
    }

    /**
     * Called from both text watchers, so a change in either field re-evaluates whether login is
     * enabled.
     */
    private void checkLoginBtnState() {
        if (isPhoneCompliance && pwdEt.getText() != null && !TextUtils.isEmpty(pwdEt.getText().toString())) {
            loginTv.setEnabled(true);
        } else {
            loginTv.setEnabled(false);
        }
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
     * Binds both ways: the fragment keeps the presenter and the presenter keeps this view for its
     * callbacks.
     */
    @Override
    public void setPresenter(PDPwdLoginContract.Presenter presenter) {
        mPresenter = presenter;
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
        // Detaching first means callbacks that arrive after the view is gone see a null view and
        // do nothing.
        mPresenter.removeView();
        super.onDestroyView();
    }
}
