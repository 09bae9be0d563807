package com.ixtavan.passport.core.api;

/**
 * 接口回调无返回数据
 */
public interface IHttpResponseNoData {

    /**
     * 接口访问成功
     */
    void onSuccess() throws Exception;

    /**
     * 请求失败或者未获取到正确的数据
     */
    void onFailed(ApiException exception);
}
