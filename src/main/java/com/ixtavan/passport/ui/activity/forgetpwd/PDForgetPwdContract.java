package com.ixtavan.passport.ui.activity.forgetpwd;

import com.ixtavan.passport.ui.base.PDBasePresenter;
import com.ixtavan.passport.ui.base.PDBaseView;

/**
 * 忘记密码相关接口
 */
public class PDForgetPwdContract {
    /**
     * Presenter side: sends the code and reset requests to the passport API.
     */
    interface Presenter extends PDBasePresenter<View> {
        /**
         * 获取短信验证码
         *
         * @param mobile
         */
        void getSMSVerifyCode(String mobile);

        /**
         * 重置密码
         *
         * @param mobile
         * @param smsCode
         * @param pwd
         */
        void resetPwd(String mobile, String smsCode, String pwd);
    }

    /**
     * View side: gets the results. Success of the code request is not reported.
     */
    interface View extends PDBaseView<Presenter> {
        /**
         * 获取短信验证码失败
         *
         * @param errorCode
         * @param msg
         */
        void getSMSVerifyCodeFailed(int errorCode, String msg);

        /**
         * 重置密码成功
         */
        void onResetPwdSuccess();

        /**
         * 重置密码失败
         *
         * @param errorCode
         * @param msg
         */
        void onResetPwdFailed(int errorCode, String msg);
    }
}
