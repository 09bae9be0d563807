/*
 * Runs the account-security requests for one view through PassportApi and reports each outcome
 * back to it. getAccountInfo joins two requests on a worker thread and posts the merged result to
 * the main thread, while bind and unbind pass the API callbacks straight to the view. The shared
 * state is mView: setView sets it, removeView clears it, and every result path checks it for null
 * before using it. The loading indicator is shown at the start of each request and hidden on every
 * result that still finds a view.
 */
package com.valdenix.ai.security;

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

public class AccountSecurityPresenter implements AccountSecurityContract.Presenter{

    private AccountSecurityContract.View mView;
    private PassportApi mLoginApi = new PassportApi();
    /**
     * Main-thread handler for getAccountInfo results; removeView clears its queue.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());


    @Override
    public void setView(AccountSecurityContract.View view) {
        mView = view;
    }

    @Override
    public void getAccountInfo() {
        mView.showLoading();
        // Uses a new thread for each call, because countDownLatch.await blocks until both requests
        // answer.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The count of 2 is one per request. Each callback, success or failure, counts
                // down once, so await returns after both requests have answered.
                final CountDownLatch countDownLatch = new CountDownLatch(2);
                final AccountInfoModel accountInfoModel = new AccountInfoModel();
                // One-element arrays let the anonymous callbacks write results, and
                // countDown/await make those writes visible to the waiting thread. Any failure
                // sets isSuccess to false; if both requests fail, errorMsg holds the message of
                // whichever callback ran last.
                final boolean[] isSuccess = {true};
                final String[] errorMsg = new String[1];
                //获取用户信息接口的响应
                mLoginApi.getUserInfo(new IHttpResponse<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        // isBindMobile comes only from user info; a null or empty mobile leaves
                        // isBindMobile and realMobile unset.
                        if (!TextUtils.isEmpty(userInfo.mobile)) {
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

                //获取绑定信息的接口
                mLoginApi.getAccountBindInfo(new IHttpResponse<BindInfoModel>() {
                    @Override
                    public void onSuccess(BindInfoModel bindInfoModel) {
                        // Example: entries [MOBILE, bound, identity A] and [WECHAT, bound] give
                        // securityMobile A and isBindWeChat true. Unbound entries are skipped, and
                        // when several MOBILE entries are bound, the last one wins.
                        if (bindInfoModel.bindInfoList != null && bindInfoModel.bindInfoList.size() > 0) {
                            for (BindInfoModel.BindInfo bindInfo : bindInfoModel.bindInfoList) {
                                if (bindInfo.registerType == PDConst.RegisterType.MOBILE.getType() && bindInfo.hasBind) {
                                    accountInfoModel.securityMobile = bindInfo.identity;
                                }
                                if (bindInfo.registerType == PDConst.RegisterType.WECHAT.getType() && bindInfo.hasBind) {
                                    accountInfoModel.isBindWeChat = true;
                                }
                            }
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

                try {
                    countDownLatch.await();
                    // One failure discards the partial model: if user info succeeds but bind info
                    // fails, the view gets only getAccountInfoFailed, with the bind-info message.
                    if (isSuccess[0]) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // removeView may have run while the requests were in flight; in
                                // that case this check skips the view.
                                if (mView == null) return;
                                mView.hideLoading();
                                mView.getAccountInfoSuccess(accountInfoModel);
                            }
                        });
                    } else {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mView == null) return;
                                mView.hideLoading();
                                // The error code is always -1 here, and a fixed message stands in
                                // when the failing request gave no local message.
                                mView.getAccountInfoFailed(-1, errorMsg[0] != null ? errorMsg[0] : "服务异常");
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mView == null) return;
                            mView.hideLoading();
                            mView.getAccountInfoFailed(-1, "服务异常");
                        }
                    });
                }
            }
        }).start();

    }

    @Override
    public void bindThirdAccount(final PDConst.RegisterType registerType, String thirdCode) {
        mView.showLoading();
        // Unlike getAccountInfo, these callbacks are not posted to the main handler. They run on
        // whatever thread PassportApi uses, and the queue clearing in removeView does not affect
        // them.
        mLoginApi.bindThirdAccount(registerType, thirdCode, new IHttpResponse<AuthModel>() {
            @Override
            public void onSuccess(AuthModel authModel) {
                if (mView != null) {
                    mView.hideLoading();
                    mView.bindThirdAccountSuccess(registerType);
                }
            }

            @Override
            public void onFailed(ApiException e) {
                if (mView != null) {
                    mView.hideLoading();
                    // Passes the server's code and message through; the activity shows the
                    // message.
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
                if (mView != null) {
                    mView.hideLoading();
                    // unbindThirdResult is passed on unchanged; the activity acts only on
                    // registerType.
                    mView.unbindThirdAccountSuccess(registerType, unbindThirdResult);
                }
            }

            @Override
            public void onFailed(ApiException e) {
                if (mView != null) {
                    mView.hideLoading();
                    mView.unbindThirdAccountFailed(e.getCode(), e.getLocalMessage());
                }
            }
        });
    }

    @Override
    public void removeView() {
        mView = null;
        // Drops any account-info results still queued for the main thread; those posted later
        // find no view, so a removed view is not called.
        mMainHandler.removeCallbacksAndMessages(null);
    }
}
