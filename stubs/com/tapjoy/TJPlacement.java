// Stand-in for the Tapjoy SDK's TJPlacement: a named placement; requestContent answers request success and content
// ready on the main looper (request failure when Tapjoy is not connected), and showContent plays content show, view
// open, video start, video complete (crediting the placement's fixed reward to the balance), view close and content
// dismiss.
package com.tapjoy;

import static standin.MainLooperSteps.play;

import android.content.Context;

public class TJPlacement {

    /** The currency a watched video of a placement earns. */
    private static final int REWARD_AMOUNT = 10;
    /** The view type the view listener gets for a placement's full-screen view. */
    private static final int VIEW_TYPE_FULLSCREEN = 1;

    private final String placementName;
    private final TJPlacementListener listener;
    private boolean contentAvailable;
    private boolean contentReady;

    public TJPlacement(Context context, String placementName, TJPlacementListener listener) {
        this.placementName = placementName;
        this.listener = listener;
    }

    public void requestContent() {
        play(() -> {
            if (!Tapjoy.connected) {
                listener.onRequestFailure(this, new TJError("Tapjoy is not connected; placement " + placementName));
                return;
            }
            contentAvailable = true;
            listener.onRequestSuccess(this);
            contentReady = true;
            listener.onContentReady(this);
        });
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    /** Shows the content, which is used up: a later show needs a new request. */
    public void showContent() {
        contentAvailable = false;
        contentReady = false;
        play(() -> {
            listener.onContentShow(this);
            Tapjoy.viewListener.onViewWillOpen(VIEW_TYPE_FULLSCREEN);
            Tapjoy.viewListener.onViewDidOpen(VIEW_TYPE_FULLSCREEN);
        }, () -> Tapjoy.videoListener.onVideoStart(), () -> {
            Tapjoy.earn(REWARD_AMOUNT);
            Tapjoy.videoListener.onVideoComplete();
        }, () -> {
            Tapjoy.viewListener.onViewWillClose(VIEW_TYPE_FULLSCREEN);
            Tapjoy.viewListener.onViewDidClose(VIEW_TYPE_FULLSCREEN);
        }, () -> listener.onContentDismiss(this));
    }
}
