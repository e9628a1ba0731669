// Stand-in for the AdColony SDK's AdColonyAd: how an ad attempt went, as the ad listener reads it when it ends.
package com.jirbo.adcolony;

public class AdColonyAd {

    boolean shown;
    boolean skipped;
    boolean canceled;
    boolean noFill;

    public boolean shown() {
        return shown;
    }

    public boolean notShown() {
        return !shown;
    }

    public boolean skipped() {
        return skipped;
    }

    public boolean canceled() {
        return canceled;
    }

    public boolean noFill() {
        return noFill;
    }
}
