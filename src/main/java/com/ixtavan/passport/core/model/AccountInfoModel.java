/*
 * Plain public-field holder pairing two bind flags with a full and a masked mobile.
 */
package com.ixtavan.passport.core.model;

/**
 * 账号与安全页面展示的账号信息
 */
public class AccountInfoModel {

    public boolean isBindMobile;
    public boolean isBindWeChat;
    // 完整手机号
    public String realMobile;
    // 脱敏后的手机号
    public String securityMobile;
}
