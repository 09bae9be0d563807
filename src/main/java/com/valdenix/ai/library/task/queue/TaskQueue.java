/*
 * Runs queued tasks one at a time, starting each only after the previous one reports through its
 * TaskCallback. The head is peeked rather than polled, so a running task stays queued until its
 * finish callback removes it. That callback notifies the caller and calls exec again, until the
 * queue is empty or clear has set the state to IDLE.
 */
package com.valdenix.ai.library.task.queue;

import android.text.TextUtils;

import com.valdenix.ai.library.utils.Blog;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 队列<br>
 * 支持类型：Task
 */
public class TaskQueue<T extends Task> {
    private static final String TAG = "TaskQueue";
    /** 任务队列 */
    private final ConcurrentLinkedQueue<T> data = new ConcurrentLinkedQueue<>();
    /** 队列运行状态，空闲/运行中 */
    private QueueState queueState;
    private ProgressChangedListener progressChangedListener;

    private TaskQueue() {
        this.queueState = QueueState.IDLE;
    }

    /** 创建队列 */
    public static TaskQueue createQueue() {
        return new TaskQueue();
    }

    /**
     * 入队
     *
     * @param obj 元素
     */
    public void offer(T obj) {
        data.offer(obj);
        Blog.i(TAG, "add,队列元素：" + data.size());
    }

    /**
     * 根据id获取元素
     *
     * @param id 要获取的元素id
     * @return 获取到的元素
     */
    public T get(String id) {
        // An empty or null id matches nothing; otherwise the first task in queue order with an
        // equal id is returned.
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        for (T task : data) {
            if (TextUtils.equals(id, task.id)) {
                return task;
            }
        }
        return null;
    }

    /** 取队头元素，不删除 */
    public T peek() {
        if (data.isEmpty()) {
            return null;
        }
        return data.peek();
    }

    /**
     * 移除元素
     *
     * @param id 元素id
     * @return 是否移除 true：移除成功  false：失败
     */
    public boolean remove(String id) {
        if (data.isEmpty() || TextUtils.isEmpty(id)) {
            return false;
        }
        return remove(get(id));
    }

    /**
     * 移除元素
     *
     * @param t 元素
     * @return 是否移除 true：移除成功  false：失败
     */
    private boolean remove(T t) {
        if (t == null) {
            return false;
        }
        // Removing a task that is still running cancels it first. A task removed after finishing
        // is already SUCCESS or FAIL and is not cancelled.
        if (t.taskState == TaskState.RUNNING) {
            t.cancel();
        }
        return data.remove(t);
    }

    /** 获取队列元素，并移除 */
    public T poll() {
        if (data.isEmpty()) {
            Blog.i(TAG, "pop,队列元素为空");
            return null;
        }
        return data.poll();
    }

    /** 队列是否为空 */
    public boolean isEmpty() {
        return data.isEmpty();
    }

    /** 清空 */
    public void clear() {
        // Setting IDLE stops the chain: a finish callback still pending for an in-flight task sees
        // IDLE after its own removal and does not start the next task.
        queueState = QueueState.IDLE;
        data.clear();
    }

    /**
     * 开始执行，上一个任务执行完成会继续执行下个任务，直到队列清空
     *
     * @param callback 队列及任务回调
     */
    public void execute(Callback callback) {
        // A second execute while running is ignored along with its callback, so only the first
        // caller's callback hears about finished tasks and the end of the queue.
        if (queueState == QueueState.RUNNING) {
            Blog.i(TAG, "execute,队列运行中," + data.size());
            return;
        }
        exec(callback);
    }

    /**
     * 执行任务
     *
     * @param callback 回调
     */
    private void exec(final Callback callback) {
        queueState = QueueState.RUNNING;
        // Peek keeps the task in the queue while it runs, so get and remove can still find it by
        // id.
        final T task = peek();
        if (task != null) {
            task.taskState = TaskState.RUNNING;
            task.run(new Task.TaskCallback() {
                @Override
                public void onTaskFinish(boolean isSuccess) {
                    // State is set before remove so the finished task is not cancelled there.
                    task.taskState = isSuccess ? TaskState.SUCCESS : TaskState.FAIL;
                    Blog.i(TAG, String.format("execute,Task执行完毕, id= %s, taskState= %s, size= %s",
                            task.id, task.taskState, data.size()));
                    remove(task);
                    if (callback != null) {
                        callback.onTaskFinish(task);
                    }
                    // 执行下一个任务
                    Blog.i(TAG, String.format("进入下一个Task,size = %s , queueState= %s",
                            data.size(), queueState));
                    if (queueState == QueueState.IDLE) {
                        return;
                    }
                    // The next task starts from inside this callback, on whichever thread the
                    // finished task invoked it.
                    exec(callback);
                }

                @Override
                public void onTaskCancel() {
                    // 取消相当于失败，然后继续执行下一个任务
                    onTaskFinish(false);
                }

                @Override
                public void onProgress(long loaded, long total) {
                    // A non-positive total is dropped to avoid dividing by zero; for example,
                    // loaded 512 of total 2048 stores progress 0.25.
                    if (total <= 0) {
                        return;
                    }
                    task.progress = (loaded * 1.0f / total);
                    if (progressChangedListener != null) {
                        progressChangedListener.onProgress(task.id, loaded, total);
                    }
                }
            });
        } else {
            // An empty queue ends the run: state returns to IDLE so a later execute can start
            // again, then onQueueFinish fires.
            queueState = QueueState.IDLE;
            Blog.i(TAG, "execute,队列运行结束");
            if (callback != null) {
                callback.onQueueFinish();
            }
        }
    }

    public void registerProgressChanged(ProgressChangedListener progressChangedListener) {
        this.progressChangedListener = progressChangedListener;
    }

    public interface ProgressChangedListener {
        void onProgress(String id, long loadedBytes, long totalBytes);
    }

    public enum TaskState {
        WAITING,
        RUNNING,
        FAIL,
        SUCCESS;
    }

    public enum QueueState {
        RUNNING, IDLE;
    }

    /** 队列回调函数 */
    public interface Callback {

        void onTaskFinish(Task task);

        void onQueueFinish();
    }

}
