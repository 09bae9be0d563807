/*
 * Java serialization needs every object it reaches to be Serializable, which is why the nested
 * Token implements it too.
 */
package com.ixtavan.passport.core.model;

import java.io.Serializable;

/**
 * 登录授权信息
 */
public class AuthModel implements Serializable {

    public Token token;
    // 注册类型 {@link com.ixtavan.passport.core.PDConst.RegisterType}，0为未设置
    public int registerType;

    public static class Token implements Serializable {
        public String accessToken;
        // 过期时间，单位秒
        public long accessTokenExpireAt;
    }
}
