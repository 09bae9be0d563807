/*
 * Abstract shell for the passport screens. It sets the base layout with title bar, back button,
 * optional right-hand title view and network error panel, and inflates the subclass layout into
 * the base container. In onCreate it registers the activity with the BJPassport singleton for
 * login, bind, cancel-account and token-expiry callbacks, and onDestroy removes all four.
 * showNetError and showContent swap which panel is visible, and the retry button restores content
 * before calling the tryAgain hook. Fragment helpers wrap add, replace and hide/show transactions
 * and report each one to the VdsAgent analytics agent.
 */
package com.ixtavan.passport.ui.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ixtavan.passport.core.BJPassport;
import com.ixtavan.passport.core.PDConst;
import com.ixtavan.passport.core.listener.OnBindListener;
import com.ixtavan.passport.core.listener.OnCancelAccountListener;
import com.ixtavan.passport.core.listener.OnLoginListener;
import com.ixtavan.passport.core.listener.OnTokenExpiredListener;
import com.ixtavan.passport.core.model.AuthModel;
import com.ixtavan.passport.core.utils.PDLog;
import com.ixtavan.passport.ui.fragment.PDBaseFragment;
import com.ixtavan.passport.ui.utils.DialogUtils;
import com.valdenix.ai.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.gyf.immersionbar.ImmersionBar;

public abstract class PDBaseActivity extends AppCompatActivity implements OnLoginListener, OnBindListener,
        OnCancelAccountListener, OnTokenExpiredListener {

    private final String TAG = PDBaseActivity.class.getSimpleName();

    private RelativeLayout          titleRightRl;
    private FrameLayout             baseContainerFl;
    private RelativeLayout          netErrorRl;
    private TextView                tryAgainTv;
    protected ImageView             backIv;
    protected TextView              titleTv;
    protected AlertDialog           dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pd_activity_base);
        PDLog.d(getClass().getSimpleName(), "onCreate");

        ImmersionBar.with(this)
                .statusBarColor(R.color.pd_ui_sdk_white)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.pd_ui_sdk_white)
                .navigationBarDarkIcon(true)
                .fitsSystemWindows(true)
                .init();

        // subclass content goes into the base container
        baseContainerFl = findViewById(R.id.pd_base_container);
        // With a null parent the root's own layout_ attributes are not applied, so addView gives
        // the view the container's default layout parameters.
        View view = LayoutInflater.from(this).inflate(getLayoutId(), null);
        baseContainerFl.addView(view);


        // This runs after setContentView because it looks views up in the base layout. backIv,
        // titleTv and dialog are therefore set once super.onCreate returns, which subclasses rely
        // on.
        initView();

        // These four registrations pair with the removals in onDestroy, so every subclass instance
        // receives the callbacks while it is alive.
        BJPassport.getInstance().addOnLoginListener(this);
        BJPassport.getInstance().addOnBindListener(this);
        BJPassport.getInstance().addOnCancelAccountListener(this);
        BJPassport.getInstance().addOnTokenExpiredListener(this);
    }

    private void initView() {
        // One loading dialog is created per activity and shared through the protected field.
        // Subclasses show and hide it with DialogUtils.
        dialog = DialogUtils.createLoading(this);
        backIv = findViewById(R.id.pd_activity_base_back_iv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click and visibility change is also passed to the VdsAgent analytics agent,
                // next to the real action.
                VdsAgent.onClick(this, v);
                onBackPressed();
            }
        });

        titleTv = findViewById(R.id.pd_activity_base_title_tv);
        titleRightRl = findViewById(R.id.pd_activity_base_title_right_rl);
        // The default null leaves the right-hand title area empty. An override supplies a view
        // that is added here.
        if (getTitleRightView() != null) {
            titleRightRl.addView(getTitleRightView());
        }

        netErrorRl = findViewById(R.id.pd_activity_base_net_error_rl);
        tryAgainTv = findViewById(R.id.pd_activity_base_try_again_tv);
        tryAgainTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Content is shown before tryAgain runs, so a retry that fails again can call
                // showNetError to bring the error panel back.
                showContent();
                tryAgain();
            }
        });
    }

    protected abstract int getLayoutId();

    /**
     * This is called from initView during the base onCreate, before the subclass onCreate body
     * runs. An override must not depend on fields that the subclass sets later.
     */
    public View getTitleRightView() {
        return null;
    }

    public void showNetError() {
        // The error panel and the content container are always toggled together, so exactly one of
        // them is visible.
        netErrorRl.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(netErrorRl, View.VISIBLE);
        baseContainerFl.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(baseContainerFl, View.GONE);
    }

    public void showContent() {
        baseContainerFl.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(baseContainerFl, View.VISIBLE);
        netErrorRl.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(netErrorRl, View.GONE);
    }

    /**
     * No-op by default. It is invoked by the retry button right after showContent.
     */
    public void tryAgain() {}

    @Override
    public void onLogin(boolean success, AuthModel authModel) {}

    @Override
    public void onBind(boolean success, PDConst.RegisterType registerType, @Nullable AuthModel authModel) {}

    @Override
    public void onCancelAccount(boolean success) {}

    @Override
    public void onTokenExpired() {
        // Dismisses the shared loading dialog before finishing, so a pending request does not
        // leave it showing.
        DialogUtils.hideLoading(dialog);
        finish();
    }

    @Override
    protected void onDestroy() {
        PDLog.d(getClass().getSimpleName(), "onDestroy");
        // These mirror the four registrations in onCreate and run before super.onDestroy.
        BJPassport.getInstance().removeOnLoginListener(this);
        BJPassport.getInstance().removeOnBindListener(this);
        BJPassport.getInstance().removeOnCancelAccountListener(this);
        BJPassport.getInstance().removeOnTokenExpiredListener(this);
        super.onDestroy();
    }

    /**
     * A null tag adds the fragment untagged. commitAllowingStateLoss lets the add go ahead even
     * after state has been saved, but such a change can be lost if the activity is later restored.
     */
    protected void addFragment(@IdRes int containerId, PDBaseFragment fragment, @Nullable String fragmentTag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragmentTag == null)
            VdsAgent.onFragmentTransactionAdd(transaction, containerId, fragment,
                    transaction.add(containerId, fragment));
        else {
            VdsAgent.onFragmentTransactionAdd(transaction, containerId, fragment, fragmentTag,
                    transaction.add(containerId, fragment, fragmentTag));
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Replace removes the fragments currently in the container before adding the new one. It is
     * committed the same way as addFragment.
     */
    protected void replaceFragment(@IdRes int containerId, PDBaseFragment fragment, @Nullable String fragmentTag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragmentTag == null)
            VdsAgent.onFragmentTransactionReplace(transaction, containerId, fragment,
                    transaction.replace(containerId, fragment));
        else
            VdsAgent.onFragmentTransactionReplace(transaction, containerId, fragment, fragmentTag,
                    transaction.replace(containerId, fragment, fragmentTag));
        transaction.commitAllowingStateLoss();
    }

    /**
     * from is hidden, not removed, so it keeps its state. to is added on first use, tagged only
     * when toTag is non-empty, and is only shown once added. These use commit(), so the call must
     * happen before the activity saves its state or it throws IllegalStateException.
     */
    public void switchFragment(PDBaseFragment from, PDBaseFragment to, @Nullable String toTag,
                               @IdRes int id) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!to.isAdded()) {
            if (TextUtils.isEmpty(toTag)) {
                FragmentTransaction hidden = transaction.hide(from);
                FragmentTransaction added = hidden.add(id, to);
                VdsAgent.onFragmentTransactionAdd(hidden, id, to, added);
                added.commit();
            } else {
                FragmentTransaction hidden = transaction.hide(from);
                FragmentTransaction added = hidden.add(id, to, toTag);
                VdsAgent.onFragmentTransactionAdd(hidden, id, to, toTag, added);
                added.commit();
            }
        } else {
            FragmentTransaction hidden = transaction.hide(from);
            FragmentTransaction shown = hidden.show(to);
            VdsAgent.onFragmentShow(hidden, to, shown);
            shown.commit();
        }
    }
}
