package com.app.pokktsdk.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinPackage;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

import org.json.JSONObject;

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

    /**
     * Posts the access key, the common request parameters and then the task's own ones ("&k=v...")
     * to the server. Status "1" is success; any other answer, or none, fails with its message.
     */
    protected TaskResult postToServer(String url, StringBuilder params) {
        try {
            StringBuilder builder = new StringBuilder();
            HttpUtils.appendRequestParam(builder, "key=", TellalinStorage.getStore(context).getAccessKey());
            // prepare the common request string for all POST and GET calls.
            TellalinPackage.getTellalinPackage().prepare(context, tellalinConfig, false);
            builder.append(TellalinPackage.getTellalinPackage().getAsRequestString(tellalinConfig));
            builder.append(params);

            Logger.e(getClass().getSimpleName() + " request :: " + builder);
            String strResponse = HttpUtils.reqPost(url, builder.toString());
            Logger.e(getClass().getSimpleName() + " response :: " + strResponse);
            if (!TellalinUtils.hasValue(strResponse)) {
                return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"Got no response from server"});
            }
            JSONObject mainJson = new JSONObject(strResponse);
            if ("1".equalsIgnoreCase(mainJson.optString("status").trim())) {
                return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, null);
            }
            return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{mainJson.optString("message")});
        } catch (Exception exception) {
            Logger.printStackTrace(exception);
            return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{exception.getMessage()});
        }
    }
}
