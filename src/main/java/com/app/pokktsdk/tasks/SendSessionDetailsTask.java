package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.session.SessionData;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.util.HttpUtils;

/**
 * Sends a finished session's counters to the server and removes the session once the server took
 * it; a session the server did not take is kept and sent again at the next start.
 */
public class SendSessionDetailsTask extends BaseAsyncTask<SessionData> {

    private SessionData session;

    /**
     * Constructor for send session details task
     *
     * @param context      is Context Application context
     * @param tellalinConfig  is TellalinConfig object
     * @param taskCallback is TaskCallback for providing callbacks
     */
    public SendSessionDetailsTask(Context context, TellalinConfig tellalinConfig, TaskCallback taskCallback) {
        super(context, tellalinConfig, taskCallback);
    }

    /**
     * This function posts the session in the background thread.
     *
     * @param sessions the session to send
     * @return TaskResult of the asynchronous process
     */
    @Override
    protected TaskResult doInBackground(SessionData... sessions) {
        session = sessions[0];
        StringBuilder builder = new StringBuilder();
        HttpUtils.appendRequestParam(builder, "&session=", SessionManager.getSessionDataJSON(session).toString());

        return postToServer("https://vdo.adnetwork.example/index.php/api/sessionDetails", builder);
    }

    /**
     * Removes the session once the server took it. This runs on the main thread, where
     * SessionManager walks its list of sessions.
     */
    @Override
    protected void onPostExecute(TaskResult taskResult) {
        super.onPostExecute(taskResult);
        if (taskResult != null && taskResult.getResultType() == TaskResultType.TASK_RESULT_SUCCESS) {
            SessionManager.removeSessionData(this.context, session);
        }
    }
}
