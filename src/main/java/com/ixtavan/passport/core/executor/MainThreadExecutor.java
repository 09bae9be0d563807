/*
 * Posts runnables to a main-looper Handler, so even calls made from the main thread run later,
 * never inline.
 */
package com.ixtavan.passport.core.executor;

import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程执行回调
 */
public class MainThreadExecutor implements Executor {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable runnable) {
        mHandler.post(runnable);
    }
}
