/*
 * Reports a bind outcome together with the account type that was bound.
 */
package com.ixtavan.passport.core.listener;

import com.ixtavan.passport.core.PDConst;
import com.ixtavan.passport.core.model.AuthModel;

/**
 * 绑定结果回调，失败时authModel为null
 */
public interface OnBindListener {

    void onBind(boolean success, PDConst.RegisterType type, AuthModel authModel);
}
