/*
 * Runs the passport login screen. It first shows the verification-code login fragment and swaps to
 * the password fragment on request. It renders the agreement text with two tappable links and
 * tracks the protocol checkbox, which callers read through isProtocolChecked. WeChat auth results
 * arrive through a listener on the BJPassport singleton: a matching code is exchanged for passport
 * auth, then user info, and this either posts a login event or opens phone binding. onLogin stores
 * the auth, calls the app's own login off the main thread, records the user id and a derived di,
 * then opens MainActivity. onDestroy clears the listener and disposes pending work.
 */
package com.ixtavan.passport.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixtavan.passport.core.BJPassport;
import com.ixtavan.passport.core.EventManager;
import com.ixtavan.passport.core.PDConst;
import com.ixtavan.passport.core.api.ApiException;
import com.ixtavan.passport.core.api.IHttpResponse;
import com.ixtavan.passport.core.api.PassportApi;
import com.ixtavan.passport.core.listener.WXAuthListener;
import com.ixtavan.passport.core.model.AuthModel;
import com.ixtavan.passport.core.model.CountryCodeModel;
import com.ixtavan.passport.core.model.UserInfo;
import com.ixtavan.passport.core.utils.PDLog;
import com.ixtavan.passport.core.utils.ToastUtils;
import com.ixtavan.passport.ui.activity.bindphone.PDBindPhoneActivity;
import com.ixtavan.passport.ui.fragment.PDBaseFragment;
import com.ixtavan.passport.ui.fragment.pwdlogin.PDPwdLoginFragment;
import com.ixtavan.passport.ui.fragment.verifylogin.PDVerifyLoginFragment;
import com.ixtavan.passport.ui.utils.DialogUtils;
import com.ixtavan.passport.ui.view.PDThirdPartyLoginView;
import com.valdenix.ai.R;
import com.valdenix.ai.library.config.AppConfig;
import com.valdenix.ai.library.utils.Blog;
import com.valdenix.ai.library.utils.CommonUtilKt;
import com.valdenix.ai.library.utils.MD5;
import com.valdenix.ai.library.utils.TouchDelegateUtil;
import com.valdenix.ai.main.MainActivity;
import com.valdenix.ai.repo.GtApiRepository;
import com.valdenix.ai.user.AppConfigManager;
import com.valdenix.ai.user.AuthManager;
import com.valdenix.ai.user.DeviceIdManager;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class PDLoginActivity extends PDBaseActivity {

    /**
     * Tag passed to PDLog when the WeChat login request fails.
     */
    private final String TAG = PDLoginActivity.class.getSimpleName();
    private PDPwdLoginFragment pdPwdLoginFragment;
    private PDVerifyLoginFragment pdVerifyLoginFragment;
    private PDThirdPartyLoginView thirdPartyLoginView;
    /**
     * Mirrors the checkbox state; it starts false, so isProtocolChecked returns false until the
     * user ticks the box.
     */
    private boolean protocolIsChecked;
    private ImageView protocolRemindIv;
    private TextView privacyPolicyTipsTv;


    /**
     * Set only by switchLoginWay; public so other classes can read the number carried across a
     * switch.
     */
    public String phoneNumber;
    /**
     * Set only from the country picker result in onActivityResult; null until a code has been
     * picked.
     */
    public CountryCodeModel.CountryCode countryCode;
    /**
     * Holds the app login subscription so onDestroy can dispose it if it is still running.
     */
    private CompositeDisposable mDisposable = new CompositeDisposable();
    private CheckBox enableCb;


    public static void start(Context context) {
        Intent intent = new Intent(context, PDLoginActivity.class);
        // NEW_TASK lets start be called with a non-Activity context, such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
    }

    private void initView() {
        backIv.setVisibility(View.GONE);
        privacyPolicyTipsTv = findViewById(R.id.pd_activity_login_privacy_policy_tips_tv);
        thirdPartyLoginView = findViewById(R.id.pd_activity_login_third_login_view);
        enableCb = findViewById(R.id.cb_protocol_enable);
        protocolRemindIv = findViewById(R.id.iv_protocol_remind);
        // Widens the checkbox's tap area by 50dp, converted to pixels, so the small box is easier
        // to hit.
        TouchDelegateUtil.setTouchDelegate(enableCb, CommonUtilKt.dp2px(50.0F));

        pdVerifyLoginFragment = new PDVerifyLoginFragment();
        pdPwdLoginFragment = new PDPwdLoginFragment();
        // Only the verify fragment is added now; the password fragment is created here but is
        // shown later through switchLoginWay.
        addFragment(R.id.pd_activity_login_container_fl, pdVerifyLoginFragment, null);

        initPrivacyPolicy();
    }

    private void initPrivacyPolicy() {
        // User agreement link
        String userAgreement = getString(R.string.pd_ui_sdk_user_agreement);
        String userAgreementTitle = BJPassport.getInstance().getPassportBuilder().getUserAgreementTitle();
        String privacyPolicy = getString(R.string.pd_ui_sdk_privacy_policy);
        String privacyPolicyTitle = BJPassport.getInstance().getPassportBuilder().getPrivacyPolicyTitle();
        String tipsText = getString(R.string.pd_ui_sdk_privacy_policy_tips);
        // The placeholder texts from resources are replaced by the titles configured on the
        // passport builder, so the spans must be placed on the titles, not the placeholders.
        tipsText = tipsText.replace(userAgreement, userAgreementTitle).replace(privacyPolicy, privacyPolicyTitle);
        SpannableString spannableString = new SpannableString(tipsText);
        // The index is taken from the text after replacement. For example, with title "Terms" in
        // "Agree to Terms and Privacy", start is 9 and the span covers 9 to 14;
        // INCLUSIVE_EXCLUSIVE means text inserted at 9 joins the span.
        int start = tipsText.indexOf(userAgreementTitle);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                VdsAgent.onClick(this, widget);
                PDLog.d("agreementStr click");
                PDWebViewActivity.start(PDLoginActivity.this, BJPassport.getInstance().getPassportBuilder().getUserAgreementUrl());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link in the app's accent colour without the default underline.
                ds.setColor(ContextCompat.getColor(PDLoginActivity.this, R.color.color_FF4614));
                ds.setUnderlineText(false);
            }
        }, start, start + userAgreementTitle.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // Privacy policy link
        int privacyPolicyStart = tipsText.indexOf(privacyPolicyTitle);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                VdsAgent.onClick(this, widget);
                PDLog.d("privacyPolicyStr click");
                PDWebViewActivity.start(PDLoginActivity.this, BJPassport.getInstance().getPassportBuilder().getPrivacyPolicyUrl());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(PDLoginActivity.this, R.color.color_FF4614));
                ds.setUnderlineText(false);
            }
        }, privacyPolicyStart, privacyPolicyStart + privacyPolicyTitle.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        privacyPolicyTipsTv.setText(spannableString);
        // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpans.
        privacyPolicyTipsTv.setMovementMethod(LinkMovementMethod.getInstance());
        // No highlight background when a link is tapped
        privacyPolicyTipsTv.setHighlightColor(Color.TRANSPARENT);

    }

    private void initListener() {
        // The singleton holds one listener; each onCreate replaces it and onDestroy clears it.
        BJPassport.getInstance().setWXAuthListener(new WXAuthListener() {
            @Override
            public void onAuthResult(boolean isSuccess, String code, String state) {
                // The code is used only when auth succeeded and the state matches the login
                // constant; any other state or a failure only shows the WeChat failure toast.
                if (isSuccess && TextUtils.equals(PDConst.WXConstant.PD_WECHAT_STATE_LOGIN, state)) {
                    PDLog.d("\u83b7\u53d6\u5fae\u4fe1\u6388\u6743\u7ed3\u679c\uff1a" + code);
                    showLoading();
                    PassportApi passportApi = new PassportApi();
                    passportApi.loginWithWeChat(code, null, new IHttpResponse<AuthModel>() {
                        @Override
                        public void onSuccess(AuthModel authModel) {
                            // Uses the same PassportApi instance after WeChat login, and the
                            // loading dialog stays up until user info returns.
                            passportApi.getUserInfo(new IHttpResponse<UserInfo>() {
                                @Override
                                public void onSuccess(UserInfo userInfo) throws Exception {
                                        hideLoading();
                                        // A non-empty mobile completes login; an account with no
                                        // phone is sent to the bind-phone screen instead.
                                        if (!TextUtils.isEmpty(userInfo.mobile)) {
                                            EventManager.getInstance().postLoginEvent(true);
                                        } else {
                                            PDBindPhoneActivity.start(PDLoginActivity.this, true);
                                        }
                                }
                                @Override
                                public void onFailed(ApiException e) {
                                        hideLoading();
                                        // Logs out the passport session that the WeChat login just
                                        // created, so a failed user-info fetch does not leave a
                                        // half-logged-in state.
                                        BJPassport.getInstance().logout();
                                        EventManager.getInstance().postLoginEvent(false);
                                }
                            });
                        }

                        @Override
                        public void onFailed(ApiException e) {
                            PDLog.e(TAG, "onFailed: errorCode=" + e.getCode() + ", msg=" + e.getLocalMessage());
                            hideLoading();
                            // onLogin(false) shows the failure toast.
                            EventManager.getInstance().postLoginEvent(false);
                        }
                    });
                } else {
                    ToastUtils.showShortToast(PDLoginActivity.this, R.string.pd_ui_sdk_wechat_login_failed);
                }
            }
        });

        // Both ticking and unticking hide the reminder icon; only showProtocolRemind(true) shows
        // it again.
        enableCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            VdsAgent.lambdaOnCheckedChangedCompoundButton(buttonView, isChecked);
            protocolIsChecked = isChecked;
            showProtocolRemind(false);
        });
    }


    public void chooseCountryCode() {
        // The picked code comes back through onActivityResult under REQUEST_CODE_COUNTRY.
        PDCountryCodeActivity.startForResult(this);
    }

    /**
     * The argument is compared only with the verify fragment: if it is the verify fragment the
     * password fragment is chosen as other, and anything else maps to the verify fragment.
     */
    public void switchLoginWay(PDBaseFragment fragment, String phoneNumber) {
        this.phoneNumber = phoneNumber;
        PDBaseFragment other = pdVerifyLoginFragment == fragment ? pdPwdLoginFragment : pdVerifyLoginFragment;
        if (other.isAdded()) {
            // Refreshes the other fragment only if it has already been added; a fragment that has
            // never been added has nothing to refresh.
            other.refreshData();
        }
        switchFragment(fragment, other, null, R.id.pd_activity_login_container_fl);
    }


    public void showLoading() {
        // Uses the dialog field from the base activity, so showLoading and hideLoading act on the
        // same dialog.
        DialogUtils.showLoading(this, dialog);
    }

    public void hideLoading() {
        DialogUtils.hideLoading(dialog);
    }

    @Override
    public void onLogin(boolean isSuccess, AuthModel authModel) {
        Blog.i("tag_login","passport onLogin isSuccess="+isSuccess);
        if (isSuccess) {
            AuthManager.getInstance().setPassportAuthInfo(authModel);
            // The app login runs on the IO scheduler and its result is handled on the main thread,
            // because the callbacks touch views and start activities.
            Disposable disposable = GtApiRepository.getInstance().login()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((response)->{
                        hideLoading();
                        String userId = response.getUserId();
                        Blog.i("tag_login","\u5f53\u524d\u767b\u5f55\u7528\u6237Id:"+userId);
                        AppConfig.INSTANCE.setUserId(userId);
                        AuthManager.getInstance().setUserId(userId);

                        String deviceId = DeviceIdManager.Companion.getInstance().getDeviceId();
                        // di is the 16-character MD5 of userId followed by the device id; for
                        // userId "42" and device id "abc", the hashed input is "42abc".
                        String di = MD5.getStringMD5_16(userId + deviceId);
                        Blog.i("tag_login","\u4fdd\u5b58\u9274\u6743di:"+di+" deviceId="+deviceId);

                        AppConfigManager.getInstance().setDi(di);
                        // The same user id is given to the crash reporter and to analytics so that
                        // their records match the app account.
                        CrashReport.setUserId(userId);
                        GrowingIO.getInstance().setUserId(userId);
                        startActivity(new Intent(this, MainActivity.class));
                        // Finishing removes login from the back stack, so Back from MainActivity
                        // does not return here.
                        finish();
                    },(e)->{
                        hideLoading();
                        Blog.i("tag_login","\u767b\u5f55\u5931\u8d25"+e.getMessage());
                        ToastUtils.showShortToast(this, getString(R.string.failed));
                    });
            mDisposable.add(disposable);

        } else {
            // When onLogin is called with isSuccess false, no network call is made; it only clears
            // the loading dialog and shows the failure toast.
            hideLoading();
            ToastUtils.showShortToast(this, getString(R.string.failed));
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the listener stops the singleton from calling back into, and holding, a
        // destroyed activity.
        BJPassport.getInstance().setWXAuthListener(null);
        // Disposing drops any app login still in flight, so its callbacks do not run on a dead
        // activity.
        mDisposable.dispose();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Country code picked in PDCountryCodeActivity
        if (requestCode == PDCountryCodeActivity.REQUEST_CODE_COUNTRY && resultCode == RESULT_OK) {
            // The result must carry a Serializable CountryCode under "code"; otherwise the current
            // code is kept.
            if (data != null && data.hasExtra("code")) {
                countryCode = (CountryCodeModel.CountryCode) data.getSerializableExtra("code");
                // Only fragments that have been added are updated; one added later does not get
                // the code from here.
                if (pdVerifyLoginFragment.isAdded()) {
                    pdVerifyLoginFragment.changeCountryCode(countryCode);
                }
                if (pdPwdLoginFragment.isAdded()) {
                    pdPwdLoginFragment.changeCountryCode(countryCode);
                }
            }
        }
    }

    /**
     * Read by the login fragments before they submit, to check that the user agreed to the
     * protocol.
     */
    public boolean isProtocolChecked() {
        return protocolIsChecked;
    }

    /**
     * true shows the reminder icon next to the checkbox and false removes it from layout.
     */
    public void showProtocolRemind(boolean show) {
        if (show) {
            protocolRemindIv.setVisibility(View.VISIBLE);
        } else {
            protocolRemindIv.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pd_activity_login;
    }
}
