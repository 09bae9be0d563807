// Stand-in for the ShanYan one-key login SDK (not served here): the look of the auth page, kept as set.
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShanYanUIConfig {
    final Map<String, Object> values;
    final List<Object[]> customViews;

    ShanYanUIConfig(Builder builder) {
        values = new HashMap<>(builder.values);
        customViews = new ArrayList<>(builder.customViews);
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();
        private final List<Object[]> customViews = new ArrayList<>();

        /**
         * Every setter only records its value under a key in this map, unlike the SDK builder,
         * whose settings shape the auth page it draws.
         */
        private Builder put(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public Builder setAuthBGImgPath(Drawable d) { return put("authBGImgPath", d); }
        public Builder setStatusBarHidden(boolean b) { return put("statusBarHidden", b); }
        public Builder setFullScreen(boolean b) { return put("fullScreen", b); }
        public Builder setNavColor(int c) { return put("navColor", c); }
        public Builder setNavText(String s) { return put("navText", s); }
        public Builder setNavReturnBtnOffsetX(int dp) { return put("navReturnBtnOffsetX", dp); }
        public Builder setNavReturnImgPath(Drawable d) { return put("navReturnImgPath", d); }
        public Builder setNavReturnBtnWidth(int dp) { return put("navReturnBtnWidth", dp); }
        public Builder setNavReturnBtnHeight(int dp) { return put("navReturnBtnHeight", dp); }
        public Builder setLogoImgPath(Drawable d) { return put("logoImgPath", d); }
        public Builder setLogoWidth(int dp) { return put("logoWidth", dp); }
        public Builder setLogoHeight(int dp) { return put("logoHeight", dp); }
        public Builder setLogoOffsetY(int dp) { return put("logoOffsetY", dp); }
        public Builder setLogoHidden(boolean b) { return put("logoHidden", b); }
        public Builder setDialogDimAmount(float f) { return put("dialogDimAmount", f); }
        public Builder setNumberColor(int c) { return put("numberColor", c); }
        public Builder setNumFieldOffsetY(int dp) { return put("numFieldOffsetY", dp); }
        public Builder setNumberSize(int sp) { return put("numberSize", sp); }
        public Builder setNumberBold(boolean b) { return put("numberBold", b); }
        public Builder setLogBtnText(String s) { return put("logBtnText", s); }
        public Builder setLogBtnTextColor(int c) { return put("logBtnTextColor", c); }
        public Builder setLogBtnImgPath(Drawable d) { return put("logBtnImgPath", d); }
        public Builder setLogBtnTextSize(int sp) { return put("logBtnTextSize", sp); }
        public Builder setLogBtnHeight(int dp) { return put("logBtnHeight", dp); }
        public Builder setLogBtnWidth(int dp) { return put("logBtnWidth", dp); }
        public Builder setLogBtnOffsetY(int dp) { return put("logBtnOffsetY", dp); }
        public Builder setAppPrivacyOne(String name, String url) { return put("appPrivacyOne", new String[]{name, url}); }
        public Builder setAppPrivacyTwo(String name, String url) { return put("appPrivacyTwo", new String[]{name, url}); }
        public Builder setPrivacyTextSize(int sp) { return put("privacyTextSize", sp); }
        public Builder setAppPrivacyColor(int base, int link) { return put("appPrivacyColor", new int[]{base, link}); }
        public Builder setPrivacyOffsetBottomY(int dp) { return put("privacyOffsetBottomY", dp); }
        public Builder setPrivacyOffsetGravityLeft(boolean b) { return put("privacyOffsetGravityLeft", b); }
        public Builder setCheckBoxHidden(boolean b) { return put("checkBoxHidden", b); }
        public Builder setPrivacyText(String s1, String s2, String s3, String s4, String s5) {
            return put("privacyText", Arrays.asList(s1, s2, s3, s4, s5));
        }
        public Builder setSloganHidden(boolean b) { return put("sloganHidden", b); }
        public Builder setSloganTextColor(int c) { return put("sloganTextColor", c); }
        public Builder setSloganTextSize(int sp) { return put("sloganTextSize", sp); }
        public Builder setSloganOffsetY(int dp) { return put("sloganOffsetY", dp); }
        public Builder setShanYanSloganHidden(boolean b) { return put("shanYanSloganHidden", b); }
        public Builder setLoadingView(View v) { return put("loadingView", v); }

        /**
         * The listener is only stored along with the view; the SDK calls it when that view on its
         * auth page is tapped.
         */
        public Builder addCustomView(View view, boolean finishAuthPage, boolean landscape, ShanYanCustomInterface listener) {
            customViews.add(new Object[]{view, finishAuthPage, landscape, listener});
            return this;
        }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig(this);
        }
    }
}
