/*
 * Single-method dispatch contract; implementations decide which thread runs each runnable.
 */
package com.ixtavan.passport.core.executor;

/**
 * 回调线程调度
 */
public interface Executor {

    void execute(Runnable runnable);
}
