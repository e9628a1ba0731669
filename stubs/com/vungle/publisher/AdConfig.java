// Stand-in for the Vungle SDK's AdConfig: how one ad is played (incentivised, for which user, and the texts of the
// dialog shown when the user closes an incentivised ad early).
package com.vungle.publisher;

public class AdConfig {

    private boolean incentivized;
    private String incentivizedUserId;
    private String incentivizedCancelDialogTitle;
    private String incentivizedCancelDialogBodyText;
    private String incentivizedCancelDialogCloseButtonText;
    private String incentivizedCancelDialogKeepWatchingButtonText;

    public void setIncentivized(boolean incentivized) {
        this.incentivized = incentivized;
    }

    public void setIncentivizedUserId(String userId) {
        this.incentivizedUserId = userId;
    }

    public void setIncentivizedCancelDialogTitle(String title) {
        this.incentivizedCancelDialogTitle = title;
    }

    public void setIncentivizedCancelDialogBodyText(String bodyText) {
        this.incentivizedCancelDialogBodyText = bodyText;
    }

    public void setIncentivizedCancelDialogCloseButtonText(String closeButtonText) {
        this.incentivizedCancelDialogCloseButtonText = closeButtonText;
    }

    public void setIncentivizedCancelDialogKeepWatchingButtonText(String keepWatchingButtonText) {
        this.incentivizedCancelDialogKeepWatchingButtonText = keepWatchingButtonText;
    }
}
