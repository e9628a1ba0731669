package com.app.pokktsdk.tasks;

// PLACEHOLDER (to be replaced)
public class SendEventTask extends BaseAsyncTask<com.app.pokktsdk.model.EventInfo> {
    public SendEventTask(android.content.Context context, com.app.pokktsdk.TellalinConfig tellalinConfig, com.app.pokktsdk.listeners.TaskCallback taskCallback) {
        super(context, tellalinConfig, taskCallback);
    }

    @Override
    protected com.app.pokktsdk.model.TaskResult doInBackground(com.app.pokktsdk.model.EventInfo... params) {
        throw new UnsupportedOperationException("placeholder");
    }
}
