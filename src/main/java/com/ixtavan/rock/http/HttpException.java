/*
 * Exception that keeps the HTTP status code beside the message; toString shows both, as in
 * HttpException{code=404, msg=Not Found}.
 */
package com.ixtavan.rock.http;

public class HttpException extends Exception {

    private final int code;

    public HttpException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "HttpException{code=" + code + ", msg=" + getMessage() + "}";
    }
}
