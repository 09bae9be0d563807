/*
 * Screen where the user types a new phone number and an SMS code, then binds that number to the
 * account. Text watchers keep two states current: whether the number fits its prefix, which gates
 * the get-code button, and whether confirm can be pressed, which also needs a code of at least 4
 * characters. The stored phoneNumber is the prefix label plus the typed digits, and both the code
 * request and the bind call pass it to the presenter. A country chosen in the picker comes back
 * through onActivityResult. A successful bind posts a bind event and closes the screen.
 */
package com.ixtavan.passport.ui.activity.modifyPhone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.ixtavan.passport.ui.view.VerifyCodeView;
import com.valdenix.ai.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class PDBindNewPhoneActivity extends PDBaseActivity implements PDBindNewPhoneContract.View {
    private static final String TAG = "PDBindNewPhoneActivity";

    /**
     * Created and attached in onCreate through setPresenter, and detached in onDestroy so that
     * late network callbacks find no view.
     */
    private PDBindNewPhoneContract.Presenter mPresenter;

    private TextView countryCodeTv;
    private EditText phoneNumberEt;
    private ImageView deletePhoneIv;

    private EditText verifyCodeEt;
    private VerifyCodeView verifyCodeView;
    private TextView confirmTv;

    /**
     * Last country picked; set only in onActivityResult and null until the picker returns one.
     */
    private CountryCodeModel.CountryCode countryCode;
    /**
     * Prefix label text followed by the typed digits, e.g. "+86" and "12345678901" give
     * "+8612345678901"; null until the number field first changes.
     */
    private String phoneNumber;
    /**
     * Result of the last prefix and length check; gates both the get-code button and the confirm
     * button.
     */
    private boolean isPhoneCompliance;

    /**
     * Opens this screen with no extras; everything it needs is typed or picked here.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PDBindNewPhoneActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pd_activity_bind_new_phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new PDBindNewPhonePresenter());
        initView();
        initListener();
        titleTv.setText(getString(R.string.pd_ui_sdk_bind_new_phone));
    }

    private void initView() {
        countryCodeTv = findViewById(R.id.pd_activity_bind_new_phone_country_code_tv);
        phoneNumberEt = findViewById(R.id.pd_activity_bind_new_phone_number_et);
        deletePhoneIv = findViewById(R.id.pd_activity_bind_new_phone_delete_phone_iv);
        verifyCodeEt = findViewById(R.id.pd_activity_bind_new_phone_verify_code_et);
        verifyCodeView = findViewById(R.id.pd_activity_bind_new_phone_verify_code_view);
        confirmTv = findViewById(R.id.pd_activity_bind_new_phone_bind_tv);
    }

    private void initListener() {
        countryCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Opens the country picker, whose choice comes back through onActivityResult.
                PDCountryCodeActivity.startForResult(PDBindNewPhoneActivity.this);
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
            public void afterTextChanged(Editable editable) {
                // The clear icon shows only while the field has text.
                if (editable.length() > 0) {
                    deletePhoneIv.setVisibility(View.VISIBLE);
                } else {
                    deletePhoneIv.setVisibility(View.GONE);
                }
                // Under "+86" the input must be exactly 11 characters and pass checkPhoneNumber.
                // Under any other prefix, 6 or more characters are enough. For example, "+1" with
                // "123456" passes. The prefix is read from the label when the text changes, and the
                // text is set again when the prefix changes.
                isPhoneCompliance = ("+86".equals(countryCodeTv.getText().toString()) && editable.length() == 11
                        && PDUtils.checkPhoneNumber(editable.toString()))
                        || !"+86".equals(countryCodeTv.getText().toString()) && editable.length() >= 6;
                // Enables the get-code button only for a compliant number, then rechecks confirm
                // against the new flag.
                verifyCodeView.checkVerifyCodeBtnState(isPhoneCompliance);
                checkConfirmBtnState();

                // Rebuilt on every change whatever the check gave, so it can hold a number that
                // does not yet comply.
                phoneNumber = countryCodeTv.getText().toString() + editable;
            }
        });

        deletePhoneIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Clearing the field runs the watcher above, which hides this icon and disables
                // both buttons.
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
            public void afterTextChanged(Editable editable) {
                // A code change alone can enable confirm only if the number already complies.
                checkConfirmBtnState();
            }
        });

        verifyCodeView.setGetCodeListener(new VerifyCodeView.GetCodeListener() {
            @Override
            public void onGetCode() {
                // Sends the stored prefixed number; a failure shows as a toast and success shows
                // nothing.
                mPresenter.getSMSVerifyCode(phoneNumber);
            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // A null code text is sent as an empty string.
                KeyboardUtils.closeKeyboard(PDBindNewPhoneActivity.this);
                mPresenter.bindMobile(phoneNumber, verifyCodeEt.getText() != null ? verifyCodeEt.getText().toString() : "");
            }
        });
    }

    /**
     * Enables confirm when the number complies and the code has at least 4 characters, e.g. "123"
     * keeps it off and "1234" turns it on; no upper limit is checked.
     */
    private void checkConfirmBtnState() {
        if (isPhoneCompliance && verifyCodeEt.getText() != null && verifyCodeEt.getText().length() >= 4) {
            confirmTv.setEnabled(true);
        } else {
            confirmTv.setEnabled(false);
        }
    }

    @Override
    public void getSMSVerifyCodeFailed(int code, String msg) {
        ToastUtils.showShortToast(this, msg);
    }

    @Override
    public void bindMobileSuccess(AuthModel authModel) {
        // Posts a bind event marked successful and of mobile type, then closes this screen.
        EventManager.getInstance().postBindEvent(true, PDConst.RegisterType.MOBILE);
        finish();
    }

    @Override
    public void bindMobileFailed(int code, String msg) {
        ToastUtils.showShortToast(this, msg);
    }

    @Override
    public void setPresenter(PDBindNewPhoneContract.Presenter presenter) {
        mPresenter = presenter;
        mPresenter.setView(this);
    }

    @Override
    public void showLoading() {
        // Uses the base class dialog field; the presenter calls this before the bind request and
        // calls hideLoading on both outcomes.
        DialogUtils.showLoading(this, dialog);
    }

    @Override
    public void hideLoading() {
        DialogUtils.hideLoading(dialog);
    }

    @Override
    protected void onDestroy() {
        // Detaching first means pending callbacks see a null view and do nothing.
        mPresenter.removeView();
        verifyCodeView.release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the picker's request code with an OK result that carries a "code" extra; a
        // cancelled pick leaves the prefix and the number unchanged.
        if (PDCountryCodeActivity.REQUEST_CODE_COUNTRY == requestCode && Activity.RESULT_OK == resultCode && data != null && data.hasExtra("code")) {
            countryCode = (CountryCodeModel.CountryCode) data.getSerializableExtra("code");
            // Setting the number again runs the watcher, so the stored phoneNumber and the
            // compliance check pick up the new prefix at once.
            countryCodeTv.setText(countryCode.code);
            phoneNumberEt.setText(phoneNumberEt.getText().toString());
            // setText on an EditText puts the cursor at the start, so it is moved back to the end.
            phoneNumberEt.setSelection(phoneNumberEt.length());
        }
    }
}
