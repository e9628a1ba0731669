// Stand-in for the AdColony SDK's AdColonyV4VCReward: the reward a V4VC ad gave, handed to the V4VC listeners.
package com.jirbo.adcolony;

public class AdColonyV4VCReward {

    private final boolean success;
    private final int amount;

    AdColonyV4VCReward(boolean success, int amount) {
        this.success = success;
        this.amount = amount;
    }

    public boolean success() {
        return success;
    }

    public int amount() {
        return amount;
    }
}
