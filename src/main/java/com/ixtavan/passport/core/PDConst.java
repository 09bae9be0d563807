/*
 * Shared constants: numeric error codes, environment kinds, the WeChat authorization scope and
 * state marker, and registration types with integer codes. getType gives the values stored in
 * AuthModel.registerType. Codes run from 1 to 9, so 0 is free to mean unset, which AuthManager
 * maps to MOBILE.
 */
package com.ixtavan.passport.core;

public class PDConst {

    public static class ErrorCode {
        public final static int NORMAL = 0;//正常
        public final static int LOCAL_ERROR = -1;//本地错误
        public final static int NET_ERROR = -2;//网络错误
        public final static int DATA_ERROR = -3;//数据异常
    }

    public enum EnvironmentType {
        TYPE_TEST,
        TYPE_BETA,
        TYPE_PROD
    }

    public static class WXConstant {
        public static final String DEFAULT_SCOPE = "snsapi_userinfo";
        /**
         * The only state value that handleWXAuthResult treats as its own.
         */
        public static final String PD_WECHAT_STATE_LOGIN = "pd_wechat_state_login";
    }

    public enum RegisterType {
        MOBILE(1),//手机号
        USERNAME(2),//用户名
        EMAIL(3),//邮箱
        DEVICE_ID(4),//设备唯一id
        WECHAT(5),//微信
        QQ(6),//QQ
        WEIBO(7),//微博
        XIAOMI(8),//小米
        APPLE(9), //苹果
        ;

        /**
         * The integer stored and returned by getType, not the ordinal, which starts at 0.
         */
        private int type;

        public int getType() {
            return type;
        }

        RegisterType(int type) {
            this.type = type;
        }
    }
}
