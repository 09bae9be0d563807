/*
 * Drives the account security screen: it loads account details by running two API requests and
 * merging their results, and it forwards the results of binding and unbinding third-party accounts
 * to the attached view. setView must be called before any load or bind method, since each one
 * starts by calling mView.showLoading(). getAccountInfo waits on a worker thread and hands its
 * outcome to the view through a main-looper Handler, while the bind and unbind calls report
 * straight from their API callbacks. removeView detaches the view, drops pending posts and
 * discards the handler, after which bind and unbind responses are ignored.
 */
package com.ixtavan.passport.ui.activity.security;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixtavan.passport.core.PDConst;
import com.ixtavan.passport.core.api.ApiException;
import com.ixtavan.passport.core.api.IHttpResponse;
import com.ixtavan.passport.core.api.PassportApi;
import com.ixtavan.passport.core.model.AccountInfoModel;
import com.ixtavan.passport.core.model.AuthModel;
import com.ixtavan.passport.core.model.BindInfoModel;
import com.ixtavan.passport.core.model.UnbindThirdResult;
import com.ixtavan.passport.core.model.UserInfo;

import java.util.concurrent.CountDownLatch;

public class PDAccountSecurityPresenter implements PDAccountSecurityContract.Presenter{

    private PDAccountSecurityContract.View mView;
    private PassportApi mLoginApi = new PassportApi();

    /**
     * Handler on the main looper; getAccountInfo posts its final view updates here from its worker
     * thread, and removeView sets it to null.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void setView(PDAccountSecurityContract.View view) {
        mView = view;
    }

    @Override
    public void getAccountInfo() {
        mView.showLoading();
        // A separate thread is used because it blocks on the latch until both requests below have
        // called back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The count of two is one per request; each callback counts down once whether it
                // succeeds or fails, so await returns only after both have answered.
                final CountDownLatch countDownLatch = new CountDownLatch(2);
                // Single-element arrays and a final model let the anonymous callbacks write shared
                // results; a failure in either request clears this flag.
                final boolean[] isSuccess = {true};
                final AccountInfoModel accountInfoModel = new AccountInfoModel();
                final String[] errorMsg = new String[1];

                mLoginApi.getUserInfo(new IHttpResponse<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        // The mobile flag and number are set only when the profile carries a
                        // non-empty mobile; otherwise the model keeps its defaults.
                        if (!TextUtils.isEmpty(userInfo.mobile)){
                            accountInfoModel.isBindMobile = true;
                            accountInfoModel.realMobile = userInfo.mobile;
                        }
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onFailed(ApiException e) {
                        isSuccess[0] = false;
                        errorMsg[0] = e.getLocalMessage();
                        countDownLatch.countDown();
                    }
                });
                mLoginApi.getAccountBindInfo(new IHttpResponse<BindInfoModel>() {
                    @Override
                    public void onSuccess(BindInfoModel bindInfoModel) {
                        // Scans every bind entry: a bound mobile entry supplies securityMobile,
                        // with the last such entry winning if there are several, and a bound
                        // WeChat entry sets isBindWeChat.
                        if (bindInfoModel.bindInfoList != null && bindInfoModel.bindInfoList.size() > 0){
                            for (BindInfoModel.BindInfo bindInfo : bindInfoModel.bindInfoList){
                                if (bindInfo.registerType == PDConst.RegisterType.MOBILE.getType() && bindInfo.hasBind){
                                    accountInfoModel.securityMobile = bindInfo.identity;
                                }
                                if (bindInfo.registerType == PDConst.RegisterType.WECHAT.getType() && bindInfo.hasBind){
                                    accountInfoModel.isBindWeChat = true;
                                }
                            }
                        }
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onFailed(ApiException e) {
                        isSuccess[0] = false;
                        // If both requests fail, errorMsg holds the message from whichever
                        // callback ran last.
                        errorMsg[0] = e.getLocalMessage();
                        countDownLatch.countDown();
                    }
                });

                try {
                    countDownLatch.await();
                    // Partial results are discarded, so a single failed request fails the whole
                    // load.
                    if (isSuccess[0]){
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.hideLoading();
                                mView.getAccountInfoSuccess(accountInfoModel);
                            }
                        });
                    }else {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.hideLoading();
                                // A failure always reports code -1, using the captured API message
                                // when there is one and a fixed fallback text otherwise.
                                mView.getAccountInfoFailed(-1, errorMsg[0] != null ? errorMsg[0] : "服务异常");
                            }
                        });
                    }
                } catch (Exception e) {
                    // Reached if await is interrupted; the view still gets hideLoading and a
                    // generic failure.
                    e.printStackTrace();
                    // The handler is null once removeView has run, so nothing is posted after
                    // detaching.
                    if (mMainHandler != null){
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.hideLoading();
                                mView.getAccountInfoFailed(-1, "服务异常");
                            }
                        });
                    }
                }
            }
        }).start();

    }

    @Override
    public void bindThirdAccount(final PDConst.RegisterType registerType, String code) {
        mView.showLoading();
        mLoginApi.bindThirdAccount(registerType, code, new IHttpResponse<AuthModel>() {
            @Override
            public void onSuccess(AuthModel authModel) {
                // mView is null after removeView, and in that case the response is dropped.
                if (mView != null){
                    mView.hideLoading();
                    mView.bindThirdAccountSuccess(registerType);
                }
            }

            @Override
            public void onFailed(ApiException e) {
                if (mView != null){
                    mView.hideLoading();
                    mView.bindThirdAccountFailed(e.getCode(), e.getLocalMessage());
                }
            }
        });
    }

    @Override
    public void unbindThirdAccount(final PDConst.RegisterType registerType) {
        mView.showLoading();
        mLoginApi.unBindThirdAccount(registerType, new IHttpResponse<UnbindThirdResult>() {
            @Override
            public void onSuccess(UnbindThirdResult unbindThirdResult) {
                if (mView != null){
                    mView.hideLoading();
                    // Passes the server's unbind result through together with the type that was
                    // requested.
                    mView.unbindThirdAccountSuccess(registerType, unbindThirdResult);
                }
            }

            @Override
            public void onFailed(ApiException e) {
                if (mView != null){
                    mView.hideLoading();
                    mView.unbindThirdAccountFailed(e.getCode(), e.getLocalMessage());
                }
            }
        });
    }

    @Override
    public void removeView() {
        mView = null;
        // A null token matches every pending callback and message, so all queued view updates are
        // removed before the handler is dropped.
        mMainHandler.removeCallbacksAndMessages(null);
        mMainHandler = null;
    }
}
