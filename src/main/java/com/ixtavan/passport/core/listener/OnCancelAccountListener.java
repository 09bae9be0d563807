/*
 * Receives only success or failure of account cancellation, with no details.
 */
package com.ixtavan.passport.core.listener;

/**
 * 注销账号结果回调
 */
public interface OnCancelAccountListener {

    void onCancelAccount(boolean success);
}
