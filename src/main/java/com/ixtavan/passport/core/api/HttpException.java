/*
 * Carries an int code beside the message so callers can branch on the kind of failure.
 */
package com.ixtavan.passport.core.api;

/**
 * 接口请求异常，code为http状态码或服务端返回的code
 */
public class HttpException extends Exception {

    private int code;

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
