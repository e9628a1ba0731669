// Stand-in for the Fyber SDK's RewardedVideoRequester: requests a rewarded video and answers onAdAvailable on the
// main looper with an Intent for RewardedVideoActivity; once that video finishes, the virtual currency requester
// given here is asked for the coins it earned.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.fyber.ads.videos.RewardedVideoActivity;

public class RewardedVideoRequester {

    private final RequestCallback callback;
    private VirtualCurrencyRequester virtualCurrencyRequester;

    private RewardedVideoRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static RewardedVideoRequester create(RequestCallback callback) {
        return new RewardedVideoRequester(callback);
    }

    public RewardedVideoRequester withVirtualCurrencyRequester(VirtualCurrencyRequester virtualCurrencyRequester) {
        this.virtualCurrencyRequester = virtualCurrencyRequester;
        return this;
    }

    public void request(final Context context) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            Intent intent = new Intent(context, RewardedVideoActivity.class);
            // The video reports how it ended here; a finished video earns coins.
            intent.putExtra(RewardedVideoActivity.EXTRA_RESULT_RECEIVER, new ResultReceiver(mainHandler) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (virtualCurrencyRequester != null && RewardedVideoActivity.CLOSE_FINISHED.equals(
                            resultData.getString(RewardedVideoActivity.EXTRA_ENGAGEMENT_STATUS))) {
                        virtualCurrencyRequester.request(context.getApplicationContext(),
                                VirtualCurrencyRequester.COINS_PER_VIDEO);
                    }
                }
            });
            callback.onAdAvailable(intent);
        });
    }
}
