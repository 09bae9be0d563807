/*
 * Does the same response check as ApiTransformer but without any re-login handling. A non-zero
 * code throws ApiException after ioToMain, and retryWhen maps each error back to Observable.error,
 * so no retry happens and the failure reaches the subscriber unchanged.
 */
package com.valdenix.ai.http

import com.valdenix.ai.library.ext.ioToMain
import com.valdenix.ai.library.http.exception.ApiException
import io.reactivex.Observable
import io.reactivex.ObservableTransformer

class JxwApiTransformer<T> : ObservableTransformer<HttpResponse<T>, HttpResponse<T>> {
    companion object {
        private const val TAG = "JxwApiTransformer"
    }

    override fun apply(upstream: Observable<HttpResponse<T>>): Observable<HttpResponse<T>> {
        return upstream
            .ioToMain()
            .map { tHttpResponse ->
                if (tHttpResponse.code != 0) {
                    throw ApiException(tHttpResponse.code, tHttpResponse.msg)
                }
                tHttpResponse
            }
            .retryWhen { throwableObservable ->
                throwableObservable.flatMap {
                    Observable.error<Any>(it)
                }
            }
    }
}
