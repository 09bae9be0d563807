/*
 * Measures the screen and builds the page configuration for the ShanYan one-key login. dpToPx and
 * getScreenWidth convert between dp and pixels. getCJSConfig uses them to size the login button
 * and place its custom views. It reads the agreement titles and URLs and the WX app id from the
 * BJPassport builder. It then attaches a loading view, a text link that opens PDLoginActivity, and
 * a third-party login row that is added only when a WX app id is set.
 */
package com.ixtavan.passport.ui.utils;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixtavan.passport.core.BJPassport;
import com.ixtavan.passport.ui.activity.PDLoginActivity;
import com.ixtavan.passport.ui.view.PDThirdPartyLoginView;
import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.valdenix.ai.R;

public class PDUIUtils {


    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 13 dp at density
        // 2.75 is 35.75 + 0.5 = 36.25, which gives 36.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 获取屏幕宽度（取屏幕较短的一边）
     * @param asDp 是否将结果转为dp值
     */
    public static int getScreenWidth(Context context, boolean asDp) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        // Takes the shorter side so the result is the same in portrait and landscape. A size of
        // 1080 by 2340 gives 1080.
        int width = point.x > point.y ? point.y : point.x;

        if (!asDp) {
            return width;
        }

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Divides by density and truncates. 1080 px at density 2.75 is 392.7, which is returned as
        // 392 dp.
        return (int) (width / dm.density);
    }


    /**
     * 添加自定义控件并实现对闪验组件点击事件的监听
     *
     * @param context
     */
    public static ShanYanUIConfig getCJSConfig(Context context) {
        Drawable btnDrawable = context.getResources().getDrawable(R.drawable.pd_selector_login_btn);
        Drawable bgDrawable = context.getResources().getDrawable(R.color.pd_ui_sdk_white);
        Drawable backIconDrawable = context.getResources().getDrawable(R.drawable.pd_back_icon);
        Drawable logoDrawable = context.getResources().getDrawable(R.drawable.pd_app_logo);

        TextView otherLoginView = getOtherLoginView(context);

        // Sizes and offsets in this chain are in dp, as the inline notes say. The login button
        // width is the short screen side in dp minus 44, so 392 dp gives 348 dp. The brackets 《
        // and 》 are stripped from both agreement titles before they are passed in. setPrivacyText
        // supplies the connecting words placed around the two agreements. Both custom views are
        // built before build() is called.
        ShanYanUIConfig.Builder builder = new ShanYanUIConfig.Builder()
                //授权页背景图
                .setAuthBGImgPath(bgDrawable)
                .setStatusBarHidden(false)
                .setFullScreen(false)
                //导航栏背景颜色
                .setNavColor(ContextCompat.getColor(context, R.color.pd_ui_sdk_white))
                //导航栏标题文字
                .setNavText("")
                //导航栏返回按钮偏移相对于屏幕左侧的X位置，单位:dp
                .setNavReturnBtnOffsetX(13)
                //导航栏返回按钮图标
                .setNavReturnImgPath(backIconDrawable)
                //导航栏返回按钮宽度 ，单位:dp
                .setNavReturnBtnWidth(11)
                //导航栏返回按钮高度，单位:dp
                .setNavReturnBtnHeight(21)

                //logo 图片
                .setLogoImgPath(logoDrawable)
                //logo 宽，单位：dp
                .setLogoWidth(58)
                //logo 高，单位：dp
                .setLogoHeight(58)
                //logo位于导航栏下方的y偏移，单位：dp
                .setLogoOffsetY(25)
                //logo控件是否隐藏
                .setLogoHidden(false)
                .setDialogDimAmount(0)

                //设置号码栏字体颜色
                .setNumberColor(ContextCompat.getColor(context, R.color.pd_ui_sdk_333333))
                //号码栏相对于导航栏下边缘偏移原始y坐标的偏移量，单位dp
                .setNumFieldOffsetY(128)
                //设置号码栏字体大小
                .setNumberSize(26)
                //设置号码栏字体是否加粗,true:加粗，false:不加粗
                .setNumberBold(true)

                //设置登录按钮文字
                .setLogBtnText(context.getString(R.string.pd_ui_sdk_one_key_login))
                //设置登录按钮文字颜色
                .setLogBtnTextColor(ContextCompat.getColor(context, R.color.pd_ui_sdk_white))
                //自定义登录按钮图片
                .setLogBtnImgPath(btnDrawable)
                // 登录按钮文字大小
                .setLogBtnTextSize(16)
                // 登录按钮高度
                .setLogBtnHeight(44)
                // 登录按钮宽度
                .setLogBtnWidth(getScreenWidth(context, true) - 44)
                // 登录按钮相对于导航栏下边缘的偏移，单位dp
                .setLogBtnOffsetY(243)

                // 设置隐私条款协议一文字及协议链接
                .setAppPrivacyOne(BJPassport.getInstance().getPassportBuilder().getUserAgreementTitle().replace("《", "").replace("》", ""),
                        BJPassport.getInstance().getPassportBuilder().getUserAgreementUrl())
                // 设置隐私条款协议二文字及协议链接
                .setAppPrivacyTwo(BJPassport.getInstance().getPassportBuilder().getPrivacyPolicyTitle().replace("《", "").replace("》", ""),
                        BJPassport.getInstance().getPassportBuilder().getPrivacyPolicyUrl())
                // 隐私条款文字大小
                .setPrivacyTextSize(12)
                // 设置隐私条款文字及协议字体颜色
                .setAppPrivacyColor(ContextCompat.getColor(context, R.color.pd_ui_sdk_999999),
                        ContextCompat.getColor(context, R.color.pd_ui_sdk_F26060))
                //隐私条款距底部偏移（单位dp）
                .setPrivacyOffsetBottomY(30)
                .setPrivacyOffsetGravityLeft(true)
                // 隐藏复选按钮
                .setCheckBoxHidden(true)

                .setPrivacyText("同意", "、", "、", "、", "并授权示例公司获得本机号码")

                // 号码下边标语是否隐藏
                .setSloganHidden(false)
                // 号码下标语字体颜色
                .setSloganTextColor(ContextCompat.getColor(context, R.color.pd_ui_sdk_666666))
                // 号码下标语字体大小
                .setSloganTextSize(13)
                //Slogan 字体相对于导航栏下边缘偏移原始y坐标的偏移量，单位dp
                .setSloganOffsetY(168)
                // 隐藏闪验提供slogen
                .setShanYanSloganHidden(true)

                .setLoadingView(getLoadingView(context))

                .addCustomView(otherLoginView, true, false, new ShanYanCustomInterface() {
                    @Override
                    public void onClick(Context context, View view) {
                        // The context passed in is the one the SDK hands to this callback. Tapping
                        // the text opens PDLoginActivity.
                        PDLoginActivity.start(context);
                    }
                });

        // The third-party row is added with a null callback because PDThirdPartyLoginView handles
        // its own click. It is skipped entirely when no WX app id is configured.
        if (!TextUtils.isEmpty(BJPassport.getInstance().getPassportBuilder().getWxAppId())) {
            builder.addCustomView(getThirdPartyLoginView(context), false, false, null);
        }

        return builder.build();
    }

    /**
     * Inflates the same pd_view_loading layout that DialogUtils uses. The RelativeLayout params
     * center it when its parent is a RelativeLayout.
     */
    private static View getLoadingView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.pd_view_loading, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.setLayoutParams(layoutParams);
        return view;
    }

    private static TextView getOtherLoginView(Context context) {
        // 自定义布局
        TextView otherLoginTv = new TextView(context);
        otherLoginTv.setText(context.getText(R.string.pd_ui_sdk_login_with_other_phone));
        otherLoginTv.setTextColor(ContextCompat.getColor(context, R.color.pd_ui_sdk_666666));
        otherLoginTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The top margin is 307 dp. At density 2.75 this becomes 844 px, since 844.25 + 0.5 is
        // truncated.
        relativeParams.setMargins(0, dpToPx(context, 307), 0, 0);
        relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        otherLoginTv.setLayoutParams(relativeParams);
        return otherLoginTv;
    }

    private static PDThirdPartyLoginView getThirdPartyLoginView(Context context) {
        PDThirdPartyLoginView thirdPartyLoginView = new PDThirdPartyLoginView(context);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The row is anchored to the parent's bottom edge and lifted 94 dp above it by the bottom
        // margin.
        relativeParams.setMargins(0, 0, 0, dpToPx(context, 94));
        relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        thirdPartyLoginView.setLayoutParams(relativeParams);
        return thirdPartyLoginView;
    }
}
