/*
 * Handles OkHttp responses for calls that return no payload. Success depends only on the parsed
 * HttpResult code being 0, and any data field is ignored. Outcomes are posted through the given
 * executor to an IHttpResponseNoData, and failures pass first through
 * ExceptionUtils.handleCommonError, as in the typed ApiCallback.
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
public class ApiCallbackNoData implements Callback {

    private Executor mExecutor;
    /**
     * If null, both OkHttp callbacks return without doing anything.
     */
    private IHttpResponseNoData mNoDataCallback;

    ApiCallbackNoData(Executor executor, IHttpResponseNoData callback) {
        this.mExecutor = executor;
        this.mNoDataCallback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {

        if (mNoDataCallback != null) {
            handleCallback(false, ExceptionUtils.create(PDConst.ErrorCode.NET_ERROR, ExceptionUtils.parseErrorMsg(e), e), mNoDataCallback);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {

        if (mNoDataCallback != null) {
            handleResponse(response, mNoDataCallback);
        }
    }

    private void handleResponse(Response response, IHttpResponseNoData callback) {

        if (response.isSuccessful()) {
            String jsonBodyStr;
            if (response.body() == null) {
                // The error code here is the HTTP status, not a server code.
                HttpException httpException = new HttpException(response.code(), "接口返回为空");
                handleCallback(false, ExceptionUtils.create(httpException.getCode(), httpException.getMessage(), httpException), callback);
                return;
            } else {
                try {
                    jsonBodyStr = response.body().string();
                    Gson gson = new Gson();
                    // Parsed into the raw HttpResult type, since only code and message are read.
                    HttpResult result = gson.fromJson(jsonBodyStr, HttpResult.class);
                    // Unlike ApiCallback, a null data field does not count as a failure here.
                    if (result.code == 0) {
                        handleCallback(true, null, callback);
                    } else {
                        // An empty or missing server message falls back to a generic data-error
                        // text while keeping the server code.
                        HttpException httpException = new HttpException(result.code, TextUtils.isEmpty(result.message) ? "数据异常" : result.message);
                        handleCallback(false, ExceptionUtils.create(httpException.getCode(), httpException.getMessage(), httpException), callback);
                    }

                } catch (Exception e) {
                    // Read or parse errors, including one caused by a null parse result, become
                    // LOCAL_ERROR.
                    handleCallback(false, ExceptionUtils.create(PDConst.ErrorCode.LOCAL_ERROR, "服务异常", e), callback);
                }
            }
        } else {
            HttpException httpException = new HttpException(response.code(), "http状态码异常");
            // Closed before dispatch; the HTTP status, for example 500, becomes the error code.
            response.close();
            handleCallback(false, ExceptionUtils.create(httpException.getCode(), httpException.getMessage(), httpException), callback);
        }
    }

    private void handleCallback(final boolean success,
                                final ApiException apiException,
                                final IHttpResponseNoData noDataCallback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    try {
                        noDataCallback.onSuccess();
                    } catch (Exception e) {
                        // 成功回调中抛出的异常按服务异常回调失败
                        PDLog.e(e.getMessage());
                        // A throwing onSuccess is reported as LOCAL_ERROR directly, without the
                        // common-error check.
                        noDataCallback.onFailed(ExceptionUtils.create(PDConst.ErrorCode.LOCAL_ERROR, "服务异常", e));
                    }
                } else {
                    // A true result means the error was handled globally (token expiry), so
                    // onFailed is skipped.
                    if(!ExceptionUtils.handleCommonError(apiException.getCode())){
                        noDataCallback.onFailed(apiException);
                    }
                }
            }
        });
    }
}
