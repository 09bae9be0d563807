/*
 * Carries a numeric error code and a user-facing message alongside the underlying cause. Because
 * the cause goes to the Exception constructor, getMessage returns the cause's text, so callers
 * wanting the readable text use getLocalMessage.
 */
package com.ixtavan.passport.core.api;

public class ApiException extends Exception{

    private int code;
    private String localMessage;

    ApiException(int code, String localMessage, Throwable throwable){
        super(throwable);
        this.code = code;
        this.localMessage = localMessage;
    }

    @Override
    public String toString() {
        // Puts code and localMessage in front of the standard class-and-message text.
        String superString = super.toString();
        return "[code: " + this.code + ", localMessage: " + this.localMessage + ", " + superString;
    }

    public int getCode() {
        return code;
    }

    public String getLocalMessage() {
        return localMessage;
    }
}
