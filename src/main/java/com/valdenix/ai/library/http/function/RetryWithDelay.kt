/*
 * Retry policy for RxJava retryWhen. Each upstream error is paired with an attempt number.
 * Connect, socket-timeout, timeout and HTTP errors are retried after a delay that grows linearly
 * with that number, until the attempts run out.
 */
package com.valdenix.ai.library.http.function

import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import retrofit2.HttpException

class RetryWithDelay : Function<Observable<out Throwable>, Observable<*>> {
    // 最大重试次数
    private var maxRetryCount = 3
    // 每次重发的间隔时间
    private var retryDelayMillis: Long = 3000

    constructor() : super() {}
    constructor(maxRetryCount: Int, retryDelayMillis: Long) : super() {
        this.maxRetryCount = maxRetryCount
        this.retryDelayMillis = retryDelayMillis
    }

    /**
     * maxRetryCount keeps its default of 3 here.
     */
    constructor(retryDelayMillis: Long) {
        this.retryDelayMillis = retryDelayMillis
    }

    /**
     * zipWith方法是将原始observable和新的Observable.range变换到同一个事件层次
     * flatMap方法则对每个原始事件执行延时操作，返回Wrapper对象作为下一个流程的split事件。
     */
    @Throws(Exception::class)
    override fun apply(observable: Observable<out Throwable>): Observable<*> {
        // range yields 1 to maxRetryCount+1, so index counts the attempt. With the defaults of 3
        // and 3000, errors wait 3000, 6000 and 9000 ms. The fourth error has index 4 and is
        // rethrown.
        return observable.zipWith(
            Observable.range(1, maxRetryCount + 1), BiFunction<Throwable, Int, Wrapper> { throwable, index -> Wrapper(index, throwable) }
        ).flatMap { wrapper: Wrapper ->
            if ((wrapper.throwable is ConnectException
                        || wrapper.throwable is SocketTimeoutException
                        || wrapper.throwable is TimeoutException
                        || wrapper.throwable is HttpException)
                && wrapper.index < maxRetryCount + 1 //如果超出重试次数也抛出错误，否则默认是会进入onCompleted
            ) {
                // The timer tick makes retryWhen resubscribe. The error branch ends retrying and
                // passes the failure downstream.
                Observable.timer(
                    retryDelayMillis * wrapper.index,
                    TimeUnit.MILLISECONDS
                )
            } else Observable.error<Any>(wrapper.throwable)
        }
    }

    private inner class Wrapper internal constructor(val index: Int, val throwable: Throwable)

}
