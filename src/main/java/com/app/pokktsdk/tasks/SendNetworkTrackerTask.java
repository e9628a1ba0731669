package com.app.pokktsdk.tasks;

// PLACEHOLDER (to be replaced)
public class SendNetworkTrackerTask extends BaseAsyncTask<com.app.pokktsdk.session.SessionData> {
    public SendNetworkTrackerTask(android.content.Context context, com.app.pokktsdk.TellalinConfig tellalinConfig, com.app.pokktsdk.listeners.TaskCallback taskCallback) {
        super(context, tellalinConfig, taskCallback);
    }

    @Override
    protected com.app.pokktsdk.model.TaskResult doInBackground(com.app.pokktsdk.session.SessionData... params) {
        throw new UnsupportedOperationException("placeholder");
    }
}
