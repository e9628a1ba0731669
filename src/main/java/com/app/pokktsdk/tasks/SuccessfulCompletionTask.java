package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinPackage;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.model.VideoCampaign;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

import org.json.JSONObject;

/**
 * Reports a completed incentivised video to the server, which grants its coins. Success carries
 * {coins, transaction id}; failure carries a message. A call that gets no answer keeps its request
 * as the store's pending success param, which the next caching run sends again; any answer clears
 * it.
 */
public class SuccessfulCompletionTask extends BaseAsyncTask<String> {

    /**
     * Constructor for successful completion task
     *
     * @param context      is Context Application context
     * @param tellalinConfig  is TellalinConfig object
     * @param taskCallback is TaskCallback for providing callbacks
     */
    public SuccessfulCompletionTask(Context context, TellalinConfig tellalinConfig, TaskCallback taskCallback) {
        super(context, tellalinConfig, taskCallback);
    }

    /**
     * Builds the request parameters this task posts for a completed campaign: the access key, the
     * campaign's offer, campaign and track ids, and the common parameters.
     *
     * @param context     is the Application context
     * @param tellalinConfig is the config object
     * @param videoCampaign  is the completed campaign
     * @return the parameters to pass as the second argument of execute
     */
    public static String createSuccessParam(Context context, TellalinConfig tellalinConfig, VideoCampaign videoCampaign) {
        StringBuilder builder = new StringBuilder();
        HttpUtils.appendRequestParam(builder, "key=", TellalinStorage.getStore(context).getAccessKey());
        HttpUtils.appendRequestParam(builder, "&offer_id=", videoCampaign.getOfferId());
        HttpUtils.appendRequestParam(builder, "&campaign_id=", videoCampaign.getCampaignId());
        HttpUtils.appendRequestParam(builder, "&track_id=", videoCampaign.getTrackId());
        // prepare the common request string for all POST and GET calls.
        TellalinPackage.getTellalinPackage().prepare(context, tellalinConfig, false);
        builder.append(TellalinPackage.getTellalinPackage().getAsRequestString(tellalinConfig));
        return builder.toString();
    }

    /**
     * This function posts the completion in the background thread.
     *
     * @param params the completion url and the parameters to post
     * @return TaskResult of the asynchronous process
     */
    @Override
    protected TaskResult doInBackground(String... params) {
        TaskResult taskResult = null;
        String strResponse = null;
        try {
            Logger.e("SuccessfulCompletionTask request with Url :: " + params[0]);
            strResponse = HttpUtils.reqPost(params[0], params[1]);
            Logger.e("SuccessfulCompletionTask response :: " + strResponse);
        } catch (Exception exception) {
            Logger.printStackTrace(exception);
        }

        if (!TellalinUtils.hasValue(strResponse)) {
            // Kept so that the next caching run sends it again.
            TellalinStorage.getStore(this.context).setPendingSuccessParam(params[1]);
            return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"Got no response from server"});
        }

        // Any answer clears it: a replayed completion the server already credited answers status 0.
        TellalinStorage.getStore(this.context).setPendingSuccessParam(null);
        try {
            JSONObject mainJson = new JSONObject(strResponse);
            if ("1".equalsIgnoreCase(mainJson.optString("status").trim())) {
                taskResult = new TaskResult(TaskResultType.TASK_RESULT_SUCCESS,
                        new String[]{mainJson.getString("coins"), mainJson.getString("transaction_id")});
            } else {
                taskResult = new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{mainJson.optString("message")});
            }
        } catch (Exception exception) {
            Logger.printStackTrace(exception);
            taskResult = new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{exception.getMessage()});
        }
        return taskResult;
    }
}
