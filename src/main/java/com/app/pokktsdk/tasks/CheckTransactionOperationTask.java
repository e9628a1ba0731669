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
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

import java.util.List;

/**
 * Fetches the user's pending transactions from the server. Success carries the coins of the
 * granted ones (status "1") summed as an integer string and their transaction ids joined with ",";
 * failure carries a message when none is granted or the call fails.
 */
public class CheckTransactionOperationTask extends BaseAsyncTask<Void> {

    /**
     * Constructor for check transaction operation task
     *
     * @param context      is Context Application context
     * @param tellalinConfig  is TellalinConfig object
     * @param taskCallback is TaskCallback for providing callbacks
     */
    public CheckTransactionOperationTask(Context context, TellalinConfig tellalinConfig, TaskCallback taskCallback) {
        super(context, tellalinConfig, taskCallback);
    }

    /**
     * This function requests and reads the pending transactions in the background thread.
     *
     * @param params unused
     * @return TaskResult of the asynchronous process
     */
    @Override
    protected TaskResult doInBackground(Void... params) {
        TaskResult taskResult = null;
        try {
            StringBuilder builder = new StringBuilder("https://vdo.adnetwork.example/index.php/api/getTransactions?");
            HttpUtils.appendRequestParam(builder, "key=", TellalinStorage.getStore(this.context).getAccessKey());
            // prepare the common request string for all POST and GET calls.
            TellalinPackage.getTellalinPackage().prepare(this.context, tellalinConfig, false);
            builder.append(TellalinPackage.getTellalinPackage().getAsRequestString(tellalinConfig));
            Logger.e("CheckTransactionOperationTask request with Url :: " + builder);
            String strResponse = HttpUtils.reqGet(builder.toString());

            // Rows are {status, points, t_id}; only granted rows count.
            int coins = 0;
            StringBuilder transactionIds = new StringBuilder();
            List<String[]> transactions = Parser.parseTransaction(strResponse, this.context, tellalinConfig);
            for (String[] transaction : transactions) {
                if ("1".equals(transaction[0].trim())) {
                    coins += Integer.parseInt(transaction[1].trim());
                    if (transactionIds.length() > 0) {
                        transactionIds.append(",");
                    }
                    transactionIds.append(transaction[2]);
                }
            }
            if (transactionIds.length() > 0) {
                taskResult = new TaskResult(TaskResultType.TASK_RESULT_SUCCESS,
                        new String[]{Integer.toString(coins), transactionIds.toString()});
            } else {
                taskResult = new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"No pending coins"});
            }
        } catch (Exception exception) {
            Logger.printStackTrace(exception);
            taskResult = new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{exception.getMessage()});
        }
        return taskResult;
    }
}
