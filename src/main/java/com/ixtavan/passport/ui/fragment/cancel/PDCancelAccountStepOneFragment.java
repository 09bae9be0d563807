/*
 * First step of account cancellation: the user must tick an agreement checkbox before moving on.
 * The agreement sentence comes from a string resource, with its default title text swapped for the
 * title configured in BJPassport. That title becomes a coloured, non-underlined link that opens
 * the configured cancellation URL in PDWebViewActivity. Ticking the box enables the next button,
 * which asks the host PDCancelAccountActivity to advance.
 */
package com.ixtavan.passport.ui.fragment.cancel;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ixtavan.passport.core.BJPassport;
import com.ixtavan.passport.ui.activity.PDCancelAccountActivity;
import com.ixtavan.passport.ui.activity.PDWebViewActivity;
import com.ixtavan.passport.ui.fragment.PDBaseFragment;
import com.valdenix.ai.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class PDCancelAccountStepOneFragment extends PDBaseFragment {
    private CheckBox agreementCb;
    private TextView agreementTv;
    private TextView nextTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pd_fragment_cancel_account_step_one, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be looked up before listeners are attached, because initListener uses the
        // fields that initView sets.
        initView(view);
        initListener();
    }

    private void initView(View view) {
        agreementCb = view.findViewById(R.id.pd_fragment_cancel_account_step_one_agree_cb);
        agreementTv = view.findViewById(R.id.pd_fragment_cancel_account_step_one_agreement_tv);
        nextTv = view.findViewById(R.id.pd_fragment_cancel_account_step_one_next_tv);

        String cancelAccountAgreementType = getString(R.string.pd_ui_sdk_agree_cancel_account_agreement_title);
        String cancelAccountAgreementTitle = BJPassport.getInstance().getPassportBuilder().getCancelAccountTitle();
        // String.replace substitutes every match, so each occurrence of the resource title in the
        // sentence becomes the configured title.
        String content = getString(R.string.pd_ui_sdk_agree_cancel_account_agreement).replace(cancelAccountAgreementType, cancelAccountAgreementTitle);
        SpannableString ss = new SpannableString(content);
        // The link covers the first occurrence of the configured title in the final text; for
        // example, a 4-character title found at index 6 spans characters 6 to 9, with an exclusive
        // end of 10.
        int start = content.indexOf(cancelAccountAgreementTitle);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                VdsAgent.onClick(this, widget);
                PDWebViewActivity.start(mActivity, BJPassport.getInstance().getPassportBuilder().getCancelAccountUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // 去掉下划线
                ds.setColor(ContextCompat.getColor(mActivity, R.color.pd_ui_sdk_F26060));
                ds.setUnderlineText(false);
            }
        }, start, start + cancelAccountAgreementTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        agreementTv.setText(ss);
        // LinkMovementMethod is what lets the ClickableSpan respond to taps; without it the text
        // would still be drawn but would not react.
        agreementTv.setMovementMethod(LinkMovementMethod.getInstance());
        // 去掉点击后高亮显示的背景色
        agreementTv.setHighlightColor(Color.TRANSPARENT);
    }

    private void initListener() {
        agreementCb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VdsAgent.onCheckedChanged(this, buttonView, isChecked);
                // The button's enabled state follows the checkbox exactly, so unticking the box
                // disables the button again.
                if (isChecked) {
                    nextTv.setEnabled(true);
                } else {
                    nextTv.setEnabled(false);
                }
            }
        });
        // The host must be a PDCancelAccountActivity, because the click casts mActivity to it to
        // advance the flow.
        nextTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // 下一步
                ((PDCancelAccountActivity) mActivity).nextStep();
            }
        });
    }

}
