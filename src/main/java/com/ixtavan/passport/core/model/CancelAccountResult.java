/*
 * Holds one flag reporting whether the account cancellation went through.
 */
package com.ixtavan.passport.core.model;

/**
 * 注销账号结果
 */
public class CancelAccountResult {

    public boolean cancelResult;
}
