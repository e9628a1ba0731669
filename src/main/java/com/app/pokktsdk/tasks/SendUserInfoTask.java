package com.app.pokktsdk.tasks;

// PLACEHOLDER (to be replaced)
public class SendUserInfoTask extends BaseAsyncTask<String> {
    public SendUserInfoTask(android.content.Context context, com.app.pokktsdk.TellalinConfig tellalinConfig, com.app.pokktsdk.listeners.TaskCallback taskCallback) {
        super(context, tellalinConfig, taskCallback);
    }

    @Override
    protected com.app.pokktsdk.model.TaskResult doInBackground(String... params) {
        throw new UnsupportedOperationException("placeholder");
    }
}
