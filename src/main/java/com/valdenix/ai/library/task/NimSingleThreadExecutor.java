/*
 * Runs work on one shared background thread and delivers results on the main thread. A lazily
 * created singleton owns a single-thread executor and a Handler on the application's main looper.
 * execute wraps a NimTask so that runInBackground runs on the worker and onCompleted is posted
 * back with its result. A plain Runnable runs on the worker with no callback, and every submission
 * runs in order, one at a time.
 */
package com.valdenix.ai.library.task;

import android.os.Handler;

import com.valdenix.ai.library.config.AppConfig;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class NimSingleThreadExecutor {
    private static NimSingleThreadExecutor instance;
    private Handler uiHandler;
    private Executor executor;

    public static synchronized NimSingleThreadExecutor getInstance() {
        if (instance == null) {
            instance = new NimSingleThreadExecutor();
        }
        return instance;
    }

    private NimSingleThreadExecutor() {
        // The application must already be available from AppConfig when getInstance is first
        // called, because the main looper is taken from it here.
        uiHandler = new Handler(AppConfig.INSTANCE.getApplication().getMainLooper());
        this.executor = Executors.newSingleThreadExecutor();
    }

    public interface NimTask<T> {
        T runInBackground();

        void onCompleted(T param);
    }

    public <T> void execute(final NimTask<T> task) {
        if (executor != null) {
            executor.execute(new NimRunnable<T>(task));
        }
    }

    public void execute(Runnable r) {
        if (executor != null) {
            executor.execute(r);
        }
    }

    private class NimRunnable<T> implements Runnable {
        private NimTask<T> task;

        public NimRunnable(NimTask<T> task) {
            this.task = task;
        }

        @Override
        public void run() {
            final T res = task.runInBackground();
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.onCompleted(res);
                    }
                });
            }
        }
    }
}
