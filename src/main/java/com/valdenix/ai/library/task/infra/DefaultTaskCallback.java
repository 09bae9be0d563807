/*
 * Callback reporting that a named task finished, with a numeric code and an untyped payload.
 */
package com.valdenix.ai.library.task.infra;

public interface DefaultTaskCallback {
    void onFinish(String taskName, int code, Object params);
}
