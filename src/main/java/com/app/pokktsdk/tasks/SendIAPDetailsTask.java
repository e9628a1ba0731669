package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.InAppPurchaseDetail;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.HttpUtils;

/**
 * Sends an in-app purchase the app reported (product, price, currency) to the server.
 */
public class SendIAPDetailsTask extends BaseAsyncTask<InAppPurchaseDetail> {

    /**
     * Constructor for send IAP details task
     *
     * @param context      is Context Application context
     * @param tellalinConfig  is TellalinConfig object
     * @param taskCallback is TaskCallback for providing callbacks
     */
    public SendIAPDetailsTask(Context context, TellalinConfig tellalinConfig, TaskCallback taskCallback) {
        super(context, tellalinConfig, taskCallback);
    }

    /**
     * This function posts the purchase in the background thread.
     *
     * @param purchases the purchase to send
     * @return TaskResult of the asynchronous process
     */
    @Override
    protected TaskResult doInBackground(InAppPurchaseDetail... purchases) {
        InAppPurchaseDetail purchase = purchases[0];
        StringBuilder builder = new StringBuilder();
        HttpUtils.appendRequestParam(builder, "&product_id=", purchase.getProductId());
        HttpUtils.appendRequestParam(builder, "&price=", Integer.toString(purchase.getPrice()));
        HttpUtils.appendRequestParam(builder, "&currency=", purchase.getCurrency());

        return postToServer("https://vdo.adnetwork.example/index.php/api/trackIAP", builder);
    }
}
