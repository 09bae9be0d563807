/*
 * Wraps API response streams so that any non-zero code becomes an ApiException, after ioToMain is
 * applied. The retryWhen step never resubscribes, because each error is mapped straight back to
 * Observable.error. Its only effect is side work before the failure reaches the subscriber: for
 * code 910002 it shows the message and calls reLogin, and for passport token codes 2114, 2115 and
 * 2116 it calls reLogin.
 */
package com.valdenix.ai.http

import com.valdenix.ai.library.ext.ioToMain
import com.valdenix.ai.library.http.exception.ApiException
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.library.utils.ToastUtil
import com.valdenix.ai.user.AuthManager
import io.reactivex.Observable
import io.reactivex.ObservableTransformer

class ApiTransformer<T> : ObservableTransformer<HttpResponse<T>, HttpResponse<T>> {
    companion object {
        private const val TAG = "ApiTransformer"
    }

    override fun apply(upstream: Observable<HttpResponse<T>>): Observable<HttpResponse<T>> {
        return upstream
            .ioToMain()
            .map { tHttpResponse ->
                if (tHttpResponse.code != 0) {
                    // Code 0 is the only success value; for example code 2115 with msg "x" throws
                    // ApiException(2115, "x") and skips returning the response.
                    throw ApiException(tHttpResponse.code, tHttpResponse.msg)
                }
                tHttpResponse
            }
            .retryWhen { throwableObservable ->
                throwableObservable.flatMap {
                    if (it is ApiException) {
                        when (it.code) {
                            // 910002 与通行证 token 错误 2114 2115 2116 需重新登录
                            910002 -> {
                                it.msg?.let { msg -> ToastUtil.show(msg) }
                                Blog.i(TAG, "910002 重新登录")
                                AuthManager.instance.reLogin()
                            }
                            2114, 2115, 2116 -> {
                                Blog.i(TAG, "passport token error:${it.code} ")
                                AuthManager.instance.reLogin()
                            }
                        }
                    }
                    Observable.error<Any>(it)
                }
            }
    }
}
