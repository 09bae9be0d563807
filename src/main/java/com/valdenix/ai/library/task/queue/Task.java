/*
 * Base unit of work for TaskQueue: an id, a progress fraction and a state that the queue writes as
 * it runs the task.
 */
package com.valdenix.ai.library.task.queue;

public abstract class Task {
    /** id */
    public String id;
    /** 进度 */
    public float progress;
    /** 状态 */
    public TaskQueue.TaskState taskState;

    /**
     * Every task starts WAITING. TaskQueue sets RUNNING, then SUCCESS or FAIL, and calls cancel
     * only on a task that is still RUNNING when it is removed.
     */
    public Task(String id) {
        this.taskState = TaskQueue.TaskState.WAITING;
        this.id = id;
    }

    /** 任务回调 */
    public interface TaskCallback {
        /** 任务执行完成回调 */
        void onTaskFinish(boolean isSuccess);

        /** 任务执行取消回调 */
        void onTaskCancel();

        /** 任务执行进度回调 */
        void onProgress(long loaded, long total);
    }

    /** 执行任务，注意：回调必须要调用 */
    public abstract void run(TaskCallback callback);

    /** 取消任务 */
    public void cancel() {

    }
}
