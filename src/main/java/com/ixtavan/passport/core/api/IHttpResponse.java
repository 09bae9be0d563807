package com.ixtavan.passport.core.api;

/**
 * 接口回调有返回数据
 */
public interface IHttpResponse<Result> {

    /**
     * 成功回调
     */
    void onSuccess(Result data) throws Exception;

    /**
     * 请求失败或者未获取到正确的数据
     */
    void onFailed(ApiException exception);
}
