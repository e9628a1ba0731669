// Stand-in for the Fyber SDK's rewarded video screen: the activity the ad Intent starts. It plays its video to the
// end at once: it returns RESULT_OK with ENGAGEMENT_STATUS "CLOSE_FINISHED", tells the requester that sent it, and
// finishes.
package com.fyber.ads.videos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

public class RewardedVideoActivity extends Activity {

    public static final String EXTRA_ENGAGEMENT_STATUS = "ENGAGEMENT_STATUS";
    public static final String EXTRA_RESULT_RECEIVER = "com.fyber.ads.videos.RESULT_RECEIVER";
    public static final String CLOSE_FINISHED = "CLOSE_FINISHED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle result = new Bundle();
        result.putString(EXTRA_ENGAGEMENT_STATUS, CLOSE_FINISHED);
        setResult(RESULT_OK, new Intent().putExtras(result));
        ResultReceiver receiver = getIntent().getParcelableExtra(EXTRA_RESULT_RECEIVER, ResultReceiver.class);
        if (receiver != null) {
            receiver.send(RESULT_OK, result);
        }
        finish();
    }
}
