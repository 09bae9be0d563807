/*
 * A dialog that holds two styles in one layout resource. The select style has a title, content, a
 * positive button and an optional negative button. The confirm style has a tip image, content and
 * one button. The Builder collects the settings, and the private constructor copies them and sets
 * up the views. Button clicks never dismiss the dialog by themselves; each listener receives the
 * dialog instance.
 */
package com.ixtavan.passport.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdenix.ai.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class PDCommonDialog extends Dialog {

    /**
     * DIALOG_TYPE_SELECT uses the first container and DIALOG_TYPE_CONFIRM the second. Any other
     * value binds no views and sets no text or listeners.
     */
    public final static int DIALOG_TYPE_SELECT = 1;
    public final static int DIALOG_TYPE_CONFIRM = 2;

    private Context context;
    private int dialogType;
    private String title, content, positiveText, negativeText;
    private PositiveListener positiveListener;
    private NegativeListener negativeListener;
    private int tipImageResId;

    /**
     * Which of these are bound depends on dialogType. titleTv, negativeTv and lineView stay null
     * in the confirm style, and tipIv stays null in the select style.
     */
    private TextView titleTv, contentTv, positiveTv, negativeTv;
    // divider hidden together with the negative button
    private View lineView;
    private ImageView tipIv;

    private PDCommonDialog(Builder builder) {
        super(builder.context, R.style.PD_CommonDialog);
        this.context = builder.context;
        this.dialogType = builder.dialogType;
        this.title = builder.title;
        this.content = builder.content;
        this.positiveText = builder.positiveStr;
        this.negativeText = builder.negativeStr;
        this.positiveListener = builder.positiveListener;
        this.negativeListener = builder.negativeListener;
        this.tipImageResId = builder.tipImageResId;
        // The order matters: initListener and initData dereference the views that initView finds.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        setContentView(R.layout.pd_view_common_dialog);

        if (dialogType == DIALOG_TYPE_SELECT) {
            View selectContainer = findViewById(R.id.pd_view_common_dialog_1_container_ll);
            selectContainer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(selectContainer, View.VISIBLE);
            View confirmContainer = findViewById(R.id.pd_view_common_dialog_2_container_ll);
            confirmContainer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(confirmContainer, View.GONE);
            titleTv = findViewById(R.id.pd_view_common_dialog_1_title_tv);
            contentTv = findViewById(R.id.pd_view_common_dialog_1_content_tv);
            positiveTv = findViewById(R.id.pd_view_common_dialog_1_positive_tv);
            negativeTv = findViewById(R.id.pd_view_common_dialog_1_negative_tv);
            lineView = findViewById(R.id.pd_view_common_dialog_1_line_view);
            // The negative button and its divider are hidden unless both a negative text and a
            // negative listener are set. For example, a text without a listener still gives a
            // one-button dialog.
            if (TextUtils.isEmpty(negativeText) || negativeListener == null) {
                negativeTv.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(negativeTv, View.GONE);
                lineView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(lineView, View.GONE);
            }
        } else if (dialogType == DIALOG_TYPE_CONFIRM) {
            View selectContainer = findViewById(R.id.pd_view_common_dialog_1_container_ll);
            selectContainer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(selectContainer, View.GONE);
            View confirmContainer = findViewById(R.id.pd_view_common_dialog_2_container_ll);
            confirmContainer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(confirmContainer, View.VISIBLE);
            tipIv = findViewById(R.id.pd_view_common_dialog_2_iv);
            contentTv = findViewById(R.id.pd_view_common_dialog_2_content_iv);
            positiveTv = findViewById(R.id.pd_view_common_dialog_2_confirm_tv);
        }
    }

    private void initListener() {
        if (dialogType == DIALOG_TYPE_SELECT) {
            positiveTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    if (null != positiveListener) {
                        positiveListener.onPositiveClick(PDCommonDialog.this);
                    }
                }
            });
            // This listener is set even when negativeTv is GONE. A GONE view receives no clicks,
            // so it never fires in that case.
            negativeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    if (null != negativeListener) {
                        negativeListener.onNegativeClick(PDCommonDialog.this);
                    }
                }
            });
        } else if (dialogType == DIALOG_TYPE_CONFIRM) {
            // The confirm style has only this button, so a negative listener set on the Builder is
            // ignored.
            positiveTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    if (null != positiveListener) {
                        positiveListener.onPositiveClick(PDCommonDialog.this);
                    }
                }
            });

        }
    }

    private void initData() {
        if (dialogType == DIALOG_TYPE_SELECT) {
            titleTv.setText(title);
            contentTv.setText(content);
            positiveTv.setText(positiveText);

            // When the negative text is empty, initView has already hidden the button, so leaving
            // its text unset has no visible effect.
            if (!TextUtils.isEmpty(negativeText)) {
                negativeTv.setText(negativeText);
            }
        } else if (dialogType == DIALOG_TYPE_CONFIRM) {
            // tipImageResId is 0 when setTipImage was never called on the Builder.
            tipIv.setImageResource(tipImageResId);
            contentTv.setText(content);
            positiveTv.setText(positiveText);
        }
    }


    public static class Builder {

        /**
         * The select style is the default when setDialogType is not called.
         */
        private int dialogType = DIALOG_TYPE_SELECT;
        private Context context;
        private String title, content, positiveStr, negativeStr;
        private PositiveListener positiveListener;
        private NegativeListener negativeListener;
        private int tipImageResId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDialogType(int dialogType) {
            this.dialogType = dialogType;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTipImage(int tipImageResId) {
            this.tipImageResId = tipImageResId;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setPositiveText(String positiveStr) {
            this.positiveStr = positiveStr;
            return this;
        }

        public Builder setNegativeText(String negativeStr) {
            this.negativeStr = negativeStr;
            return this;
        }

        public Builder setPositiveListener(PositiveListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeListener(NegativeListener listener) {
            this.negativeListener = listener;
            return this;
        }

        /**
         * Each call creates a new dialog from the Builder's current fields. Setters called after
         * build() do not change dialogs that already exist.
         */
        public PDCommonDialog build() {
            return new PDCommonDialog(this);
        }
    }

    /**
     * Called when the positive button is clicked, in either style.
     */
    public interface PositiveListener {
        void onPositiveClick(PDCommonDialog dialog);
    }

    public interface NegativeListener {
        void onNegativeClick(PDCommonDialog dialog);
    }

}
