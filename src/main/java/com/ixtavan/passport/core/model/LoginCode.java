/*
 * Single-field holder for the code returned by login.
 */
package com.ixtavan.passport.core.model;

/**
 * 登录接口返回的code，用于换取token
 */
public class LoginCode {

    public String code;
}
