package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

import org.json.JSONObject;

/**
 * Registers the user with the server and stores the access key it answers with. The raw response
 * is the success result, so callers can read the status themselves.
 */
public class SendUserInfoTask extends BaseAsyncTask<String> {

    /**
     * Constructor for send user info task
     *
     * @param context      is Context Application context
     * @param tellalinConfig  is TellalinConfig object
     * @param taskCallback is TaskCallback for providing callbacks
     */
    public SendUserInfoTask(Context context, TellalinConfig tellalinConfig, TaskCallback taskCallback) {
        super(context, tellalinConfig, taskCallback);
    }

    /**
     * This function posts the registration in the background thread.
     *
     * @param params the register url and the request parameters to post
     * @return TaskResult holding the raw response on success, or the failure message
     */
    @Override
    protected TaskResult doInBackground(String... params) {
        TaskResult taskResult = null;
        try {
            Logger.e("SendUserInfoTask request with Url :: " + params[0]);
            String strResponse = HttpUtils.reqPost(params[0], params[1]);
            Logger.e("SendUserInfoTask response :: " + strResponse);
            if (TellalinUtils.hasValue(strResponse)) {
                // The key is stored here too, because the session path registers through this task
                // and its callback does not store it. "others" is a JSON string holding "accesskey".
                JSONObject mainJson = new JSONObject(strResponse);
                if ("1".equalsIgnoreCase(mainJson.optString("status").trim())) {
                    JSONObject othersJson = new JSONObject(mainJson.getString("others"));
                    TellalinStorage.getStore(this.context).setAccessKey(othersJson.getString("accesskey").trim());
                }
                taskResult = new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{strResponse});
            } else {
                taskResult = new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"Got no response from server"});
            }
        } catch (Exception exception) {
            Logger.printStackTrace(exception);
            taskResult = new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{exception.getMessage()});
        }
        return taskResult;
    }
}
