/*
 * Delivers the WeChat authorization code and state strings with a success flag.
 */
package com.ixtavan.passport.core.listener;

/**
 * 微信授权结果回调
 */
public interface WXAuthListener {

    void onAuthResult(boolean isSuccess, String code, String state);
}
