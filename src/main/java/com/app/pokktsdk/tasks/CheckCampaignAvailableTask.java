package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinPackage;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.Parser;
import com.app.pokktsdk.util.TellalinUtils;

/**
 * Requests the number of campaigns available for this user and reports it in the task result as a
 * decimal string.
 */
public class CheckCampaignAvailableTask extends BaseAsyncTask<String> {

    /**
     * Constructor for the campaign availability check
     * @param context          is activity context
     * @param tellalinConfig      is TellalinConfig object
     * @param taskCallback     is TaskCallback for providing post execute task callback
     */
    public CheckCampaignAvailableTask(Context context, TellalinConfig tellalinConfig, TaskCallback taskCallback) {
        super(context, tellalinConfig, taskCallback);
    }

    /**
     * This function requests the available campaign count in the background thread.
     *
     * @param params Passed param from caller
     * @return TaskResult of the asynchronous process
     */
    @Override
    protected TaskResult doInBackground(String... params) {

        TaskResult taskResult = null;

        try {

            // prepare runs with true here, unlike the false passed by the network and video list
            // tasks.
            TellalinPackage.getTellalinPackage().prepare(context, tellalinConfig, true);

            // res_type is appended after the common request parameters.
            String callCampaignUrl =  "http://www.adnetwork.example/mobile/userInfo?" + TellalinPackage.getTellalinPackage().getAsRequestString(tellalinConfig)+ "&res_type=json";

            Logger.e("Offerwall checkCampaignAvailable callCampaignUrl is " + callCampaignUrl);

            String strResponse = HttpUtils.reqGet(callCampaignUrl);

            Logger.e("Offerwall checkCampaignAvailable callCampaignUrl reponse is " + strResponse);

            if (TellalinUtils.hasValue(strResponse)) {
                // The count comes from Parser.getCampaignAvailableCount and is passed on
                // unchanged.
                int campaignCount =  Parser.getCampaignAvailableCount(strResponse,context);
                Logger.e("Offerwall checkCampaignAvailable callCampaignUrl campaignCount is " + campaignCount);
                Logger.e("Offerwall checkCampaignAvailable callCampaignUrl offer wall listener called !!");
                taskResult= new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{Integer.toString(campaignCount)});
            } else {
                // Failure results still carry "0", so callers can read a count from either
                // outcome.
                taskResult = new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{Integer.toString(0)});
            }


        }catch (Exception e) {
            Logger.printStackTrace(e);
            taskResult = new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{Integer.toString(0)});
        }

        return taskResult;
    }
}
