package com.valdenix.ai.library.task.infra;

import java.util.Collection;

/**
 * Keeps tasks retrievable by id. registered() lets callers check before registering the same task
 * again.
 */
public interface TaskRegistry {
    /**
     * 注册任务
     *
     * @param r 任务对象
     * @return 返回注册的任务
     */
    Task register(Task r);

    /**
     * 注销任务
     *
     * @param r 任务对象
     * @return 注销的任务
     */
    Task unregister(Task r);

    /**
     * 根据id查询任务
     *
     * @param taskId 任务id
     * @return 返回任务对象
     */
    Task query(String taskId);

    /**
     * 注册的所有任务
     *
     * @return 所有任务
     */
    Collection<Task> queryAll();

    /**
     * 判断任务是否已经注册
     *
     * @param r 查询的任务
     * @return 是否已经注册
     */
    boolean registered(Task r);

    int count();
}
