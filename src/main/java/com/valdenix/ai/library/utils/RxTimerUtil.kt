package com.valdenix.ai.library.utils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

object RxTimerUtil {

    /**
     * One shared handle: a new postDelay or interval replaces it, so cancel only stops the most
     * recent timer.
     */
    private var mDisposable: Disposable? = null

    fun postDelay(milliseconds: Long, task: ((Long) -> Unit)? = null) {
        mDisposable = Observable.timer(milliseconds, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                task?.invoke(it)
                // A one-shot timer clears itself after running its task.
                cancel()
            }
    }

    fun interval(milliseconds: Long, task: ((Long) -> Unit)? = null) {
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
