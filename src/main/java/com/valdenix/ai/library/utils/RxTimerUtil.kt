package com.valdenix.ai.library.utils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

object RxTimerUtil {

    /**
     * One shared handle: a new postDelay or interval cancels the timer before it, so cancel stops
     * the one timer that runs.
     */
    private var mDisposable: Disposable? = null

    fun postDelay(milliseconds: Long, task: ((Long) -> Unit)? = null) {
        cancel()
        mDisposable = Observable.timer(milliseconds, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                // A one-shot timer ends by itself after its task, which may have started the next timer.
                task?.invoke(it)
            }
    }

    fun interval(milliseconds: Long, task: ((Long) -> Unit)? = null) {
        cancel()
        mDisposable =
            Observable.interval(milliseconds, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Keeps firing every period until cancel is called.
                    task?.invoke(it)
                }
    }

    //取消定时任务
    fun cancel() {
        mDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }
}
