package com.app.pokktsdk.tasks;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinPackage;
import com.app.pokktsdk.enums.ErrorCode;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.DataBase;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.Parser;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

/**
 * This task requests the video list for a network from the server and
 * parses the response into the current video campaign.
 */
public class GetVideoListTask extends BaseAsyncTask<Network> {

    public GetVideoListTask(Context context, TellalinConfig tellalinConfig, TaskCallback taskCallback) {
        super(context, tellalinConfig, taskCallback);
        Logger.e("inside constructor of GetVideoListTask");
    }

    /**
     * This function is responsible for completing the video list request
     * in the background thread.
     * @param networkObject is Network object
     * @return taskResult is TaskResult object for building request in background task
     */
    @Override
    protected TaskResult doInBackground(Network... networkObject) {
        TaskResult taskResult = null;
        try {
            // Both the access key and the bundle name must be non-blank. A null value makes trim()
            // throw, and that exception is caught below as a failure.
            if (TellalinUtils.hasValue(TellalinStorage.getStore(this.context).getAccessKey().trim())
                    && TellalinUtils.hasValue(TellalinPackage.getTellalinPackage().appBundleName.trim())) {
                Network network = networkObject[0];
                String request = createGetVideoRequestUrl(this.context,
                        tellalinConfig, TellalinUtils.isVideoInfoInCache(), network.getNetworkId());
                Logger.e("GetVideoListTask request with Url :: " + request);
                String strResponse = HttpUtils.reqGet(request);
                Logger.e("GetVideoListTask onPostExecute results :: " + strResponse);
                if (TellalinUtils.hasValue(strResponse)) {
                    Logger.e("before parseVideoListResponse in onPostExecute of GetVideoListTask :: ");
                    Parser.parseVideoListResponse(strResponse, this.context, network);
                    // Success is judged by TellalinUtils.currentVideoCampaign after parsing, not by
                    // any value the parser returns.
                    if (TellalinUtils.currentVideoCampaign == null) {
                        taskResult = new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"No Videos Available !!"});
                    } else {
                        taskResult = new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, null);
                    }
                } else {
                    taskResult = new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"Got no response from server"});
                }
            } else {
                taskResult = new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"User not registered or unknown application!"});
            }
        } catch (Exception exception) {
            // getMessage() may be null, so the result text can be null.
            taskResult = new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{exception.getMessage()});
        }
        return taskResult;
    }

    /**
     * This method create request url to get video from server
     *
     * @param context     is the Application context
     * @param tellalinConfig is the config object
     * @param isCache     if cache flag is true
     * @param networkId   is the network id of the network
     * @return the constructed string
     * @throws PokktException for any exception
     */
    private String createGetVideoRequestUrl(Context context, TellalinConfig tellalinConfig,
                                            boolean isCache, String networkId) throws PokktException {
        int resolution = 0;
        if (AndroidDeviceInfo.getNetworkClass(context).equalsIgnoreCase("Wifi")) {
            resolution = 1;
        }
        // preroll is 1 when video info is already cached, and 0 otherwise.
        int preRoll = isCache ? 1 : 0;
        StringBuilder offerIds = new StringBuilder();
        DataBase db = new DataBase(context);
        Cursor cursor = null;
        try {
            db.open();
            // Offer ids are read from tbl_offer ordered by use_date.
            cursor = db.query("tbl_offer", 1, null, "use_date");

            // The ids are joined with commas, for example "12,7,30", and the trailing comma is
            // removed after the loop.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String offerId = cursor.getString(cursor.getColumnIndex("offer_id"));
                    offerIds.append(offerId);
                    offerIds.append(",");
                } while (cursor.moveToNext());
                offerIds.deleteCharAt(offerIds.length() - 1);
            }
        } catch (SQLException sqlException) {
            Logger.printStackTrace(sqlException);
            Logger.e(ErrorCode.ERROR_DATABASE_OPEN.getErrorDescription());
        } catch (Exception exception) {
            Logger.printStackTrace(exception);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The database is closed in finally even when opening or querying it failed.
            db.close();
        }

        // "0" is sent when there are no stored offer ids, which is the same fixed value
        // FetchNetworksTask sends.
        if (!TellalinUtils.hasValue(offerIds.toString())) {
            offerIds.append("0");
        }
        String screenName = tellalinConfig.getScreenName();
        if (!TellalinUtils.hasValue(screenName)) {
            screenName = "TellalinManager";
        }

        StringBuilder builder = new StringBuilder("https://vdo.adnetwork.example/index.php/api/NetworkServlet?");
        HttpUtils.appendRequestParam(builder, "key=", TellalinStorage.getStore(context).getAccessKey());
        HttpUtils.appendRequestParam(builder, "&resolution=", Integer.toString(resolution));
        HttpUtils.appendRequestParam(builder, "&preroll=", Integer.toString(preRoll));
        HttpUtils.appendRequestParam(builder, "&screen=", screenName);
        HttpUtils.appendRequestParam(builder, "&offerids=", offerIds.toString());
        // prepare the common request string for all POST and GET calls.
        TellalinPackage.getTellalinPackage().prepare(context, tellalinConfig, false);
        builder.append(TellalinPackage.getTellalinPackage().getAsRequestString(tellalinConfig));
        // network_id is appended after the common parameters, unlike the parameters above it.
        HttpUtils.appendRequestParam(builder, "&network_id=", networkId);
        return builder.toString();
    }

}
