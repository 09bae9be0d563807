/*
 * Holds shared constants: two result codes from the ShanYan one-key login SDK, and the string keys
 * under which values are put into Bundles.
 */
package com.ixtavan.passport.ui.utils;

public class PDUIConst {
    public static class ShanYanErrorCode {
        public static final int SUCCESS = 1000;// 授权成功
        public static final int USER_CANCEL = 1011;// 用户取消登录


    }

    public static class BundleKey {
        public static final String URL = "url";
        public static final String CODE = "code";

        public static final String IS_LOGIN_FLOW = "is_login_flow";
        public static final String SECURITY_MOBILE = "security_mobile";
        public static final String REAL_MOBILE = "real_mobile";
        public static final String NUMBER = "number";


    }
}
