// Stand-in for the AdColony SDK's AdColonyV4VCAd: a rewarded (V4VC) ad for one zone; ready once the zone is active
// and has views left, and shown through AdColony with its ad listener.
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyAd {

    final String zoneId;
    private AdColonyAdListener listener;

    public AdColonyV4VCAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    public int getRewardAmount() {
        return AdColony.zones.containsKey(zoneId) ? AdColony.ZONE_REWARD : 0;
    }

    public int getAvailableViews() {
        AdColony.Zone zone = AdColony.zones.get(zoneId);
        return zone == null ? 0 : zone.availableViews;
    }

    public boolean isReady() {
        return "active".equals(AdColony.statusForZone(zoneId)) && getAvailableViews() > 0;
    }

    public void show() {
        AdColony.show(this, listener);
    }
}
