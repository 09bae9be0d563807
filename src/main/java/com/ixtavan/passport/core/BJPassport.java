/*
 * Process-wide entry point for sign-in that ties together WeChat authorization, the one-key login
 * SDK, the stored auth state and the event listeners. init must run before getInstance. The
 * constructor enables logging from the builder, creates the EventManager singleton and builds an
 * AuthManager that loads the saved model. It then sets up WeChat and one-key login, each only when
 * its app id is non-empty. WeChat results re-enter through handleWXAuthResult and go to the single
 * WXAuthListener. Login, bind, cancel and token-expiry listeners are kept by EventManager.
 */
package com.ixtavan.passport.core;

import android.app.Application;
import android.text.TextUtils;

import com.ixtavan.passport.core.listener.OnBindListener;
import com.ixtavan.passport.core.listener.OnCancelAccountListener;
import com.ixtavan.passport.core.listener.OnLoginListener;
import com.ixtavan.passport.core.listener.OnTokenExpiredListener;
import com.ixtavan.passport.core.listener.WXAuthListener;
import com.ixtavan.passport.core.utils.PDLog;
import com.ixtavan.passport.core.utils.PDSPUtils;
import com.ixtavan.passport.core.utils.ToastUtils;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Objects;

public class BJPassport {
    private PassportBuilder mPassportBuilder;
    public Application application;

    private IWXAPI mWxApi;
    private WXAuthListener mWXAuthListener;

    /**
     * Set only through init; each call replaces it.
     */
    private static BJPassport INSTANCE;

    private AuthManager mAuthManager;

    public static BJPassport getInstance() {
        // Throws NullPointerException with this message if init has not run.
        Objects.requireNonNull(INSTANCE, "must init first");
        return INSTANCE;
    }

    BJPassport(Application application, PassportBuilder passportBuilder) {
        PDLog.setEnableLog(passportBuilder.isDebug());
        // This runs before anything else so that the listener add and remove methods, which go
        // through EventManager.getInstance, work. Building a second BJPassport replaces the event
        // singleton and drops every registered listener.
        EventManager.init();
        this.application = application;
        this.mPassportBuilder = passportBuilder;
        mAuthManager = new AuthManager(new PDSPUtils(application));

        initWX();
        initOneKeyLogin();
    }

    public static void init(Application application, PassportBuilder builder) {
        INSTANCE = builder.build(application);
    }

    private void initWX() {
        // With no app id, mWxApi stays null, so startWXLogin does nothing and getWXApi returns
        // null.
        if (TextUtils.isEmpty(mPassportBuilder.getWxAppId())) return;

        mWxApi = WXAPIFactory.createWXAPI(application, mPassportBuilder.getWxAppId(), mPassportBuilder.isDebug());
        // The app id is registered with the WeChat client before any request is sent through
        // mWxApi.
        mWxApi.registerApp(mPassportBuilder.getWxAppId());
    }

    /**
     * 启动微信登录授权
     */
    public void startWXLogin(String scope, String state) {
        // Without a WeChat app id there is no API to send through, so nothing is sent.
        if (mWxApi == null) return;
        // If WeChat is not installed, a short toast is shown and no request is sent.
        if (!mWxApi.isWXAppInstalled()) {
            ToastUtils.showShortToast(application, "您的设备还未安装微信");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // A null or empty scope falls back to DEFAULT_SCOPE.
        if (!TextUtils.isEmpty(scope)) {
            req.scope = scope;
        } else {
            req.scope = PDConst.WXConstant.DEFAULT_SCOPE;
        }
        // WeChat echoes the state back unchanged. handleWXAuthResult accepts only
        // PD_WECHAT_STATE_LOGIN, so a login meant to reach the WXAuthListener must pass that
        // value.
        req.state = state;
        mWxApi.sendReq(req);
    }

    /**
     * 闪验初始化
     */
    private void initOneKeyLogin() {
        // Without an app id the SDK is not initialised here, but the one-key methods below still
        // call OneKeyLoginManager directly.
        if (TextUtils.isEmpty(mPassportBuilder.getSyAppId())) return;

        OneKeyLoginManager.getInstance().init(application, mPassportBuilder.getSyAppId(), new InitListener() {
            @Override
            public void getInitStatus(int code, String result) {
                // The init result is only logged and is not reported to callers.
                PDLog.d("code: " + code + ", result: " + result);
            }
        });
    }

    /**
     * 预取号，结果仅输出日志
     */
    public void getOneKeyLoginPhoneInfo() {
        OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
            @Override
            public void getPhoneInfoStatus(int code, String result) {
                // As with init, the pre-fetch outcome reaches only the log.
                PDLog.d("code: " + code + ", result: " + result);
            }
        });
    }

    /**
     * 设置一键登录授权页样式，竖屏和横屏使用同一配置
     *
     * @param shanYanUIConfig
     */
    public void setOneKeyAuthThemeConfig(ShanYanUIConfig shanYanUIConfig) {
        OneKeyLoginManager.getInstance().setAuthThemeConfig(shanYanUIConfig, shanYanUIConfig);
    }

    /**
     * 提供自定义ui按钮方式调起登录页面（此方法）
     *
     * @param isFinish
     * @param openLoginAuthListener
     * @param oneKeyLoginListener
     */
    public void openOneKeyLoginAuth(boolean isFinish, OpenLoginAuthListener openLoginAuthListener, OneKeyLoginListener oneKeyLoginListener) {
        // isFinish and both listeners go straight to the SDK, and its results arrive only through
        // those listeners.
        OneKeyLoginManager.getInstance().openLoginAuth(isFinish, openLoginAuthListener, oneKeyLoginListener);
    }

    /**
     * 关闭授权页面
     */
    public void finishOneKeyAuthActivity() {
        OneKeyLoginManager.getInstance().finishAuthActivity();
    }

    /**
     * 设置点击登录按钮后loading效果
     *
     * @param visibility
     */
    public void setOneKeyLoadingVisibility(boolean visibility) {
        OneKeyLoginManager.getInstance().setLoadingVisibility(visibility);
    }

    public void setWXAuthListener(WXAuthListener wxAuthListener) {
        mWXAuthListener = wxAuthListener;
    }

    /**
     * 微信授权结果回调
     *
     * @param state   仅用于发起者验证消息的有效性，授权请求后微信会将该state原样返回给第三方
     *                {@link com.tencent.mm.opensdk.modelmsg.SendAuth.Resp#state}
     * @return true 事件被消费
     */
    public boolean handleWXAuthResult(boolean isSuccess, String code, String state) {
        // Any other state, including null, returns false so the caller can route the response
        // elsewhere.
        if (!TextUtils.equals(PDConst.WXConstant.PD_WECHAT_STATE_LOGIN, state)) return false;
        if (mWXAuthListener != null) {
            mWXAuthListener.onAuthResult(isSuccess, code, state);
        }
        // Returns true even when no listener is set, so a matching result is consumed and dropped.
        return true;
    }

    public void addOnLoginListener(OnLoginListener onLoginListener) {
        // The add and remove methods below only forward to EventManager, which skips duplicates on
        // add and ignores null on remove.
        EventManager.getInstance().addOnLoginListener(onLoginListener);
    }

    public void removeOnLoginListener(OnLoginListener onLoginListener) {
        EventManager.getInstance().removeOnLoginListener(onLoginListener);
    }

    public void addOnBindListener(OnBindListener onBindListener) {
        EventManager.getInstance().addOnBindListener(onBindListener);
    }

    public void removeOnBindListener(OnBindListener onBindListener) {
        EventManager.getInstance().removeOnBindListener(onBindListener);
    }

    public void addOnCancelAccountListener(OnCancelAccountListener onCancelAccountListener) {
        EventManager.getInstance().addOnCancelAccountListener(onCancelAccountListener);
    }

    public void removeOnCancelAccountListener(OnCancelAccountListener onCancelAccountListener) {
        EventManager.getInstance().removeOnCancelAccountListener(onCancelAccountListener);
    }

    public void addOnTokenExpiredListener(OnTokenExpiredListener onTokenExpiredListener) {
        EventManager.getInstance().addOnTokenExpiredListener(onTokenExpiredListener);
    }

    public void removeOnTokenExpiredListener(OnTokenExpiredListener onTokenExpiredListener) {
        EventManager.getInstance().removeOnTokenExpiredListener(onTokenExpiredListener);
    }

    /**
     * 是否已登录
     *
     * @return true 已登录
     */
    public boolean isLogin() {
        // True only when a token with a non-empty access token is held. Expiry is not checked.
        return mAuthManager.isLogin();
    }

    /**
     * 登出
     */
    public void logout() {
        // Clears the stored auth data only. No event is posted to listeners.
        mAuthManager.logout();
    }

    public IWXAPI getWXApi() {
        // Null when no WeChat app id was configured.
        return mWxApi;
    }

    public AuthManager getAuthManager() {
        return mAuthManager;
    }

    public PassportBuilder getPassportBuilder() {
        return mPassportBuilder;
    }
}
