package com.app.pokktsdk.tasks;

// PLACEHOLDER (to be replaced)
public class SendIAPDetailsTask extends BaseAsyncTask<com.app.pokktsdk.model.InAppPurchaseDetail> {
    public SendIAPDetailsTask(android.content.Context context, com.app.pokktsdk.TellalinConfig tellalinConfig, com.app.pokktsdk.listeners.TaskCallback taskCallback) {
        super(context, tellalinConfig, taskCallback);
    }

    @Override
    protected com.app.pokktsdk.model.TaskResult doInBackground(com.app.pokktsdk.model.InAppPurchaseDetail... params) {
        throw new UnsupportedOperationException("placeholder");
    }
}
