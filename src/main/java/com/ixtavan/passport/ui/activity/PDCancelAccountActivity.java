/*
 * Runs account cancellation as three fragment steps inside the base shell. Step one is added on
 * first creation. nextStep then moves ONE to TWO to THREE, replacing the fragment and updating the
 * title each time, and does nothing once at THREE. The real and security mobile numbers come from
 * intent extras and are kept in public fields. The current step is saved in instance state so a
 * recreated activity keeps its step and title.
 */
package com.ixtavan.passport.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.ixtavan.passport.ui.fragment.PDBaseFragment;
import com.ixtavan.passport.ui.fragment.cancel.PDCancelAccountStepOneFragment;
import com.ixtavan.passport.ui.fragment.cancel.PDCancelAccountStepThreeFragment;
import com.ixtavan.passport.ui.fragment.cancel.PDCancelAccountStepTwoFragment;
import com.ixtavan.passport.ui.utils.DialogUtils;
import com.valdenix.ai.R;

public class PDCancelAccountActivity extends PDBaseActivity {

    private FrameLayout        containerFl;
    public String              realMobile;
    public String              securityMobile;
    private PDBaseFragment     stepOneFragment;
    private PDBaseFragment     stepTwoFragment;
    private PDBaseFragment     stepThreeFragment;

    /**
     * Being an enum, Step is Serializable, which lets putSerializable store it.
     */
    enum Step {
        ONE, TWO, THREE;
    }

    private Step currentStep = Step.ONE;


    /**
     * The extra keys must match the ones read back in onCreate.
     */
    public static void start(Context context, String realMobile, String securityMobile) {
        Intent intent = new Intent(context, PDCancelAccountActivity.class);
        intent.putExtra("real_mobile", realMobile);
        intent.putExtra("security_mobile", securityMobile);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This needs titleTv, which the base onCreate has already looked up.
        initView();

        realMobile = getIntent().getStringExtra("real_mobile");
        securityMobile = getIntent().getStringExtra("security_mobile");

        // A recreated activity goes on at the step of its restored fragment, with that step's
        // title.
        if (savedInstanceState != null) {
            // The value is never null here, because onSaveInstanceState always writes this key.
            // ONE and THREE share the cancel-account title that initView set, so only TWO needs
            // another title.
            currentStep = (Step) savedInstanceState.getSerializable("current_step");
            if (currentStep == Step.TWO) {
                titleTv.setText(getString(R.string.pd_ui_sdk_verify_phone_number));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("current_step", currentStep);
    }

    private void initView() {
        containerFl = findViewById(R.id.pd_activity_cancel_account_container);
        stepOneFragment = new PDCancelAccountStepOneFragment();
        stepTwoFragment = new PDCancelAccountStepTwoFragment();
        stepThreeFragment = new PDCancelAccountStepThreeFragment();

        titleTv.setText(getString(R.string.pd_ui_sdk_cancel_account));
        // Step one is added only on first creation; a recreated activity has its step fragment
        // restored already.
        if (getSupportFragmentManager().findFragmentById(containerFl.getId()) == null) {
            addFragment(containerFl.getId(), stepOneFragment, null);
        }
    }

    /**
     * For example, ONE becomes TWO with the verify-phone title and the step two fragment. TWO
     * becomes THREE with the cancel-account title and the step three fragment. A call at THREE
     * changes nothing.
     */
    public void nextStep() {
        if (currentStep == Step.ONE) {
            currentStep = Step.TWO;
            titleTv.setText(getString(R.string.pd_ui_sdk_verify_phone_number));
            replaceFragment(containerFl.getId(), stepTwoFragment, null);
        } else if (currentStep == Step.TWO) {
            currentStep = Step.THREE;
            titleTv.setText(getString(R.string.pd_ui_sdk_cancel_account));
            replaceFragment(containerFl.getId(), stepThreeFragment, null);
        }
    }

    public void showLoading() {
        DialogUtils.showLoading(this, dialog);
    }

    public void hideLoading() {
        DialogUtils.hideLoading(dialog);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pd_activity_cancel_account;
    }
}
