// Stand-in for the Fyber SDK's VirtualCurrencyRequester: queries the coins a finished video earned and answers its
// callback's onSuccess on the main looper, telling the user with a toast unless asked not to.
package com.fyber.requesters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.fyber.currency.VirtualCurrencyResponse;

public class VirtualCurrencyRequester {

    /** The coins one finished rewarded video earns. */
    static final double COINS_PER_VIDEO = 10;

    private final VirtualCurrencyCallback callback;
    private boolean notifyUserOnReward = true;

    private VirtualCurrencyRequester(VirtualCurrencyCallback callback) {
        this.callback = callback;
    }

    public static VirtualCurrencyRequester create(VirtualCurrencyCallback callback) {
        return new VirtualCurrencyRequester(callback);
    }

    public VirtualCurrencyRequester notifyUserOnReward(boolean notify) {
        notifyUserOnReward = notify;
        return this;
    }

    /** Answers the coins earned since the last query. */
    void request(final Context context, final double deltaOfCoins) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (notifyUserOnReward) {
                Toast.makeText(context, "You earned " + deltaOfCoins + " coins", Toast.LENGTH_SHORT).show();
            }
            callback.onSuccess(new VirtualCurrencyResponse(deltaOfCoins));
        });
    }
}
