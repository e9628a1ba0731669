package com.app.pokktsdk.tasks;

// PLACEHOLDER (to be replaced)
public class RemoveExpiredOffersTask extends BaseAsyncTask<Void> {
    public RemoveExpiredOffersTask(android.content.Context context, com.app.pokktsdk.TellalinConfig tellalinConfig, com.app.pokktsdk.listeners.TaskCallback taskCallback) {
        super(context, tellalinConfig, taskCallback);
    }

    @Override
    protected com.app.pokktsdk.model.TaskResult doInBackground(Void... params) {
        throw new UnsupportedOperationException("placeholder");
    }
}
