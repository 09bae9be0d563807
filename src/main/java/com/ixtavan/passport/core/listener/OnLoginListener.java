/*
 * Single-callback contract for the login result and its authorization data.
 */
package com.ixtavan.passport.core.listener;

import com.ixtavan.passport.core.model.AuthModel;

/**
 * 登录结果回调，失败时authModel为null
 */
public interface OnLoginListener {

    void onLogin(boolean success, AuthModel authModel);
}
