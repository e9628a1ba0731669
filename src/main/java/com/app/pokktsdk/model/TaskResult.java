/*
 * Pairs whether a task succeeded with its result strings; both are fixed at construction.
 */
package com.app.pokktsdk.model;

import com.app.pokktsdk.enums.TaskResultType;

/**
 * A task's outcome; the results may be null.
 */
public class TaskResult {

    private TaskResultType resultType;
    private String[] results;

    public TaskResult(TaskResultType resultType, String[] results) {
        this.resultType = resultType;
        this.results = results;
    }

    public TaskResultType getResultType() {
        return resultType;
    }

    /**
     * Returns the array itself, not a copy, so changes a caller makes show in this object.
     */
    public String[] getResults() {
        return results;
    }
}
