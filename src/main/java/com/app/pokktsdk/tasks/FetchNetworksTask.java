package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinPackage;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.Parser;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This task fetches the list of mediation networks from the server, parses it
 * and stores the result in TellalinStorage.
 */
public class FetchNetworksTask extends BaseAsyncTask<Void> {

    /**
     * Whatever this holds at the end of doInBackground is written to TellalinStorage.
     */
    private List<Network> networks;

    /**
     * Constructor for fetch networks task
     *
     * @param context      is Context Application context
     * @param tellalinConfig  is TellalinConfig object
     * @param taskCallback is TaskCallback for providing callbacks
     */
    public FetchNetworksTask(Context context, TellalinConfig tellalinConfig, TaskCallback taskCallback) {
        super(context, tellalinConfig, taskCallback);
        networks = new ArrayList<>();
        Logger.i("inside constructor of FetchNetworksTask");

    }

    /**
     * This function is responsible for fetching networks, run in the background thread.
     * On failure, a default TELLALIN network is used.
     *
     * @param params unused
     * @return TaskResult of the asynchronous process
     */
    @Override
    protected TaskResult doInBackground(Void... params) {

        TaskResult taskResult = null;
        try {


            String request = createFetchNetworkRequest(this.context, tellalinConfig);
            Logger.i("FetchNetworksTask request with Url :: " + request);
            String strResponse = HttpUtils.reqGet(request);
            // On success the parsed list replaces the empty list created in the constructor.
            networks = Parser.parseMediationNetwork(this.context, strResponse);
            taskResult = new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, null);

        } catch (Exception exception) {
            Logger.printStackTrace(exception);
            // On any failure a default TELLALIN "S2S" network is appended, so the stored list always
            // holds at least this entry.
            networks.add(new Network("TELLALIN", "", "S2S", "1", ""));
            taskResult = new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{exception.getMessage()});
        } finally {
            // Runs on success and failure alike, so TellalinStorage's network list is overwritten on
            // every run.
            TellalinStorage.setNetworkList(networks);
        }

        return taskResult;
    }

    /**
     * This function is responsible for constructing final request string
     *
     * @param context     is Context Application context
     * @param tellalinConfig is TellalinConfig object
     * @return request is string for fetching networks
     * @throws PokktException
     */
    private String createFetchNetworkRequest(Context context, TellalinConfig tellalinConfig)
            throws PokktException {
        int resolution = 0;
        // resolution is 1 on Wi-Fi and 0 on any other network class.
        if (AndroidDeviceInfo.getNetworkClass(context).equalsIgnoreCase("Wifi")) {
            resolution = 1;
        }
        String screenName = tellalinConfig.getScreenName();
        if (!TellalinUtils.hasValue(screenName)) {
            // The fallback screen name is used when none is configured.
            screenName = "TellalinManager";
        }
        StringBuilder builder = new StringBuilder("https://vdo.adnetwork.example/index.php/api/NetworkList?");
        HttpUtils.appendRequestParam(builder, "key=", TellalinStorage.getStore(context).getAccessKey());
        HttpUtils.appendRequestParam(builder, "&resolution=", Integer.toString(resolution));
        // preroll and offerids are always "0" for this request.
        HttpUtils.appendRequestParam(builder, "&preroll=", "0");
        HttpUtils.appendRequestParam(builder, "&screen=", screenName);
        HttpUtils.appendRequestParam(builder, "&offerids=", "0");
        // prepare the common request string for all POST and GET calls.
        TellalinPackage.getTellalinPackage().prepare(context, tellalinConfig, false);
        builder.append(TellalinPackage.getTellalinPackage().getAsRequestString(tellalinConfig));
        return builder.toString();

    }

}
