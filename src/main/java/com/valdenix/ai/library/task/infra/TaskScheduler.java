package com.valdenix.ai.library.task.infra;

/**
 * Queues Task objects under a unique id. schedule returns the queued task, and scheduled looks one
 * up by that id.
 */
public interface TaskScheduler {
    /**
     * 将任务排入队列
     *
     * @param createOrUpdate 是否创建或更新任务
     * @param taskId 任务的唯一id
     * @param r      执行基类
     * @return 任务对象
     */
    Task schedule(boolean createOrUpdate, String taskId, Task r, Object... params);

    /**
     * 根据id获取任务
     *
     * @param taskId 任务id
     * @return 任务对象
     */
    Task scheduled(String taskId);

    /**
     * 将任务移除队列
     *
     * @param r 任务对象
     */
    void unschedule(Task r);

    /**
     * 重新排入队列
     *
     * @param r 任务对象
     */
    void reschedule(Task r);

    /** 取消所有任务 */
    void cancelAll();

    /**
     * 队列长度
     *
     * @return 队列中任务长度
     */
    int count();
}
