package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.HttpUtils;

/**
 * Tells the server that the app asked for an ad (each cache call), as the ad_request event of the
 * ad life cycle.
 */
public class AdLifeCycleTask extends BaseAsyncTask<Void> {

    /**
     * Constructor for ad life cycle task
     *
     * @param context      is Context Application context
     * @param tellalinConfig  is TellalinConfig object
     * @param taskCallback is TaskCallback for providing callbacks
     */
    public AdLifeCycleTask(Context context, TellalinConfig tellalinConfig, TaskCallback taskCallback) {
        super(context, tellalinConfig, taskCallback);
    }

    /**
     * This function posts the ad request in the background thread.
     *
     * @param params unused
     * @return TaskResult of the asynchronous process
     */
    @Override
    protected TaskResult doInBackground(Void... params) {
        StringBuilder builder = new StringBuilder();
        HttpUtils.appendRequestParam(builder, "&event=", "ad_request");

        return postToServer("https://vdo.adnetwork.example/index.php/api/adLifeCycle", builder);
    }
}
