/*
 * Argument-free signal that carries no token or reason with it.
 */
package com.ixtavan.passport.core.listener;

/**
 * token过期回调
 */
public interface OnTokenExpiredListener {

    void onTokenExpired();
}
