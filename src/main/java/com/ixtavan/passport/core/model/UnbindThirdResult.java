package com.ixtavan.passport.core.model;

/**
 * 解绑第三方账号结果
 */
public class UnbindThirdResult {
}
