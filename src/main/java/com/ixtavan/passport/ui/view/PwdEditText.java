/*
 * Adds no behaviour to AppCompatEditText; each constructor forwards to the matching super
 * constructor.
 */
package com.ixtavan.passport.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 密码输入框
 */
public class PwdEditText extends AppCompatEditText {

    public PwdEditText(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this two-argument form.
     */
    public PwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PwdEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
