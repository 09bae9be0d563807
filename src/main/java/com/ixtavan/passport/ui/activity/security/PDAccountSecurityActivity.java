/*
 * Account-security menu showing the phone binding and the WECHAT third-party binding. Its entries
 * change the phone number, set a login password, bind or unbind the third-party account, and apply
 * to close the account. Account info is fetched on create, on a new intent and after a successful
 * onBind, and the latest result in accountInfo decides what each entry does. The phone, password
 * and binding entries require a bound mobile number and otherwise open the bind-phone screen.
 * Third-party binding runs through BJPassport: this activity registers as its WXAuthListener,
 * receives the auth code, and passes it to the presenter.
 */
package com.ixtavan.passport.ui.activity.security;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.ixtavan.passport.core.BJPassport;
import com.ixtavan.passport.core.PDConst;
import com.ixtavan.passport.core.listener.WXAuthListener;
import com.ixtavan.passport.core.model.AccountInfoModel;
import com.ixtavan.passport.core.model.AuthModel;
import com.ixtavan.passport.core.model.UnbindThirdResult;
import com.ixtavan.passport.core.utils.ToastUtils;
import com.ixtavan.passport.ui.activity.PDBaseActivity;
import com.ixtavan.passport.ui.activity.bindphone.PDBindPhoneActivity;
import com.ixtavan.passport.ui.activity.modifyPhone.PDModifyPhoneActivity;
import com.ixtavan.passport.ui.activity.modifypwd.PDModifyPwdActivity;
import com.ixtavan.passport.ui.utils.DialogUtils;
import com.ixtavan.passport.ui.view.PDCommonDialog;
import com.valdenix.ai.R;
import com.valdenix.ai.fragment.ApplyCloseAccountFragment;
import com.valdenix.ai.fragment.CloseAccountFragment;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class PDAccountSecurityActivity extends PDBaseActivity implements View.OnClickListener, PDAccountSecurityContract.View, WXAuthListener {

    private final String TAG = PDAccountSecurityActivity.class.getSimpleName();
    private PDAccountSecurityContract.Presenter mPresenter;

    private RelativeLayout modifyPhoneNumberRl;
    private TextView modifyPhoneNumberTv;
    private RelativeLayout setLoginPwdRl;
    private RelativeLayout bindWechatRl;
    private TextView bindWechatTv;
    private RelativeLayout realNameAuthRl;
    private RelativeLayout cancellationRl;
    /**
     * Starts as a freshly constructed model, so clicks before the first successful fetch read
     * whatever flags that constructor gives.
     */
    private AccountInfoModel accountInfo = new AccountInfoModel();

    public static void start(Context context) {
        Intent intent = new Intent(context, PDAccountSecurityActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pd_activity_account_security;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleTv.setText(getString(R.string.pd_ui_sdk_account_security));
        // The presenter must be set before initData, which calls it.
        setPresenter(new PDAccountSecurityPresenter());
        initView();
        initListener();
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // Re-fetching here refreshes the labels when this existing instance receives a new intent.
        initData();
    }

    private void initView() {
        modifyPhoneNumberRl = findViewById(R.id.pd_activity_account_security_modify_phone_number_rl);
        modifyPhoneNumberTv = findViewById(R.id.pd_activity_account_security_modify_phone_number_tv);
        setLoginPwdRl = findViewById(R.id.pd_activity_account_security_set_login_pwd_rl);
        bindWechatRl = findViewById(R.id.pd_activity_account_security_bind_wechat_rl);
        bindWechatTv = findViewById(R.id.pd_activity_account_security_bind_wechat_tv);
        realNameAuthRl = findViewById(R.id.pd_activity_account_security_auth_rl);
        cancellationRl = findViewById(R.id.pd_activity_account_security_cancellation_rl);
    }

    private void initListener() {
        modifyPhoneNumberRl.setOnClickListener(this);
        setLoginPwdRl.setOnClickListener(this);
        bindWechatRl.setOnClickListener(this);
        realNameAuthRl.setOnClickListener(this);
        cancellationRl.setOnClickListener(this);

        // Registers for auth and bind results. onDestroy sets the listener back to null.
        BJPassport.getInstance().setWXAuthListener(this);
    }

    private void initData() {
        mPresenter.getAccountInfo();
    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // 修改手机号
        if (v == modifyPhoneNumberRl) {
            // With a bound number, the change-phone screen opens with both numbers. Without one,
            // the bind-phone screen opens instead.
            if (accountInfo.isBindMobile) {
                PDModifyPhoneActivity.start(this, accountInfo.realMobile, accountInfo.securityMobile);
            } else {
                PDBindPhoneActivity.start(this, false);
            }
        }
        // 设置登录密码
        else if (v == setLoginPwdRl) {
            if (accountInfo.isBindMobile) {
                // Passes the same two numbers that PDModifyPwdActivity reads back from its extras.
                PDModifyPwdActivity.start(this, accountInfo.realMobile, accountInfo.securityMobile);
            } else {
                PDBindPhoneActivity.start(this, false);
            }
        }
        // 绑定微信
        else if (v == bindWechatRl) {
            // Three cases. With no phone bound, the bind-phone screen opens. With a bound
            // third-party account, a confirmation dialog comes before unbinding. Otherwise an auth
            // flow starts, and its result arrives in onAuthResult.
            if (accountInfo.isBindMobile) {
                if (accountInfo.isBindWeChat) {
                    PDCommonDialog dialog = new PDCommonDialog.Builder(this)
                            .setDialogType(PDCommonDialog.DIALOG_TYPE_SELECT)
                            .setTitle(getString(R.string.pd_ui_sdk_remove_the_binding))
                            .setContent(getString(R.string.pd_ui_sdk_remove_the_binding_tips))
                            .setPositiveText(getString(R.string.pd_ui_sdk_unbind))
                            .setPositiveListener(new PDCommonDialog.PositiveListener() {
                                @Override
                                public void onPositiveClick(PDCommonDialog dialog) {
                                    // The dialog is closed before the request starts. The outcome
                                    // returns through unbindThirdAccountSuccess or
                                    // unbindThirdAccountFailed.
                                    dialog.dismiss();
                                    mPresenter.unbindThirdAccount(PDConst.RegisterType.WECHAT);
                                }
                            })
                            .setNegativeText(getString(R.string.pd_ui_sdk_cancel))
                            .setNegativeListener(new PDCommonDialog.NegativeListener() {
                                @Override
                                public void onNegativeClick(PDCommonDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .build();
                    dialog.show();
                    VdsAgent.showDialog(dialog);
                } else {
                    // This state value must come back unchanged for onAuthResult to accept the
                    // result and bind.
                    BJPassport.getInstance().startWXLogin(null, PDConst.WXConstant.PD_WECHAT_STATE_LOGIN);
                }
            } else {
                PDBindPhoneActivity.start(this, false);
            }
        }
        // 实名认证
        else if (v == realNameAuthRl) {
        }
        // 申请注销
        else if (v == cancellationRl) {
            // Two-step flow: the apply fragment is shown first, and only its submit callback shows
            // CloseAccountFragment. Both use the activity's fragment manager with fixed tags.
            ApplyCloseAccountFragment fragment = ApplyCloseAccountFragment.newInstance();
            fragment.setSubmitCallback(() -> {
                CloseAccountFragment closeAccountFragment = CloseAccountFragment.newInstance();
                FragmentManager closeAccountFragmentManager = getSupportFragmentManager();
                closeAccountFragment.show(closeAccountFragmentManager, "CloseAccountFragment");
                VdsAgent.showDialogFragment(closeAccountFragment, closeAccountFragmentManager, "CloseAccountFragment");
            });
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            fragment.show(supportFragmentManager, "ApplyCloseAccountFragment");
            VdsAgent.showDialogFragment(fragment, supportFragmentManager, "ApplyCloseAccountFragment");
        }
    }

    @Override
    public void getAccountInfoSuccess(AccountInfoModel accountInfo) {
        // Replaces the whole model, so later clicks act on the fresh flags.
        this.accountInfo = accountInfo;
        if (accountInfo.isBindMobile) {
            modifyPhoneNumberTv.setText(accountInfo.securityMobile);
        } else {
            modifyPhoneNumberTv.setText(R.string.pd_ui_sdk_goto_modify);
        }

        if (accountInfo.isBindWeChat) {
            bindWechatTv.setText(R.string.pd_ui_sdk_already_bind);
        } else {
            bindWechatTv.setText(R.string.pd_ui_sdk_goto_bind);
        }
    }

    @Override
    public void getAccountInfoFailed(int errorCode, String msg) {
        // A fixed message is shown here rather than the server's msg, unlike the bind failure.
        ToastUtils.showShortToast(this, R.string.pd_ui_sdk_get_user_info_failed);
    }

    @Override
    public void bindThirdAccountSuccess(PDConst.RegisterType registerType) {
        ToastUtils.showShortToast(this, R.string.pd_ui_sdk_bind_success);
        // Local state and the label are updated without a re-fetch. Only the WECHAT type changes
        // anything.
        if (registerType == PDConst.RegisterType.WECHAT) {
            accountInfo.isBindWeChat = true;
            bindWechatTv.setText(R.string.pd_ui_sdk_already_bind);
        }
    }

    @Override
    public void bindThirdAccountFailed(int errorCode, String msg) {
        ToastUtils.showShortToast(this, msg);
    }

    @Override
    public void unbindThirdAccountSuccess(PDConst.RegisterType registerType, UnbindThirdResult unbindThirdResult) {
        ToastUtils.showShortToast(this, R.string.pd_ui_sdk_unbind_success);
        if (registerType == PDConst.RegisterType.WECHAT) {
            // Clearing the flag makes the next tap on the row start a new bind instead of asking
            // to unbind.
            accountInfo.isBindWeChat = false;
            bindWechatTv.setText(R.string.pd_ui_sdk_goto_bind);
        }
    }

    @Override
    public void unbindThirdAccountFailed(int errorCode, String msg) {
        // The server's msg is not shown, only a fixed unbind-failed message.
        ToastUtils.showShortToast(this, R.string.pd_ui_sdk_unbind_failed);
    }

    @Override
    public void setPresenter(PDAccountSecurityContract.Presenter presenter) {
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
    public void onAuthResult(boolean isSuccess, String code, String state) {
        // Binding goes ahead only when auth succeeded and the returned state equals
        // PD_WECHAT_STATE_LOGIN, the value sent in onClick. A failure or any other state shows the
        // login-failed toast instead.
        if (isSuccess && TextUtils.equals(PDConst.WXConstant.PD_WECHAT_STATE_LOGIN, state)) {
            mPresenter.bindThirdAccount(PDConst.RegisterType.WECHAT, code);
        } else {
            ToastUtils.showShortToast(this, R.string.pd_ui_sdk_wechat_login_failed);
        }
    }

    @Override
    public void onBind(boolean isSuccess, PDConst.RegisterType registerType, AuthModel authModel) {
        if (isSuccess) {
            // A successful bind reloads account info. A failed one changes nothing here.
            initData();
        }
    }

    @Override
    public void onCancelAccount(boolean isSuccess) {
        if (isSuccess) {
            // A successful account cancellation closes this screen. A failed one leaves it open.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is detached and the global auth listener cleared, so later results do not
        // reach this destroyed activity.
        mPresenter.removeView();
        BJPassport.getInstance().setWXAuthListener(null);
        super.onDestroy();
    }

}
