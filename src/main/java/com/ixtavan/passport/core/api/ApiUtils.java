/*
 * Wraps one OkHttp client for form POST and query GET calls. Each async result goes to a callback
 * object built with the constructor's Executor, so callers choose the thread responses arrive on.
 * The class also produces the PKCE verifier and the S256 challenge derived from it.
 */
package com.ixtavan.passport.core.api;

import android.util.Base64;

import com.ixtavan.passport.core.executor.Executor;
import com.ixtavan.passport.core.utils.PDLog;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 网络请求工具，回调通过构造时传入的Executor分发
 */
public class ApiUtils {

    /**
     * URL-safe alphabet with no padding or line breaks, so the output can go into a URL or form
     * field unescaped.
     */
    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    private OkHttpClient mClient;
    private Executor mExecutor;
    private SecureRandom mRandom = new SecureRandom();

    public ApiUtils(boolean debug, Executor executor) {
        mExecutor = executor;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // debug时输出请求日志
        if (debug) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    PDLog.d("ApiUtils", message);
                }
            });
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(interceptor);
        }
        mClient = builder.build();
    }

    /**
     * POST表单请求，有返回数据
     */
    public <T, R extends HttpResult<T>> void doPost(String url, Map<String, String> headers, Map<String, String> params,
                                                     Class<R> resultClass, IHttpResponse<T> callback) {
        // enqueue returns at once; the outcome arrives later through ApiCallback, which is given
        // mExecutor.
        mClient.newCall(buildPost(url, headers, params)).enqueue(new ApiCallback<T, R>(mExecutor, resultClass, callback));
    }

    /**
     * POST表单请求，无返回数据
     */
    public void doPost(String url, Map<String, String> headers, Map<String, String> params, IHttpResponseNoData callback) {
        mClient.newCall(buildPost(url, headers, params)).enqueue(new ApiCallbackNoData(mExecutor, callback));
    }

    /**
     * GET请求，参数拼接到url上
     */
    public <T, R extends HttpResult<T>> void doGet(String url, Map<String, String> params,
                                                    Class<R> resultClass, IHttpResponse<T> callback) {
        // HttpUrl.get throws IllegalArgumentException for a malformed url, on the caller's thread,
        // before any callback.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The builder percent-encodes values; GET requests carry no custom headers.
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request request = new Request.Builder().url(urlBuilder.build()).get().build();
        mClient.newCall(request).enqueue(new ApiCallback<T, R>(mExecutor, resultClass, callback));
    }

    private Request buildPost(String url, Map<String, String> headers, Map<String, String> params) {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with null values are skipped rather than sent as empty fields.
                if (entry.getValue() != null) {
                    bodyBuilder.add(entry.getKey(), entry.getValue());
                }
            }
        }
        Request.Builder builder = new Request.Builder().url(url).post(bodyBuilder.build());
        if (headers != null) {
            // Headers.of sets the whole header list at once; a null map leaves none set here.
            builder.headers(Headers.of(headers));
        }
        return builder.build();
    }

    /**
     * PKCE code_verifier：32字节随机数的Base64（URL安全、无填充）编码
     */
    public String generateCodeVerifier() {
        byte[] bytes = new byte[32];
        mRandom.nextBytes(bytes);
        // 32 random bytes encode to 43 characters: 256 bits at 6 bits per character, with no
        // padding.
        return Base64.encodeToString(bytes, BASE64_FLAGS);
    }

    /**
     * PKCE code_challenge（S256）：code_verifier的SHA-256哈希的Base64（URL安全、无填充）编码
     */
    public String generateCodeChallenge(String codeVerifier) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The verifier's URL-safe Base64 characters are all ASCII, so this encoding keeps them
            // byte for byte. The 32-byte hash again yields 43 characters.
            byte[] hash = digest.digest(codeVerifier.getBytes(Charset.forName("US-ASCII")));
            return Base64.encodeToString(hash, BASE64_FLAGS);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
