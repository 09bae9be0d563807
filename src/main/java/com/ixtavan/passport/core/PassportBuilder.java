/*
 * Collects configuration for BJPassport through chained setters and exposes it again through plain
 * getters. Each setter stores one value and returns the same builder. build is visible only within
 * the package. It first points BackEndEnv at the host for the chosen environment, then hands the
 * builder itself to the BJPassport constructor, so the getters are how the configured values are
 * read afterwards. Unset fields start as null, except the environment (production), forced phone
 * binding (on) and the three agreement titles.
 */
package com.ixtavan.passport.core;

import android.app.Application;

import com.ixtavan.passport.core.api.BackEndEnv;

public class PassportBuilder {

    /**
     * Defaults to production. BackEndEnv.init sends TYPE_TEST and TYPE_BETA to their own hosts and
     * every other value to the production host.
     */
    private PDConst.EnvironmentType type = PDConst.EnvironmentType.TYPE_PROD;
    private String clientId;
    private String deviceId;
    private String wxAppId;
    private String syAppId;
    private boolean isDebug;
    /**
     * On by default, so phone binding stays forced unless setForceBind(false) is called.
     */
    private boolean isForceBind = true;
    /**
     * Each title below starts with a default, while its matching URL field stays null until its
     * setter is called.
     */
    private String userAgreementTitle = "《用户协议》";
    private String userAgreementUrl;
    private String privacyPolicyTitle = "《隐私政策》";
    private String privacyPolicyUrl;
    private String cancelAccountTitle = "《示例集团账户注销须知》";
    private String cancelAccountUrl;

    public PassportBuilder() {
    }

    /**
     * 初始化设置{@link BJPassport} 的client id。
     *
     * @param clientId client id
     * @return Builder
     */
    public PassportBuilder clientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    /**
     * 初始化设置{@link BJPassport} 的device id。
     *
     * @param deviceId device id
     * @return Builder
     */
    public PassportBuilder deviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public PassportBuilder envType(PDConst.EnvironmentType type) {
        this.type = type;
        return this;
    }

    public PassportBuilder isDebug(boolean isDebug) {
        this.isDebug = isDebug;
        return this;
    }

    /**
     * 初始化设置微信AppID，微信登录功能需要使用
     *
     * @param appId 微信AppId
     * @return Builder
     */
    public PassportBuilder wxAppId(String appId) {
        wxAppId = appId;
        return this;
    }

    /**
     * 初始化设置闪验的AppID，闪验功能需要使用
     *
     * @param appId 闪验AppId
     * @return Builder
     */
    public PassportBuilder syAppId(String appId) {
        syAppId = appId;
        return this;
    }


    /**
     * 强制绑定手机号。默认开启绑定。
     */
    public PassportBuilder setForceBind(boolean isForceBind) {
        this.isForceBind = isForceBind;
        return this;
    }

    /**
     * 设置用户协议的title
     * 默认值为《用户协议》
     */
    public PassportBuilder setUserAgreementTitle(String title) {
        userAgreementTitle = title;
        return this;
    }

    /**
     * 设置用户协议的URL
     */
    public PassportBuilder setUserAgreementUrl(String url) {
        userAgreementUrl = url;
        return this;
    }

    /**
     * 设置隐私政策的title
     * 默认为《隐私政策》
     */
    public PassportBuilder setPrivacyPolicyTitle(String title) {
        privacyPolicyTitle = title;
        return this;
    }

    /**
     * 设置隐私政策的URL
     */
    public PassportBuilder setPrivacyPolicyUrl(String url) {
        privacyPolicyUrl = url;
        return this;
    }

    /**
     * 设置注销账户提示的title
     */
    public PassportBuilder setCancelAccountTitle(String title) {
        cancelAccountTitle = title;
        return this;
    }

    /**
     * 设置注销账户提示的URL
     */
    public PassportBuilder setCancelAccountUrl(String url) {
        cancelAccountUrl = url;
        return this;
    }

    /**
     * Order matters: BackEndEnv.init must set the shared static host before BJPassport is created,
     * since every BackEndEnv URL getter prepends that host. The host is static, so each call to
     * build replaces the host chosen by any earlier build.
     */
    BJPassport build(Application app) {
        BackEndEnv.init(type);
        return new BJPassport(app, this);
    }

    public String getClientId() {
        return clientId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public String getSyAppId() {
        return syAppId;
    }

    /**
     * Returns the environment set by envType, or TYPE_PROD if envType was never called.
     */
    public PDConst.EnvironmentType getType() {
        return type;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isForceBind() {
        return isForceBind;
    }

    public String getUserAgreementTitle() {
        return userAgreementTitle;
    }

    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }

    public String getPrivacyPolicyTitle() {
        return privacyPolicyTitle;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getCancelAccountTitle() {
        return cancelAccountTitle;
    }

    public String getCancelAccountUrl() {
        return cancelAccountUrl;
    }
}
