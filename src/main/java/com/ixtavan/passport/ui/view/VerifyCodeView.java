/*
 * A get-code button. When it is enabled and tapped, it calls the listener and counts down 60
 * seconds, showing the remaining time and staying disabled until the countdown ends. A Timer
 * thread decrements seconds once per second and posts a message. A Handler on the main looper
 * updates the text and, at zero, restores the button. Callers drive the enable state through
 * checkVerifyCodeBtnState, and release stops the timer and drops pending messages.
 */
package com.ixtavan.passport.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valdenix.ai.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.Timer;
import java.util.TimerTask;

public class VerifyCodeView extends FrameLayout {

    private final int COUNT_DOWN_MSG = 1;
    private final int COUNT_DOWN_TIME = 60;
    /**
     * Runs from 60 down to 0 and is reset to 60 when the countdown ends.
     */
    private int seconds = COUNT_DOWN_TIME;
    private boolean isCountDown;
    private Timer mTimer;
    private Context mContext;
    private TextView verifyCodeTv;
    /**
     * The last enable state passed in from outside. It is kept so the button can re-enable itself
     * after the countdown.
     */
    private boolean mOutSideEnable;
    private VerifyCodeView.GetCodeListener mGetCodeListener;

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (COUNT_DOWN_MSG == msg.what) {
                // The first message shows 60, and each tick after that shows one less. About 60
                // seconds after the tap, seconds reaches 0. The timer is then cancelled and the
                // button state is re-checked with the stored outside flag.
                if (0 == seconds) {
                    mTimer.cancel();
                    isCountDown = false;
                    seconds = COUNT_DOWN_TIME;
                    verifyCodeTv.setText(mContext.getString(R.string.pd_ui_sdk_get_verification_code));
                    checkVerifyCodeBtnState(mOutSideEnable);
                } else {
                    final String format = mContext.getString(R.string.pd_ui_sdk_get_verification_code_again);
                    verifyCodeTv.setText(String.format(format, String.valueOf(seconds)));
                }
            }

        }
    };

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.pd_view_verify_code, this);
        verifyCodeTv = findViewById(R.id.pd_view_verify_code_tv);
        checkVerifyCodeBtnState(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // isCountDown is set before checkVerifyCodeBtnState, so the button stays disabled
                // for the whole countdown whatever mOutSideEnable is. A tap during a countdown
                // does nothing.
                if (!isCountDown) {
                    isCountDown = true;
                    startCountDown();
                    checkVerifyCodeBtnState(mOutSideEnable);
                    if (null != mGetCodeListener) {
                        mGetCodeListener.onGetCode();
                    }
                }
            }
        });
    }

    private void startCountDown() {
        // The immediate message shows the full 60 at once. The timer's first tick follows one
        // second later.
        mHandler.sendEmptyMessage(COUNT_DOWN_MSG);
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                seconds--;
                mHandler.sendEmptyMessage(COUNT_DOWN_MSG);
            }
        }, 1000, 1000);
    }

    public void checkVerifyCodeBtnState(boolean enable) {
        mOutSideEnable = enable;
        // The button is enabled only when no countdown is running and the outside flag is true.
        // Each state sets its own text color.
        if (isCountDown || !enable) {
            setEnabled(false);
            verifyCodeTv.setTextColor(ContextCompat.getColor(mContext, R.color.color_4DFF4614));
        } else {
            setEnabled(true);
            verifyCodeTv.setTextColor(ContextCompat.getColor(mContext, R.color.color_FF4614));
        }
    }

    public void release() {
        if (null != mTimer) {
            mTimer.cancel();
        }
        // Passing null removes every pending message, so no text update runs after release.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void setGetCodeListener(VerifyCodeView.GetCodeListener getCodeListener) {
        mGetCodeListener = getCodeListener;
    }

    public interface GetCodeListener {
        void onGetCode();
    }
}
