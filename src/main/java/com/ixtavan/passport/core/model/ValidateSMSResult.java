/*
 * Single flag giving whether the entered SMS code passed.
 */
package com.ixtavan.passport.core.model;

/**
 * 短信验证码校验结果
 */
public class ValidateSMSResult {

    public boolean isValidate;
}
