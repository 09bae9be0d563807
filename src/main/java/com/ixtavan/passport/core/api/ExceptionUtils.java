/*
 * Helpers shared by both API callbacks: building ApiException, handling server codes that need
 * global action, and turning network exceptions into a readable message.
 */
package com.ixtavan.passport.core.api;

import com.ixtavan.passport.core.BJPassport;
import com.ixtavan.passport.core.EventManager;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

class ExceptionUtils {

    /**
     * Server code treated as an expired login token.
     */
    private static final int ERROR_TOKEN_EXPIRED = 2116;

    static ApiException create(int code, String errorMsg, Exception e) {
        return new ApiException(code, errorMsg, e);
    }

    static boolean handleCommonError(int code){
        if(code == ERROR_TOKEN_EXPIRED){
            // For an expired token, the event is posted before BJPassport logs out, and returning
            // true tells the caller not to report the failure itself.
            EventManager.getInstance().postTokenExpiredEvent();
            BJPassport.getInstance().logout();
            return true;
        }
        return false;
    }

    static String parseErrorMsg(Exception e) {
        String errorMsg = e.getMessage();
        // Other exception types keep their own getMessage, which may be null.
        if (e instanceof UnknownHostException) {
            errorMsg = "网络链接似乎已断开";
        } else if (e instanceof SocketTimeoutException) {
            errorMsg = "网络链接似乎已断开";
        } else if (e instanceof ConnectException) {
            errorMsg = "网络链接似乎已断开";
        }
        return errorMsg;
    }
}
