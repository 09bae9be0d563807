/*
 * Shows the account security screen: it asks its presenter for account info on create and on each
 * new intent, fills the phone and WeChat rows from the result, and routes row taps by the cached
 * AccountInfoModel. The phone, password and WeChat rows all send the user to the bind-phone screen
 * until a mobile is bound. WeChat binding takes two steps: startWXLogin first, then onAuthResult
 * hands the returned code to the presenter. Unbinding goes through a confirm dialog. The activity
 * registers itself with BJPassport for WeChat auth callbacks in initListener, and in onDestroy it
 * clears that registration and the presenter's view reference.
 */
package com.valdenix.ai.security;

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
import com.valdenix.ai.fragment.SubmitCallback;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class AccountSecurityActivity extends PDBaseActivity implements View.OnClickListener, AccountSecurityContract.View, WXAuthListener {

    private final String TAG = AccountSecurityActivity.class.getSimpleName();

    private RelativeLayout modifyPhoneNumberRl;
    private TextView modifyPhoneNumberTv;
    private RelativeLayout setLoginPwdRl;
    private RelativeLayout bindWechatRl;
    private TextView bindWechatTv;
    private RelativeLayout realNameAuthRl;
    private RelativeLayout cancellationRl;

    private AccountSecurityContract.Presenter mPresenter;

    /**
     * Starts as an empty model so onClick never dereferences null before the first load finishes.
     * getAccountInfoSuccess replaces it, and the bind and unbind callbacks set isBindWeChat on it
     * in place.
     */
    private AccountInfoModel accountInfo = new AccountInfoModel();



    /**
     * Launches with a plain intent that carries no extras; all screen state is loaded through the
     * presenter afterwards.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AccountSecurityActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_security;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleTv.setText(getString(R.string.pd_ui_sdk_account_security));

        // Order matters: the presenter must be set before initData calls mPresenter, and the views
        // must be found before initListener attaches click handlers to them.
        setPresenter(new AccountSecurityPresenter());
        initView();
        initListener();
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // Refreshes account info whenever an existing instance receives a new intent, so the rows
        // reflect changes made on other screens.
        initData();
    }

    private void initView() {
        modifyPhoneNumberRl = (RelativeLayout) findViewById(R.id.pd_activity_account_security_modify_phone_number_rl);

        modifyPhoneNumberTv = (TextView) findViewById(R.id.pd_activity_account_security_modify_phone_number_tv);
        setLoginPwdRl = (RelativeLayout) findViewById(R.id.pd_activity_account_security_set_login_pwd_rl);

        bindWechatRl = (RelativeLayout) findViewById(R.id.pd_activity_account_security_bind_wechat_rl);
        bindWechatTv = (TextView) findViewById(R.id.pd_activity_account_security_bind_wechat_tv);

        realNameAuthRl = (RelativeLayout) findViewById(R.id.pd_activity_account_security_auth_rl);

        cancellationRl = (RelativeLayout) findViewById(R.id.pd_activity_account_security_cancellation_rl);
    }

    private void initListener() {
        modifyPhoneNumberRl.setOnClickListener(this);
        setLoginPwdRl.setOnClickListener(this);
        bindWechatRl.setOnClickListener(this);
        realNameAuthRl.setOnClickListener(this);
        cancellationRl.setOnClickListener(this);
        // Registers this activity for WeChat auth callbacks such as onAuthResult; onDestroy
        // unregisters it by passing null.
        BJPassport.getInstance().setWXAuthListener(this);
    }

    private void initData() {
        mPresenter.getAccountInfo();
    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Compares by reference against the cached row views, so only the rows wired in
        // initListener reach a branch.
        if (v == modifyPhoneNumberRl) {
            // The phone and password rows both need a bound mobile. With one, the real and
            // security numbers are passed on; without one, the user is sent to bind a phone first,
            // with false passed to PDBindPhoneActivity.start.
            if (accountInfo.isBindMobile) {
                PDModifyPhoneActivity.start(this, accountInfo.realMobile,accountInfo.securityMobile);
            } else {
                PDBindPhoneActivity.start(this, false);
            }
        } else if (v == setLoginPwdRl) {
            if (accountInfo.isBindMobile) {
                PDModifyPwdActivity.start(this, accountInfo.realMobile,accountInfo.securityMobile);
            } else {
                PDBindPhoneActivity.start(this, false);
            }
        } else if (v == bindWechatRl) {
            // With no bound mobile, the user is sent to bind a phone. With WeChat already bound,
            // an unbind dialog is offered; otherwise WeChat login is started so WeChat can be
            // bound.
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
                                    dialog.dismiss();

                                    // Dismisses the dialog first, then asks the presenter to
                                    // unbind; the outcome arrives in unbindThirdAccountSuccess or
                                    // unbindThirdAccountFailed.
                                    mPresenter.unbindThirdAccount(PDConst.RegisterType.WECHAT);
                                }
                            }).setNegativeText(getString(R.string.pd_ui_sdk_cancel))
                            .setNegativeListener(new PDCommonDialog.NegativeListener() {
                                @Override
                                public void onNegativeClick(PDCommonDialog dialog) {
                                    dialog.dismiss();
                                }
                            }).build();
                    dialog.show();
                    VdsAgent.showDialog(dialog);
                } else {
                    // onAuthResult checks for this same state constant, so only replies to this
                    // request lead to a bind call.
                    BJPassport.getInstance().startWXLogin(null, PDConst.WXConstant.PD_WECHAT_STATE_LOGIN);
                }
            } else {
                PDBindPhoneActivity.start(this, false);
            }
        } else if (v == realNameAuthRl) {
            // Real-name authentication has no action here.
        } else if (v == cancellationRl) {
            //注销账号流程
            ApplyCloseAccountFragment applyCloseAccountFragment = ApplyCloseAccountFragment.newInstance();
            // Two-step close-account flow: submitting the apply fragment opens the confirm
            // fragment. Both are shown on the support fragment manager, each tagged with its class
            // name.
            applyCloseAccountFragment.setSubmitCallback(new SubmitCallback() {
                @Override
                public void submit() {
                    //弹出申请注销的确认框
                    CloseAccountFragment closeAccountFragment = CloseAccountFragment.newInstance();
                    FragmentManager supportFragmentManager = getSupportFragmentManager();
                    closeAccountFragment.show(supportFragmentManager, "CloseAccountFragment");
                    VdsAgent.showDialogFragment(closeAccountFragment, supportFragmentManager, "CloseAccountFragment");
                }
            });
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            applyCloseAccountFragment.show(supportFragmentManager, "ApplyCloseAccountFragment");
            VdsAgent.showDialogFragment(applyCloseAccountFragment, supportFragmentManager, "ApplyCloseAccountFragment");

        }
    }

    @Override
    public void getAccountInfoSuccess(AccountInfoModel accountInfo) {
        // Replaces the whole cached model, so later taps use the fresh binding state. When a
        // mobile is bound, the phone row shows securityMobile, not realMobile.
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
        // The server message is ignored; a fixed string is always shown.
        ToastUtils.showShortToast(this, R.string.pd_ui_sdk_get_user_info_failed);
    }

    @Override
    public void bindThirdAccountSuccess(PDConst.RegisterType registerType) {
        ToastUtils.showShortToast(this, R.string.pd_ui_sdk_bind_success);
        // Updates the cached flag and the label locally instead of reloading, so the next tap on
        // the WeChat row offers unbinding.
        if (registerType == PDConst.RegisterType.WECHAT) {
            accountInfo.isBindWeChat = true;
            bindWechatTv.setText(R.string.pd_ui_sdk_already_bind);
        }
    }

    @Override
    public void bindThirdAccountFailed(int errorCode, String msg) {
        // Unlike unbind failures, bind failures show the server's message as it is.
        ToastUtils.showShortToast(this, msg);
    }

    @Override
    public void unbindThirdAccountSuccess(PDConst.RegisterType registerType, UnbindThirdResult unbindThirdResult) {
        ToastUtils.showShortToast(this, R.string.pd_ui_sdk_unbind_success);
        if (registerType == PDConst.RegisterType.WECHAT) {
            accountInfo.isBindWeChat = false;
            bindWechatTv.setText(R.string.pd_ui_sdk_goto_bind);
        }
    }

    @Override
    public void unbindThirdAccountFailed(int errorCode, String msg) {
        ToastUtils.showShortToast(this, R.string.pd_ui_sdk_unbind_failed);
    }

    @Override
    public void setPresenter(AccountSecurityContract.Presenter presenter) {
        // Links the view and presenter both ways. This must run before any presenter call, because
        // the presenter's request methods call mView.showLoading without a null check.
        mPresenter = presenter;
        presenter.setView(this);
    }

    @Override
    public void showLoading() {
        // dialog is inherited from PDBaseActivity; showLoading and hideLoading share it.
        DialogUtils.showLoading(this, dialog);
    }

    @Override
    public void hideLoading() {
        DialogUtils.hideLoading(dialog);
    }

    @Override
    public void onAuthResult(boolean isSuccess, String code, String state) {
        // Binds only when auth succeeded and the state equals the one sent by startWXLogin. For
        // example, success with that state and code X leads to bindThirdAccount(WECHAT, X). A
        // failure, or a reply with another state, shows the login-failed toast.
        if (isSuccess && TextUtils.equals(PDConst.WXConstant.PD_WECHAT_STATE_LOGIN, state)) {
            mPresenter.bindThirdAccount(PDConst.RegisterType.WECHAT, code);
        } else {
            ToastUtils.showShortToast(this, R.string.pd_ui_sdk_wechat_login_failed);
        }

    }

    @Override
    public void onBind(boolean isSuccess, PDConst.RegisterType registerType, AuthModel authModel) {
        if (isSuccess) {
            // A successful bind reported through the listener triggers a full reload instead of a
            // local flag update.
            initData();
        }
    }

    @Override
    public void onCancelAccount(boolean isSuccess) {
        if(isSuccess){
            // Closes the screen once the account is cancelled; a failed cancel leaves it open.
            finish();
        }
    }





    @Override
    protected void onDestroy() {
        // The presenter's view is dropped first, so queued account-info results are discarded and
        // later callbacks skip the view.
        mPresenter.removeView();
        BJPassport.getInstance().setWXAuthListener(null);
        super.onDestroy();

    }
}
