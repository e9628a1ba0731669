package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.EventInfo;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.HttpUtils;

/**
 * Sends one event (install, video play, ...) to the server with its campaign, network and player
 * state; the fields an event does not have are sent empty.
 */
public class SendEventTask extends BaseAsyncTask<EventInfo> {

    /**
     * Constructor for send event task
     *
     * @param context      is Context Application context
     * @param tellalinConfig  is TellalinConfig object
     * @param taskCallback is TaskCallback for providing callbacks
     */
    public SendEventTask(Context context, TellalinConfig tellalinConfig, TaskCallback taskCallback) {
        super(context, tellalinConfig, taskCallback);
    }

    /**
     * This function posts the event in the background thread.
     *
     * @param eventInfos the event to send
     * @return TaskResult of the asynchronous process
     */
    @Override
    protected TaskResult doInBackground(EventInfo... eventInfos) {
        EventInfo eventInfo = eventInfos[0];
        StringBuilder builder = new StringBuilder();
        // The event's own fields follow the common parameters (postToServer), so its incentivised
        // value is the one read last.
        HttpUtils.appendRequestParam(builder, "&event_type=", eventInfo.getEventType().name());
        HttpUtils.appendRequestParam(builder, "&event_value=", Integer.toString(eventInfo.getEventType().getValue()));
        HttpUtils.appendRequestParam(builder, "&offer_id=",
                eventInfo.getVideoCampaign() != null ? eventInfo.getVideoCampaign().getOfferId() : "");
        HttpUtils.appendRequestParam(builder, "&campaign_id=",
                eventInfo.getVideoCampaign() != null ? eventInfo.getVideoCampaign().getCampaignId() : "");
        HttpUtils.appendRequestParam(builder, "&network_id=",
                eventInfo.getNetwork() != null ? eventInfo.getNetwork().getNetworkId() : "");
        HttpUtils.appendRequestParam(builder, "&network_name=",
                eventInfo.getNetwork() != null ? eventInfo.getNetwork().getName() : "");
        HttpUtils.appendRequestParam(builder, "&screen=", eventInfo.getScreenName());
        HttpUtils.appendRequestParam(builder, "&incentivised=", eventInfo.isIncentivized() ? "1" : "0");
        HttpUtils.appendRequestParam(builder, "&video_status=",
                eventInfo.getVideoStatus() != null ? eventInfo.getVideoStatus().name() : "");
        HttpUtils.appendRequestParam(builder, "&current_video_time=", Integer.toString(eventInfo.getCurrentVideoTime()));

        return postToServer("https://vdo.adnetwork.example/index.php/api/sendEvent", builder);
    }
}
