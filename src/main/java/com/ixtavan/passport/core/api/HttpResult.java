/*
 * Generic envelope; subclasses fix T so that a concrete Class describes each response.
 */
package com.ixtavan.passport.core.api;

/**
 * 接口返回数据的统一结构
 */
public class HttpResult<T> {

    public int code;
    public String message;
    public T data;
}
