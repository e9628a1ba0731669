package com.app.pokktsdk.tasks;

import android.content.Context;
import android.database.Cursor;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.DataBase;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes every cached offer whose expiry has passed, with its video and banner files.
 */
public class RemoveExpiredOffersTask extends BaseAsyncTask<Void> {

    /**
     * Constructor for remove expired offers task
     *
     * @param context      is Context Application context
     * @param tellalinConfig  is TellalinConfig object
     * @param taskCallback is TaskCallback for providing callbacks
     */
    public RemoveExpiredOffersTask(Context context, TellalinConfig tellalinConfig, TaskCallback taskCallback) {
        super(context, tellalinConfig, taskCallback);
    }

    /**
     * This function removes the expired offers in the background thread.
     *
     * @param params unused
     * @return TaskResult of the asynchronous process
     */
    @Override
    protected TaskResult doInBackground(Void... params) {
        TaskResult taskResult = null;
        List<String> expiredOfferIds = new ArrayList<>();
        DataBase db = new DataBase(this.context);
        Cursor cursor = null;
        try {
            try {
                db.open();
                // expiry is in epoch milliseconds.
                cursor = db.query("tbl_offer", 1, "expiry<?",
                        new String[]{Long.toString(System.currentTimeMillis())}, null, null, null);
                while (cursor.moveToNext()) {
                    expiredOfferIds.add(cursor.getString(cursor.getColumnIndex("offer_id")));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
            // Deleted after the cursor is closed; deleteVideoOffer opens the database itself.
            for (String offerId : expiredOfferIds) {
                Logger.e("Removing expired offer : " + offerId);
                TellalinUtils.deleteVideoOffer(this.context, offerId);
            }
            taskResult = new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, null);
        } catch (Exception exception) {
            Logger.printStackTrace(exception);
            taskResult = new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{exception.getMessage()});
        }
        return taskResult;
    }
}
