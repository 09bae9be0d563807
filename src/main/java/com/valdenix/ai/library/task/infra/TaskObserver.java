/*
 * Receiver for a task's result and progress arrays, each call naming the source task.
 */
package com.valdenix.ai.library.task.infra;

public interface TaskObserver {
    void onTaskResult(Task task, Object[] results);

    void onTaskProgress(Task task, Object[] values);
}
