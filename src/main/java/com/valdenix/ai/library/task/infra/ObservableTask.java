/*
 * Base for tasks whose results and progress are broadcast to registered TaskObserver instances.
 * Each instance gets its own TaskObservable in the constructor, and the protected notify methods
 * pass this task and the given array to it.
 */
package com.valdenix.ai.library.task.infra;

public abstract class ObservableTask extends Task {
    private TaskObservable observable;

    public ObservableTask() {
        observable = new TaskObservable();
    }

    /** 注册一个任务结果观察者 */
    public void registerObserver(TaskObserver obs) {
        observable.registerObserver(obs);
    }

    /** 取消注册一个任务结果观察者 */
    public void unregisterObserver(TaskObserver obs) {
        observable.unregisterObserver(obs);
    }

    /** 通知观察者任务结果 */
    protected final void notifyTaskResult(Object[] results) {
        observable.onTaskResult(this, results);
    }

    /** 通知观察者任务进度 */
    protected final void notifyTaskProgress(Object[] params) {
        observable.onTaskProgress(this, params);
    }
}
