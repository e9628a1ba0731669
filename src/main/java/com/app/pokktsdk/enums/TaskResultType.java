package com.app.pokktsdk.enums;

/**
 * Whether a task succeeded or failed; TaskResult pairs it with the task's result strings.
 */
public enum TaskResultType {
    TASK_RESULT_SUCCESS,
    TASK_RESULT_FAILURE
}
