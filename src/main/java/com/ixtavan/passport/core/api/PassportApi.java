/*
 * Builds form parameter maps for a passport backend's SMS, login, password, account-binding,
 * logout and account-cancel endpoints and sends them through one shared ApiUtils instance. Login
 * follows a two-step PKCE flow: combineParamAndRequestToken sends a code_challenge made from a
 * fresh code_verifier, and on success conversionCodeToToken trades the returned code and that same
 * verifier for a token kept in BJPassport's auth manager. Calls on the signed-in account read the
 * access token from the auth manager when they are made, so they depend on an earlier login. Calls
 * that bind or change account details go through modifyAccountAndSaveToken, which replaces the
 * stored AuthModel before the caller hears of success.
 */
package com.ixtavan.passport.core.api;

import android.text.TextUtils;

import com.ixtavan.passport.core.BJPassport;
import com.ixtavan.passport.core.PDConst;
import com.ixtavan.passport.core.executor.MainThreadExecutor;
import com.ixtavan.passport.core.model.AuthModel;
import com.ixtavan.passport.core.model.BindInfoModel;
import com.ixtavan.passport.core.model.BindInfoResponse;
import com.ixtavan.passport.core.model.BindMobileResponse;
import com.ixtavan.passport.core.model.CancelAccountResponse;
import com.ixtavan.passport.core.model.CancelAccountResult;
import com.ixtavan.passport.core.model.CountryCodeModel;
import com.ixtavan.passport.core.model.CountryCodeResponse;
import com.ixtavan.passport.core.model.LoginCode;
import com.ixtavan.passport.core.model.LoginCodeResponse;
import com.ixtavan.passport.core.model.LoginTokenResponse;
import com.ixtavan.passport.core.model.UnbindThirdResponse;
import com.ixtavan.passport.core.model.UnbindThirdResult;
import com.ixtavan.passport.core.model.UserInfo;
import com.ixtavan.passport.core.model.UserInfoResponse;
import com.ixtavan.passport.core.model.ValidateSMSResponse;
import com.ixtavan.passport.core.model.ValidateSMSResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PassportApi {
    /**
     * Created when PassportApi is constructed, so BJPassport and its passport builder must already
     * be set up by then; the debug flag is read once here and later changes to it do not reach
     * this instance. Callbacks of every request go through the MainThreadExecutor passed in here.
     */
    private ApiUtils apiUtils = new ApiUtils(BJPassport.getInstance().getPassportBuilder().isDebug(), new MainThreadExecutor());

    /**
     * 发送短信，不做其他额外操作
     *
     * @param mobile   手机号
     * @param response 回调
     */
    public void getSMSVerifyCodeOnly(String mobile, IHttpResponseNoData response) {
        // Length 0 and isVoice false make createSMSCodeRequestParams leave out both the "length"
        // and "is_voice" keys.
        getSMSVerifyCodeOnly(mobile, 0, false, response);
    }

    /**
     * 发送短信，不做其他额外操作
     *
     * @param mobile   手机号
     * @param length   短信验证码长度
     * @param isVoice  验证码形式，true为语音验证码，false为文字验证码
     * @param response 回调
     */
    public void getSMSVerifyCodeOnly(String mobile, int length, boolean isVoice, IHttpResponseNoData response) {
        Map<String, String> params = createSMSCodeRequestParams(mobile, length, isVoice);
        // The no-data callback only reports success or an ApiException, since this request has no
        // response body to parse.
        apiUtils.doPost(BackEndEnv.getSMSSendUrl(), null, params, response);
    }

    /**
     * 获取用于重置密码的短信
     *
     * @param mobile   手机号
     * @param response 回调
     */
    public void getSMSCodeForResetPwd(String mobile, IHttpResponseNoData response) {
        getSMSCodeForResetPwd(mobile, 0, false, response);
    }

    /**
     * 获取用于重置密码的短信
     *
     * @param mobile   手机号
     * @param length   短信验证码长度
     * @param isVoice  验证码形式，true为语音验证码，false为文字验证码
     * @param response 回调
     */
    public void getSMSCodeForResetPwd(String mobile, int length, boolean isVoice, IHttpResponseNoData response) {
        Map<String, String> params = createSMSCodeRequestParams(mobile, length, isVoice);
        // Builds the same parameters as getSMSVerifyCodeOnly; only the target URL differs.
        apiUtils.doPost(BackEndEnv.getGetSMSCodeForResetPwd(), null, params, response);
    }

    /**
     * 创建输入短信验证码的params
     *
     * @param mobile  手机号
     * @param length  短信验证码长度
     * @param isVoice 验证码形式，true为语音验证码，false为文字验证码
     * @return 请求参数
     */
    private Map<String, String> createSMSCodeRequestParams(String mobile, int length, boolean isVoice) {
        Map<String, String> map = new HashMap<>();
        map.put("app_id", BJPassport.getInstance().getPassportBuilder().getClientId());
        map.put("mobile", mobile);
        // Zero means "not specified" and the key is left out; any other value is sent as text, for
        // example 6 becomes "length"="6", and negative values are not filtered.
        if (length != 0) {
            map.put("length", String.valueOf(length));
        }
        // The flag is sent only as "1" when true; false leaves the key out instead of sending "0".
        if (isVoice) {
            map.put("is_voice", "1");
        }
        String deviceId = BJPassport.getInstance().getPassportBuilder().getDeviceId();
        // TextUtils.isEmpty is true for both null and "", so a missing device id leaves the key
        // out.
        if (!TextUtils.isEmpty(deviceId)) {
            map.put("device_id", deviceId);
        }
        return map;
    }

    /**
     * 将code转换为token
     *
     * @param code     服务端请求获取的code
     * @param response 回调
     */
    public void conversionCodeToToken(String code, String codeVerifier, final IHttpResponse<AuthModel> response) {
        // Public as well as used by the login flow: codeVerifier must be the verifier whose
        // challenge was sent when the code was requested, or the exchange cannot match.
        Map<String, String> map = new HashMap<>();
        map.put("app_id", BJPassport.getInstance().getPassportBuilder().getClientId());
        map.put("code", code);
        map.put("code_verifier", codeVerifier);
        map.put("grant_type", "authorization_code");
        // The response is parsed as LoginTokenResponse into an AuthModel.Token, but the caller is
        // handed the auth manager's whole AuthModel, not the bare token.
        apiUtils.doPost(BackEndEnv.getConversionCodeToTokenUrl(), null, map, LoginTokenResponse.class, new IHttpResponse<AuthModel.Token>() {
            @Override
            public void onSuccess(AuthModel.Token token) throws Exception {
                // The token is stored before getAuthModel is read, so the model passed to the
                // caller already holds the new token.
                BJPassport.getInstance().getAuthManager().setToken(token);
                if (response != null) {
                    response.onSuccess(BJPassport.getInstance().getAuthManager().getAuthModel());
                }
            }

            @Override
            public void onFailed(ApiException e) {
                if (response != null) {
                    response.onFailed(e);
                }
            }
        });
    }

    /**
     * 根据手机号和验证码登录/直接注册登录
     *
     * @param mobile   手机号
     * @param smsCode  验证码
     * @param scope    业务需要的额外数据
     * @param response 回调
     */
    public void loginWithMobileAndSMSCode(String mobile, String smsCode, String scope, IHttpResponse<AuthModel> response) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("sms_code", smsCode);
        // A successful code step records MOBILE as the register type in the auth manager.
        combineParamAndRequestToken(BackEndEnv.getSMSLoginUrl(), map, scope, PDConst.RegisterType.MOBILE, response);
    }

    /**
     * 使用用户名和密码进行登录
     *
     * @param userName 用户名
     * @param pwd      密码
     * @param scope    业务需要的额外数据
     * @param response 回调
     */
    public void loginWithUsernameAndPwd(String userName, String pwd, String scope, IHttpResponse<AuthModel> response) {
        Map<String, String> map = new HashMap<>();
        map.put("username", userName);
        map.put("password", pwd);
        combineParamAndRequestToken(BackEndEnv.getUsernameAndPwdLoginUrl(), map, scope, PDConst.RegisterType.USERNAME, response);
    }

    /**
     * 使用微信code进行登录
     *
     * @param code     服务端通过code获取的服务端code
     * @param scope    业务需要的额外数据
     * @param response 回调
     */
    public void loginWithWeChat(String code, String scope, IHttpResponse<AuthModel> response) {
        Map<String, String> map = new HashMap<>();
        // third_platform carries the WeChat app id from the passport builder, not a platform name.
        map.put("third_platform", BJPassport.getInstance().getPassportBuilder().getWxAppId());
        map.put("third_code", code);
        combineParamAndRequestToken(BackEndEnv.getWxLoginUrl(), map, scope, PDConst.RegisterType.WECHAT, response);
    }

    /**
     * 使用闪验手机号进行登录
     *
     * @param token    运营商返回的token
     * @param scope    业务需要的额外数据
     * @param response 回调
     */
    public void loginWithShanYan(String token, String scope, IHttpResponse<AuthModel> response) {
        Map<String, String> map = new HashMap<>();
        map.put("shanyan_app_id", BJPassport.getInstance().getPassportBuilder().getSyAppId());
        map.put("token", token);
        // One-tap carrier login is recorded with the same MOBILE register type as SMS login.
        combineParamAndRequestToken(BackEndEnv.getShanYanLoginUrl(), map, scope, PDConst.RegisterType.MOBILE, response);
    }

    /**
     * 将PKCE参数加入到请求参数中，请求code
     *
     * @param url      请求的url
     * @param map      请求的参数
     * @param scope    业务需要的额外数据
     * @param response 回调
     */
    private void combineParamAndRequestToken(String url, Map<String, String> map, String scope, PDConst.RegisterType registerType, final IHttpResponse<AuthModel> response) {
        // The caller's map is changed in place, which is why the login methods add no app_id
        // themselves and each pass a new map.
        map.put("app_id", BJPassport.getInstance().getPassportBuilder().getClientId());
        //生成 code_verifier 并对它做 SHA-256 单向哈希、Base64（URL 安全）编码得到 code_challenge
        String codeVerifier = apiUtils.generateCodeVerifier();
        map.put("code_challenge", apiUtils.generateCodeChallenge(codeVerifier));
        // Must name the same method generateCodeChallenge used to build code_challenge.
        map.put("code_challenge_method", "S256");
        map.put("response_type", "code");
        //业务自定义参数
        if (scope != null) {
            map.put("scope", scope);
        }

        // A new verifier is made on every call and held by this callback, so overlapping logins do
        // not share or overwrite each other's verifier.
        apiUtils.doPost(url, null, map, LoginCodeResponse.class, new IHttpResponse<LoginCode>() {
            @Override
            public void onSuccess(LoginCode loginCode) {
                // The register type is stored before the code is exchanged, so it stays set even
                // if the token exchange then fails.
                BJPassport.getInstance().getAuthManager().setRegisterType(registerType);
                // The original response goes straight through; conversionCodeToToken itself checks
                // it for null.
                conversionCodeToToken(loginCode.code, codeVerifier, response);
            }

            @Override
            public void onFailed(ApiException e) {
                if (response != null) {
                    response.onFailed(e);
                }
            }
        });
    }

    /**
     * 重置密码
     *
     * @param mobile   手机号
     * @param smsCode  短信验证码
     * @param pwd      密码
     * @param response 回调
     */
    public void resetPwd(String mobile, String smsCode, String pwd, IHttpResponseNoData response) {
        // No access token is sent; the reset is authorised by the mobile number and SMS code
        // alone.
        Map<String, String> map = new HashMap<>();
        map.put("app_id", BJPassport.getInstance().getPassportBuilder().getClientId());
        map.put("mobile", mobile);
        map.put("sms_code", smsCode);
        map.put("password", pwd);
        apiUtils.doPost(BackEndEnv.getResetPwdUrl(), null, map, response);
    }

    /**
     * 重置密码之后立即使用新密码进行登录
     *
     * @param mobile   手机号
     * @param smsCode  短信验证码
     * @param pwd      密码
     * @param response 回调
     */
    public void resetPwdAndLogin(final String mobile, String smsCode, final String pwd, final IHttpResponse<AuthModel> response) {
        resetPwd(mobile, smsCode, pwd, new IHttpResponseNoData() {
            @Override
            public void onSuccess() {
                // The mobile number is used as the username, with no scope. A failure here reaches
                // the same response.onFailed as a reset failure, even though the password has
                // already been changed.
                loginWithUsernameAndPwd(mobile, pwd, null, response);
            }

            @Override
            public void onFailed(ApiException e) {
                if (response != null) {
                    response.onFailed(e);
                }
            }
        });
    }

    /**
     * 修改密码
     *
     * @param smsCode  短信验证码
     * @param pwd      密码
     * @param response 回调
     */
    public void modifyPwd(String smsCode, String pwd, IHttpResponseNoData response) {
        // Acts on the signed-in account through the stored access token; on success nothing local
        // is updated.
        Map<String, String> map = new HashMap<>();
        map.put("app_id", BJPassport.getInstance().getPassportBuilder().getClientId());
        map.put("access_token", BJPassport.getInstance().getAuthManager().getAccessToken());
        map.put("sms_code", smsCode);
        map.put("password", pwd);
        apiUtils.doPost(BackEndEnv.getModifyPwdUrl(), null, map, response);
    }

    /**
     * 绑定手机号
     *
     * @param mobile   手机号
     * @param smsCode  短信验证码
     * @param response 回调
     */
    public void bindMobileAccount(String mobile, String smsCode, final IHttpResponse<AuthModel> response) {
        Map<String, String> map = new HashMap<>();
        map.put("app_id", BJPassport.getInstance().getPassportBuilder().getClientId());
        map.put("access_token", BJPassport.getInstance().getAuthManager().getAccessToken());
        map.put("mobile", mobile);
        map.put("sms_code", smsCode);
        // Sends the register type that the auth manager holds, which combineParamAndRequestToken
        // sets on each successful login.
        map.put("register_type", String.valueOf(BJPassport.getInstance().getAuthManager().getRegisterType()));
        modifyAccountAndSaveToken(BackEndEnv.getAccountBindMobileUrl(), map, response);
    }

    /**
     * 绑定第三方账号
     *
     * @param registerType 注册类型 {@link PDConst.RegisterType}
     * @param code         通过注册类型请求获取的code
     * @param response     回调
     */
    public void bindThirdAccount(PDConst.RegisterType registerType, String code, IHttpResponse<AuthModel> response) {
        Map<String, String> map = new HashMap<>();
        map.put("app_id", BJPassport.getInstance().getPassportBuilder().getClientId());
        map.put("access_token", BJPassport.getInstance().getAuthManager().getAccessToken());
        map.put("register_type", String.valueOf(registerType.getType()));
        // The WeChat app id is sent as third_platform whatever registerType is passed.
        map.put("third_platform", BJPassport.getInstance().getPassportBuilder().getWxAppId());
        map.put("code", code);
        modifyAccountAndSaveToken(BackEndEnv.getAccountBindThirdUrl(), map, response);
    }

    /**
     * 获取取当前已绑定登录方式和可绑定登录方式
     *
     * @param response 回调
     */
    public void getAccountBindInfo(IHttpResponse<BindInfoModel> response) {
        Map<String, String> map = new HashMap<>();
        map.put("app_id", BJPassport.getInstance().getPassportBuilder().getClientId());
        map.put("access_token", BJPassport.getInstance().getAuthManager().getAccessToken());
        // The parsed bind info goes straight to the caller; nothing is stored.
        apiUtils.doPost(BackEndEnv.getAccountGetBindInfoUrl(), null, map, BindInfoResponse.class, response);
    }

    /**
     * 获取用户信息
     *
     * @param response 回调
     */
    public void getUserInfo(IHttpResponse<UserInfo> response) {
        Map<String, String> map = new HashMap<>();
        map.put("app_id", BJPassport.getInstance().getPassportBuilder().getClientId());
        map.put("access_token", BJPassport.getInstance().getAuthManager().getAccessToken());
        // Unlike the other account calls this one is a GET, with the same app_id and access_token
        // pair.
        apiUtils.doGet(BackEndEnv.getUserInfoUrl(), map, UserInfoResponse.class, response);
    }

    /**
     * 验证短信验证码
     *
     * @param mobile   手机号
     * @param smsCode  短信验证码
     * @param response 回调
     */
    public void validateSMSCode(String mobile, String smsCode, IHttpResponse<ValidateSMSResult> response) {
        Map<String, String> map = new HashMap<>();
        map.put("app_id", BJPassport.getInstance().getPassportBuilder().getClientId());
        map.put("mobile", mobile);
        map.put("sms_code", smsCode);
        // Only checks the code with the server; no login state is read or changed.
        apiUtils.doPost(BackEndEnv.getSmsCodeValidateUrl(), null, map, ValidateSMSResponse.class, response);
    }

    /**
     * 更改绑定的手机号
     *
     * @param newMobile 新手机号
     * @param smsCode   短信验证码
     * @param response  回调
     */
    public void changeBindMobile(String newMobile, String smsCode, IHttpResponse<AuthModel> response) {
        Map<String, String> map = new HashMap<>();
        map.put("app_id", BJPassport.getInstance().getPassportBuilder().getClientId());
        map.put("access_token", BJPassport.getInstance().getAuthManager().getAccessToken());
        map.put("new_mobile", newMobile);
        map.put("sms_code", smsCode);
        // The new AuthModel the server returns replaces the stored one, the same as after binding.
        modifyAccountAndSaveToken(BackEndEnv.getAccountBindMobileChangeUrl(), map, response);
    }

    /**
     * 请求服务器修改账号相关并得到token，请求成功则保存返回的token
     *
     * @param url        请求url
     * @param map        请求参数
     * @param callback 回调
     */
    private void modifyAccountAndSaveToken(String url, Map<String, String> map, final IHttpResponse<AuthModel> callback) {
        // All three account-changing calls expect a BindMobileResponse body that parses into a
        // full AuthModel.
        apiUtils.doPost(url, null, map, BindMobileResponse.class, new IHttpResponse<AuthModel>() {
            @Override
            public void onSuccess(AuthModel authModel) throws Exception {
                // The model is stored before the callback runs, so code in the callback already
                // sees the updated session.
                BJPassport.getInstance().getAuthManager().setAuthModel(authModel);
                if (callback != null) {
                    callback.onSuccess(authModel);
                }
            }

            @Override
            public void onFailed(ApiException e) {
                if (callback != null) {
                    callback.onFailed(e);
                }
            }
        });
    }

    /**
     * 解绑第三方账号
     *
     * @param registerType 注册类型 {@link PDConst.RegisterType}
     * @param response     回调
     */
    public void unBindThirdAccount(PDConst.RegisterType registerType, IHttpResponse<UnbindThirdResult> response) {
        Map<String, String> map = new HashMap<>();
        map.put("app_id", BJPassport.getInstance().getPassportBuilder().getClientId());
        map.put("access_token", BJPassport.getInstance().getAuthManager().getAccessToken());
        map.put("register_type", String.valueOf(registerType.getType()));
        // Unlike binding, a successful unbind does not replace the stored AuthModel.
        apiUtils.doPost(BackEndEnv.getAccountUnbindThirdUrl(), null, map, UnbindThirdResponse.class, response);
    }

    /**
     * 登出
     *
     * @param callback 回调
     */
    public void logout(final IHttpResponseNoData callback) {
        Map<String, String> map = new HashMap<>();
        map.put("app_id", BJPassport.getInstance().getPassportBuilder().getClientId());
        map.put("access_token", BJPassport.getInstance().getAuthManager().getAccessToken());
        apiUtils.doPost(BackEndEnv.getUserLogoutUrl(), null, map, new IHttpResponseNoData() {
            @Override
            public void onSuccess() throws Exception {
                // Local logout happens only after the server confirms; on failure the local
                // session is kept and only the error is passed on.
                BJPassport.getInstance().logout();
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(ApiException e) {
                if (callback != null) {
                    callback.onFailed(e);
                }
            }
        });
    }

    /**
     * 注销账号
     *
     * @param callback 回调
     */
    public void cancelAccount(final IHttpResponse<CancelAccountResult> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("app_id", BJPassport.getInstance().getPassportBuilder().getClientId());
        map.put("access_token", BJPassport.getInstance().getAuthManager().getAccessToken());
        apiUtils.doPost(BackEndEnv.getCancelAccountUrl(), null, map, CancelAccountResponse.class, new IHttpResponse<CancelAccountResult>() {
            @Override
            public void onSuccess(CancelAccountResult result) throws Exception {
                // The local session is cleared only when the server reports the cancel went
                // through, but the caller gets the result in both cases.
                if (result.cancelResult) {
                    BJPassport.getInstance().logout();
                }

                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailed(ApiException e) {
                if (callback != null) {
                    callback.onFailed(e);
                }
            }
        });
    }

    /**
     * 获取国家区代码
     *
     * @param response 回调
     */
    public void getCountryCode(IHttpResponse<List<CountryCodeModel>> response) {
        // Needs no app_id or token, so it can be called before any login; the parameter map is
        // null.
        apiUtils.doGet(BackEndEnv.getCountryCodeUrl(), null, CountryCodeResponse.class, response);
    }
}
