/*
 * Inflates pd_view_third_party_login into this LinearLayout. Tapping its WX icon starts the WX
 * login through BJPassport. All three constructors lead to initView, so the click handler is set
 * whether the view is created in code or from XML.
 */
package com.ixtavan.passport.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixtavan.passport.core.BJPassport;
import com.ixtavan.passport.core.PDConst;
import com.valdenix.ai.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class PDThirdPartyLoginView extends LinearLayout {

    private ImageView wxLoginIv;

    public PDThirdPartyLoginView(Context context) {
        this(context, null);
    }

    public PDThirdPartyLoginView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PDThirdPartyLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.pd_view_third_party_login, this);
        wxLoginIv = findViewById(R.id.pd_view_third_party_login_wx_iv);
        // The view keeps nothing from the login. It only starts it, passing null as the first
        // argument.
        wxLoginIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // VdsAgent.onClick reports the click to the GrowingIO SDK before the login call.
                VdsAgent.onClick(this, view);
                // Every instance passes the same fixed state as the second argument. Any code
                // comparing this value against a WeChat result has to use the same constant.
                BJPassport.getInstance().startWXLogin(null, PDConst.WXConstant.PD_WECHAT_STATE_LOGIN);
            }
        });
    }

}
