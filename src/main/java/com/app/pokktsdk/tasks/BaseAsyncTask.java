package com.app.pokktsdk.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.TaskResult;

/**
 * A background task whose result reaches its callback, when it has one, on the main thread:
 * success for TASK_RESULT_SUCCESS, failure otherwise.
 */
public abstract class BaseAsyncTask<T> extends AsyncTask<T, Integer, TaskResult> {

    protected Context context;
    protected TellalinConfig tellalinConfig;
    private TaskCallback taskCallback;

    public BaseAsyncTask(Context context, TellalinConfig tellalinConfig, TaskCallback taskCallback) {
        this.context = context;
        this.tellalinConfig = tellalinConfig;
        this.taskCallback = taskCallback;
    }

    @Override
    protected void onPostExecute(TaskResult taskResult) {
        if (taskCallback == null) {
            return;
        }
        if (taskResult != null && taskResult.getResultType() == TaskResultType.TASK_RESULT_SUCCESS) {
            taskCallback.success(context, tellalinConfig, taskResult.getResults());
        } else {
            taskCallback.failure(context, tellalinConfig,
                    taskResult != null ? taskResult.getResults() : new String[]{"No result"});
        }
    }
}
