/*
 * Turns an OkHttp response into a typed callback. The body is parsed with Gson into the given
 * HttpResult subclass, whose code and data decide success or failure, and every outcome becomes
 * either a result or an ApiException. Both outcomes are posted through the given executor, which
 * decides the thread the IHttpResponse methods run on. Failures first pass through
 * ExceptionUtils.handleCommonError, which can swallow them.
 */
package com.ixtavan.passport.core.api;

import android.text.TextUtils;

import com.ixtavan.passport.core.PDConst;
import com.ixtavan.passport.core.executor.Executor;
import com.ixtavan.passport.core.utils.PDLog;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 封装了处理OkHttps网络请求的回调，对回来的数据进行统一的处理.
 * 数据解析、异常统一处理，进行异常统一转化
 * 通知回调线程配置
 *
 */
public class ApiCallback<T, Result extends HttpResult<T>> implements Callback {

    private Executor mExecutor;
    private Class<Result> mResultClass;
    /**
     * May be null, in which case both OkHttp callbacks do nothing.
     */
    private IHttpResponse<T> mHasDataCallback;

    ApiCallback(Executor executor, Class<Result> resultClass, IHttpResponse<T> callback) {
        this.mExecutor = executor;
        this.mResultClass = resultClass;
        this.mHasDataCallback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (mHasDataCallback != null) {
            // Transport failures carry NET_ERROR; parseErrorMsg turns host, timeout and connection
            // errors into one readable message.
            handleCallback(false, null, ExceptionUtils.create(PDConst.ErrorCode.NET_ERROR, ExceptionUtils.parseErrorMsg(e), e), mHasDataCallback);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (mHasDataCallback != null) {
            handleResponse(response, mResultClass, mHasDataCallback);
        }
    }

    private void handleResponse(Response response, Class<Result> resultClass, IHttpResponse<T> callback) {

        if (response.isSuccessful()) {
            String jsonBodyStr;
            if (response.body() == null) {
                // Here the error code is the HTTP status itself, for example 200, not a server
                // code.
                HttpException httpException = new HttpException(response.code(), "接口返回为空");
                handleCallback(false, null, ExceptionUtils.create(httpException.getCode(), httpException.getMessage(), httpException), callback);
                return;
            } else {
                try {
                    jsonBodyStr = response.body().string();
                    Gson gson = new Gson();
                    Result result = gson.fromJson(jsonBodyStr, resultClass);
                    // A server code of 0 means success, but success also needs a non-null data
                    // payload; 0 with null data becomes DATA_ERROR.
                    if (result.code == 0) {
                        if (result.data != null) {
                            handleCallback(true, result.data, null, callback);
                        } else {
                            HttpException httpException = new HttpException(response.code(), "接口返回数据为空");
                            handleCallback(false, null, ExceptionUtils.create(PDConst.ErrorCode.DATA_ERROR, httpException.getMessage(), httpException), callback);
                        }
                    } else {
                        // Non-zero server codes pass on unchanged, so a code of 2116 reaches
                        // handleCommonError and triggers token-expired handling. An empty message
                        // falls back to a generic text.
                        HttpException httpException = new HttpException(result.code, TextUtils.isEmpty(result.message) ? "数据异常" : result.message);
                        handleCallback(false, null, ExceptionUtils.create(httpException.getCode(), httpException.getMessage(), httpException), callback);
                    }

                } catch (Exception e) {
                    // Any exception while reading or parsing the body, including one caused by a
                    // null parse result, is reported as LOCAL_ERROR with a fixed message.
                    handleCallback(false, null, ExceptionUtils.create(PDConst.ErrorCode.LOCAL_ERROR, "服务异常", e), callback);
                }
            }
        } else {
            HttpException httpException = new HttpException(response.code(), "http状态码异常");
            // The failed response is closed here, and its status, for example 404 or 500, becomes
            // the error code.
            response.close();
            handleCallback(false, null, ExceptionUtils.create(httpException.getCode(), httpException.getMessage(), httpException), callback);
        }
    }

    private void handleCallback(final boolean success, final T result, final ApiException apiException,
                                final IHttpResponse<T> hasDataCallback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // 成功才回调成功，失败先进行公共异常统一处理
                if (success) {
                    try {
                        hasDataCallback.onSuccess(result);
                    } catch (Exception e) {
                        // 成功回调中抛出的异常按服务异常回调失败
                        PDLog.e(e.getMessage());
                        // An exception thrown by onSuccess is converted to LOCAL_ERROR and
                        // delivered straight to onFailed, bypassing handleCommonError.
                        hasDataCallback.onFailed(ExceptionUtils.create(PDConst.ErrorCode.LOCAL_ERROR, "服务异常", e));
                    }
                } else {
                    // When handleCommonError returns true (token expired), the caller's onFailed
                    // is not called at all.
                    if (!ExceptionUtils.handleCommonError(apiException.getCode())) {
                        hasDataCallback.onFailed(apiException);
                    }
                }

            }
        });
    }
}
