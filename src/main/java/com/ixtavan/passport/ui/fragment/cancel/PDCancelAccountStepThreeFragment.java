/*
 * Final step of account cancellation: the user can back out, which only closes the host activity,
 * or confirm, which shows the host's loading state and sends the cancel request through
 * PassportApi. The callback hides the loading state and shows a dialog reporting success or
 * failure. Only when the user acknowledges that dialog is the result posted through EventManager,
 * followed by a BJPassport logout on success, and the activity closed. If the fragment has already
 * been detached when the response arrives, no dialog is shown, and a successful cancellation is
 * posted and logged out directly.
 */
package com.ixtavan.passport.ui.fragment.cancel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtavan.passport.core.BJPassport;
import com.ixtavan.passport.core.EventManager;
import com.ixtavan.passport.core.api.ApiException;
import com.ixtavan.passport.core.api.IHttpResponse;
import com.ixtavan.passport.core.api.PassportApi;
import com.ixtavan.passport.core.model.CancelAccountResult;
import com.ixtavan.passport.ui.activity.PDCancelAccountActivity;
import com.ixtavan.passport.ui.fragment.PDBaseFragment;
import com.ixtavan.passport.ui.view.PDCommonDialog;
import com.valdenix.ai.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

/**
 * Relies on the host being a PDCancelAccountActivity for its loading state, and casts mActivity to
 * it on each use.
 */
public class PDCancelAccountStepThreeFragment extends PDBaseFragment {
    private TextView thinkAgainTv;
    private TextView cancelAccountTv;
    private PassportApi mLoginApi;

    /**
     * Each fragment instance builds its own PassportApi, which only the cancel button uses.
     */
    public PDCancelAccountStepThreeFragment() {
        mLoginApi = new PassportApi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pd_fragment_cancel_account_step_three, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initListener();
    }

    private void initView(View view) {
        thinkAgainTv = view.findViewById(R.id.pd_fragment_cancel_account_step_three_think_tv);
        cancelAccountTv = view.findViewById(R.id.pd_fragment_cancel_account_step_three_cancel_tv);
    }

    private void initListener() {
        // Backing out finishes the host without a request or an event, so nothing is posted for
        // this choice.
        thinkAgainTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // 再考虑考虑
                mActivity.finish();
            }
        });
        cancelAccountTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // 注销账号
                ((PDCancelAccountActivity) mActivity).showLoading();
                // The loading state shown just above is hidden in each callback that still has an
                // activity; a detached callback returns before reaching it.
                mLoginApi.cancelAccount(new IHttpResponse<CancelAccountResult>() {
                    @Override
                    public void onSuccess(CancelAccountResult cancelAccountResult) {
                        // Once the screen has been left there is no host for the dialog: a
                        // cancelled account is still reported and logged out, as confirm would.
                        if (mActivity == null) {
                            // A refusal that arrives while detached posts no event at all, whereas
                            // on the attached path acknowledging the failure dialog posts false.
                            if (cancelAccountResult.cancelResult) {
                                EventManager.getInstance().postCancelAccountEvent(true);
                                BJPassport.getInstance().logout();
                            }
                            return;
                        }
                        ((PDCancelAccountActivity) mActivity).hideLoading();
                        // cancelResult decides which of the two dialogs is built; both use the
                        // confirm type with a single positive button.
                        if (cancelAccountResult.cancelResult) {
                            // The builder needs the live activity as its context, which is why the
                            // null check above must come first.
                            PDCommonDialog confirmDialog = new PDCommonDialog.Builder(mActivity)
                                    .setDialogType(PDCommonDialog.DIALOG_TYPE_CONFIRM)
                                    .setTipImage(R.drawable.pd_success_icon)
                                    .setContent(getString(R.string.pd_ui_sdk_cancel_account_success))
                                    .setPositiveText(getString(R.string.pd_ui_sdk_confirm))
                                    .setPositiveListener(new PDCommonDialog.PositiveListener() {
                                        @Override
                                        public void onPositiveClick(PDCommonDialog dialog) {
                                            // Dismissing first keeps the dialog from outliving the
                                            // activity finished below; the event is then posted
                                            // before logout, in the same order as the detached
                                            // path.
                                            dialog.dismiss();
                                            // 注销账号成功
                                            EventManager.getInstance().postCancelAccountEvent(true);
                                            BJPassport.getInstance().logout();
                                            mActivity.finish();
                                        }
                                    }).build();
                            // VdsAgent.showDialog is called after show(), so the dialog is
                            // reported once it has been shown.
                            confirmDialog.show();
                            VdsAgent.showDialog(confirmDialog);
                        } else {
                            PDCommonDialog confirmDialog = new PDCommonDialog.Builder(mActivity)
                                    .setDialogType(PDCommonDialog.DIALOG_TYPE_CONFIRM)
                                    .setTipImage(R.drawable.pd_failed_icon)
                                    .setContent(getString(R.string.pd_ui_sdk_cancel_account_failed))
                                    .setPositiveText(getString(R.string.pd_ui_sdk_confirm))
                                    .setPositiveListener(new PDCommonDialog.PositiveListener() {
                                        @Override
                                        public void onPositiveClick(PDCommonDialog dialog) {
                                            dialog.dismiss();
                                            // 注销账号失败
                                            EventManager.getInstance().postCancelAccountEvent(false);
                                            // A refused cancellation posts false and finishes
                                            // without logging out, so the account stays signed in.
                                            mActivity.finish();
                                        }
                                    }).build();
                            confirmDialog.show();
                            VdsAgent.showDialog(confirmDialog);
                        }
                    }

                    // Unlike onSuccess, a failure that arrives while detached has no side effects,
                    // since no event is posted.
                    @Override
                    public void onFailed(ApiException e) {
                        // Nothing is left to show the failure on once the screen has been left.
                        if (mActivity == null) {
                            return;
                        }
                        ((PDCancelAccountActivity) mActivity).hideLoading();
                        // 注销账号失败
                        PDCommonDialog confirmDialog = new PDCommonDialog.Builder(mActivity)
                                .setDialogType(PDCommonDialog.DIALOG_TYPE_CONFIRM)
                                .setTipImage(R.drawable.pd_failed_icon)
                                .setContent(getString(R.string.pd_ui_sdk_cancel_account_failed))
                                .setPositiveText(getString(R.string.pd_ui_sdk_confirm))
                                .setPositiveListener(new PDCommonDialog.PositiveListener() {
                                    @Override
                                    public void onPositiveClick(PDCommonDialog dialog) {
                                        // Request failures end the same way as a refused
                                        // cancellation: false is posted and the host closes, with
                                        // no logout.
                                        dialog.dismiss();
                                        // 注销账号失败
                                        EventManager.getInstance().postCancelAccountEvent(false);
                                        mActivity.finish();
                                    }
                                }).build();
                        confirmDialog.show();
                        VdsAgent.showDialog(confirmDialog);
                    }
                });
            }
        });
    }
}
