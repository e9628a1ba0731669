package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.NetworkTrackerInfo;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.session.SessionData;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a finished session's per-network event counts to the server and clears them from the
 * session once the server took them; counts the server did not take are kept.
 */
public class SendNetworkTrackerTask extends BaseAsyncTask<SessionData> {

    private SessionData session;

    /**
     * Constructor for send network tracker task
     *
     * @param context      is Context Application context
     * @param tellalinConfig  is TellalinConfig object
     * @param taskCallback is TaskCallback for providing callbacks
     */
    public SendNetworkTrackerTask(Context context, TellalinConfig tellalinConfig, TaskCallback taskCallback) {
        super(context, tellalinConfig, taskCallback);
    }

    /**
     * This function posts the session's tracker counts in the background thread.
     *
     * @param sessions the session whose counts to send
     * @return TaskResult of the asynchronous process
     */
    @Override
    protected TaskResult doInBackground(SessionData... sessions) {
        session = sessions[0];
        // One entry per (network id, event), for example [{"id":1,"event":0,"count":2}].
        JSONArray tracker = new JSONArray();
        try {
            for (NetworkTrackerInfo info : session.getNetworkTrackerInfo()) {
                tracker.put(new JSONObject().put("id", info.getId()).put("event", info.getEvent())
                        .put("count", info.getCount()));
            }
        } catch (JSONException exception) {
            Logger.printStackTrace(exception);
            return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{exception.getMessage()});
        }
        StringBuilder builder = new StringBuilder();
        HttpUtils.appendRequestParam(builder, "&session_id=", session.getSessionId().toString());
        HttpUtils.appendRequestParam(builder, "&tracker=", tracker.toString());
        return postToServer("https://vdo.adnetwork.example/index.php/api/networkTracker", builder);
    }

    /**
     * Clears the sent counts once the server took them. This runs on the main thread, where
     * SessionManager walks its list of sessions.
     */
    @Override
    protected void onPostExecute(TaskResult taskResult) {
        super.onPostExecute(taskResult);
        if (taskResult != null && taskResult.getResultType() == TaskResultType.TASK_RESULT_SUCCESS) {
            SessionManager.removeNetworkTracking(this.context, session);
        }
    }
}
