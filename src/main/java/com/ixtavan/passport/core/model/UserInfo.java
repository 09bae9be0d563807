/*
 * Plain holder of the user id and mobile strings.
 */
package com.ixtavan.passport.core.model;

/**
 * 用户信息
 */
public class UserInfo {

    public String uid;
    public String mobile;
}
