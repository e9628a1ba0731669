// Stand-in for the Tapjoy SDK's Tapjoy: connecting with an SDK key (answered on the main looper), the app-wide view,
// video and earned-currency listeners, and the user's currency balance, which a completed placement video credits.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public class Tapjoy {

    static final String CURRENCY_NAME = "coins";

    static boolean connected;
    static TJViewListener viewListener;
    static TJVideoListener videoListener;
    private static TJEarnedCurrencyListener earnedCurrencyListener;
    private static int balance;
    private static int reportedBalance;

    public static void connect(Context context, final String sdkKey, Hashtable<String, ?> connectFlags,
            final TJConnectListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sdkKey == null || sdkKey.isEmpty()) {
                listener.onConnectFailure();
            } else {
                connected = true;
                listener.onConnectSuccess();
            }
        });
    }

    public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
        earnedCurrencyListener = listener;
    }

    public static void setTapjoyViewListener(TJViewListener listener) {
        viewListener = listener;
    }

    public static void setVideoListener(TJVideoListener listener) {
        videoListener = listener;
    }

    /** Answers the balance, then any currency earned since the last answer, on the main looper. */
    public static void getCurrencyBalance(final TJGetCurrencyBalanceListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            int current = balance;
            listener.onGetCurrencyBalanceResponse(CURRENCY_NAME, current);
            if (current > reportedBalance) {
                int earned = current - reportedBalance;
                reportedBalance = current;
                earnedCurrencyListener.onEarnedCurrency(CURRENCY_NAME, earned);
            }
        });
    }

    /** The stand-in's views are not tied to an activity, so there is nothing to start or stop. */
    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }

    static void earn(int amount) {
        balance += amount;
    }
}
