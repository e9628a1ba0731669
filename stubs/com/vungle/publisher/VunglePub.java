// Stand-in for the Vungle SDK's VunglePub: the one publisher instance; init caches an ad and tells the event listeners
// it is playable, on the main looper; playAd plays ad start, a completed video view and ad end (or ad unavailable
// while nothing is cached). The SDK caches the next ad itself, so an ad stays playable after a play.
package com.vungle.publisher;

import static standin.MainLooperSteps.play;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

public class VunglePub {

    /** The length of the cached ad's video. */
    private static final int VIDEO_DURATION_MILLIS = 15000;

    private static final VunglePub instance = new VunglePub();

    private final CopyOnWriteArrayList<EventListener> eventListeners = new CopyOnWriteArrayList<EventListener>();
    private boolean adPlayable;

    private VunglePub() {
    }

    public static VunglePub getInstance() {
        return instance;
    }

    public void init(Context context, String appId) {
        play(() -> {
            adPlayable = true;
            for (EventListener listener : eventListeners) {
                listener.onAdPlayableChanged(true);
            }
        });
    }

    public void addEventListeners(EventListener... listeners) {
        for (EventListener listener : listeners) {
            eventListeners.addIfAbsent(listener);
        }
    }

    public void removeEventListeners(EventListener... listeners) {
        for (EventListener listener : listeners) {
            eventListeners.remove(listener);
        }
    }

    /** The stand-in shows no screen and keeps no playback of its own, so pausing and resuming change nothing. */
    public void onPause() {
    }

    public void onResume() {
    }

    public void playAd(AdConfig config) {
        if (!adPlayable) {
            play(() -> {
                for (EventListener listener : eventListeners) {
                    listener.onAdUnavailable("No cached ad available");
                }
            });
            return;
        }
        play(() -> {
            for (EventListener listener : eventListeners) {
                listener.onAdStart();
            }
        }, () -> {
            for (EventListener listener : eventListeners) {
                listener.onVideoView(true, VIDEO_DURATION_MILLIS, VIDEO_DURATION_MILLIS);
            }
        }, () -> {
            for (EventListener listener : eventListeners) {
                listener.onAdEnd(false);
            }
        });
    }
}
