/*
 * Builds absolute URLs for the passport backend by joining one host, chosen by init, with a fixed
 * path per endpoint. The host lives in a single static field shared by the whole process, so every
 * getter reflects the most recent init call. init has to run before any getter is used, and
 * PassportBuilder.build does this before creating BJPassport.
 */
package com.ixtavan.passport.core.api;

import com.ixtavan.passport.core.PDConst;

public class BackEndEnv {


    private static final String HOST_TEST = "http://test-passport.example";
    private static final String HOST_PROD = "https://passport.example";
    private static final String HOST_BETA = "";

    //*** 登录注册接口
    // 闪验登录
    private static final String SHAN_YAN_LOGIN_URL = "/oauth-cgi/v1/sim/shanyan/login";
    // 验证码登录
    private static final String SMS_LOGIN_URL = "/oauth-cgi/v1/sms/login";
    // 发送验证码
    private static final String SMS_SEND_URL = "/oauth-cgi/v1/sms/send_only";
    // 获取验证码(重置密码)
    private static final String GET_SMS_CODE_FOR_RESET_PWD_URL = "/oauth-cgi/v1/sms/register/send";
    // 获取国家码
    private static final String COUNTRY_CODE_URL = "/oauth/v1/country_codes";

    // 用户名和密码登录
    private static final String USERNAME_AND_PWD_LOGIN_URL = "/oauth-cgi/v1/username/login";
    // 微信登录
    private static final String WX_LOGIN_URL = "/oauth-cgi/v1/wechat/authorize";
    // 转换code码到token
    private static final String CONVERSION_CODE_TO_TOKEN_URL = "/oauth-cgi/v1/access_token";
    // 获取用户绑定信息
    private static final String ACCOUNT_GET_BIND_INFO_URL = "/oauth-cgi/v1/account/get_bind_info";
    // 获取用户信息
    private static final String GET_USER_INFO_URL = "/oauth-cgi/v1/user/get_info";
    // 验证短信验证码
    private static final String SMS_CODE_VALIDATE_URL = "/oauth-cgi/v1/sms/validate_once";
    // 修改密码
    private static final String MODIFY_PWD_URL = "/oauth-cgi/v1/user/password/modify";
    // 重置密码
    private static final String RESET_PWD_URL = "/oauth-cgi/v1/user/password/reset";
    // 绑定手机
    private static final String ACCOUNT_BIND_MOBILE_URL = "/oauth-cgi/v1/account/mobile/bind";
    // 更换手机号
    private static final String ACCOUNT_BIND_MOBILE_CHANGE_URL = "/oauth-cgi/v1/account/mobile/change";
    // 微信绑定
    private static final String ACCOUNT_BIND_THIRD_URL = "/oauth-cgi/v1/account/third/bind";
    // 微信解绑
    private static final String ACCOUNT_UNBIND_THIRD_URL = "/oauth-cgi/v1/account/third/unbind";
    // 退出登录
    private static final String USER_LOGOUT_URL = "/oauth-cgi/v1/user/logout";
    // 注销账户
    private static final String CANCEL_ACCOUNT_URL = "/oauth-cgi/v1/account/cancel";

    /**
     * Unset until init runs; each init call overwrites it for all callers.
     */
    private static String HOST;

    public static void init(PDConst.EnvironmentType type) {
        // Expects a non-null type, since switching on a null enum throws NullPointerException.
        // TYPE_TEST and TYPE_BETA map to their own hosts, while TYPE_PROD and any other type fall
        // to the production host.
        switch (type) {
            case TYPE_TEST:
                HOST = HOST_TEST;
                break;
            case TYPE_BETA:
                HOST = HOST_BETA;
                break;
            default:
                HOST = HOST_PROD;
                break;
        }
    }

    /**
     * Each getter concatenates at call time, so after init(TYPE_PROD) this returns the production
     * host followed by the shanyan login path.
     */
    public static String getShanYanLoginUrl() {
        return HOST + SHAN_YAN_LOGIN_URL;
    }

    public static String getSMSLoginUrl() {
        return HOST + SMS_LOGIN_URL;
    }

    public static String getSMSSendUrl() {
        return HOST + SMS_SEND_URL;
    }

    /**
     * The SMS-code endpoint for password reset uses the register/send path, not the send_only path
     * that getSMSSendUrl returns.
     */
    public static String getGetSMSCodeForResetPwd() {
        return HOST + GET_SMS_CODE_FOR_RESET_PWD_URL;
    }

    public static String getUsernameAndPwdLoginUrl() {
        return HOST + USERNAME_AND_PWD_LOGIN_URL;
    }

    public static String getWxLoginUrl() {
        return HOST + WX_LOGIN_URL;
    }

    /**
     * Endpoint for exchanging an authorisation code for a token.
     */
    public static String getConversionCodeToTokenUrl() {
        return HOST + CONVERSION_CODE_TO_TOKEN_URL;
    }

    public static String getResetPwdUrl() {
        return HOST + RESET_PWD_URL;
    }

    public static String getModifyPwdUrl() {
        return HOST + MODIFY_PWD_URL;
    }

    public static String getAccountBindMobileUrl() {
        return HOST + ACCOUNT_BIND_MOBILE_URL;
    }

    public static String getAccountBindThirdUrl() {
        return HOST + ACCOUNT_BIND_THIRD_URL;
    }

    public static String getAccountGetBindInfoUrl() {
        return HOST + ACCOUNT_GET_BIND_INFO_URL;
    }

    public static String getUserInfoUrl() {
        return HOST + GET_USER_INFO_URL;
    }

    /**
     * Checks an SMS code once, through a path separate from SMS login.
     */
    public static String getSmsCodeValidateUrl() {
        return HOST + SMS_CODE_VALIDATE_URL;
    }

    public static String getAccountBindMobileChangeUrl() {
        return HOST + ACCOUNT_BIND_MOBILE_CHANGE_URL;
    }

    public static String getAccountUnbindThirdUrl() {
        return HOST + ACCOUNT_UNBIND_THIRD_URL;
    }

    public static String getUserLogoutUrl() {
        return HOST + USER_LOGOUT_URL;
    }

    /**
     * Account cancellation path, distinct from getUserLogoutUrl, which only ends the session.
     */
    public static String getCancelAccountUrl() {
        return HOST + CANCEL_ACCOUNT_URL;
    }

    /**
     * The country-code path sits under /oauth rather than /oauth-cgi, unlike every other endpoint
     * here.
     */
    public static String getCountryCodeUrl() {
        return HOST + COUNTRY_CODE_URL;
    }
}
