package com.valdenix.ai.library.rx;

import com.valdenix.ai.library.utils.Blog;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * Used as a retryWhen handler. Each upstream error becomes either a one-item Observable, which
 * triggers a resubscribe, or the same error, which ends the retries.
 */
public class RetryWithFunction implements Function<Observable<? extends Throwable>, Observable<?>> {
    private static final String TAG = "RetryWithFunction";
    private final int maxRetries;
    private int retryCount;

    public RetryWithFunction(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public Observable<?> apply(Observable<? extends Throwable> observable) throws Exception {
        return observable.flatMap((Function<Throwable, Observable<?>>) throwable -> {
            Blog.e(TAG, throwable.toString());
            // The count lives on the instance and is never reset. With maxRetries 3, the fourth
            // error from any subscription using this instance is passed through.
            if (++retryCount <= maxRetries) {
                // When this Observable calls onNext, the original
                // Observable will be retried (i.e. re-subscribed).
                // 值不重要，只是想用于区分错误类型和正确值
                Blog.d(TAG, "get error, retry count " + retryCount);
                return Observable.just("" + retryCount);
            }
            // Max retries hit. Just pass the error along.
            return Observable.error(throwable);
        });
    }
}
