/*
 * Keeps the SDK's settings in two named SharedPreferences files, and keeps the server's network
 * list and the walk a caching run makes over it in static fields shared by the whole process.
 * getStore and getUserDetails each wrap one file. Typed setters write with apply, and getters
 * return a default when a key is absent. The network side works as a cycle: setNetworkList
 * installs a list, getNetworkIterator hands out one walk over a copy and records each network it
 * yields as current, removeNetwork only marks, and syncNetworkList drops the marked networks and
 * forces a fresh walk. cleanNetworks empties everything at once.
 */
package com.app.pokktsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.pokktsdk.AdNetwork;
import com.app.pokktsdk.model.Network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * What the SDK keeps: the store (getStore) and the user's details (getUserDetails) in shared
 * preferences, and in memory the server's network list, the walk over it that a caching run makes,
 * and the SDK network instances by name.
 */
public class TellalinStorage {

    /**
     * Android maps a preferences name to one file, so whatever one wrapper writes, any later
     * wrapper over the same name reads.
     */
    private static final String STORE = "tellalin_store";
    private static final String USER_DETAILS = "tellalin_user_details";

    /**
     * This class never changes the list in place: setNetworkList, syncNetworkList and
     * cleanNetworks each assign a new one. A loop over a list taken earlier from getNetworkList
     * therefore keeps seeing it unchanged.
     */
    private static List<Network> networkList = new ArrayList<>();
    /**
     * Networks marked by removeNetwork and not yet dropped; syncNetworkList and cleanNetworks
     * empty it.
     */
    private static final List<Network> removedNetworks = new ArrayList<>();
    /**
     * Only cleanNetworks empties this map, so syncNetworkList leaves the entries of dropped
     * networks in place.
     */
    private static final Map<String, AdNetwork> networkMap = new HashMap<>();
    /**
     * The walk that getNetworkIterator(false) continues. Null means the next call starts a fresh
     * walk, which setNetworkList, syncNetworkList and cleanNetworks force.
     */
    private static Iterator<Network> networkIterator = null;
    /**
     * Stays set after the walk ends or the list changes, until cleanNetworks clears it.
     */
    private static Network currentNetwork = null;

    private final SharedPreferences preferences;

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private TellalinStorage(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Each call builds a new wrapper, but all of them share the one file named by STORE.
     */
    public static TellalinStorage getStore(Context context) {
        return new TellalinStorage(context, STORE);
    }

    public static TellalinStorage getUserDetails(Context context) {
        return new TellalinStorage(context, USER_DETAILS);
    }

    // ---- network list ----

    public static synchronized void setNetworkList(List<Network> networks) {
        // Copies the caller's list so that later changes to it don't reach the SDK; a null
        // argument throws from the copy. Dropping the walk makes the next
        // getNetworkIterator(false) start at the new first network.
        networkList = new ArrayList<>(networks);
        networkIterator = null;
    }

    /**
     * Returns the stored list itself, not a copy, so a loop over it must use removeNetwork instead
     * of removing from it.
     */
    public static synchronized List<Network> getNetworkList() {
        return networkList;
    }

    /**
     * Also clears the name map and the current network, which the other mutators leave alone.
     */
    public static synchronized void cleanNetworks() {
        networkList = new ArrayList<>();
        removedNetworks.clear();
        networkMap.clear();
        networkIterator = null;
        currentNetwork = null;
    }

    /**
     * Marks the network for removal; syncNetworkList removes it, so a loop over getNetworkList can
     * call this.
     */
    public static synchronized void removeNetwork(Network network) {
        removedNetworks.add(network);
    }

    /**
     * Builds the kept list from a copy, so a loop still running over the old list is undisturbed.
     * removeAll drops every element equal to a marked one by Network.equals, and ignores marks for
     * networks not in the list. Example: [A, B, C] with A and B marked leaves [C].
     */
    public static synchronized void syncNetworkList() {
        List<Network> kept = new ArrayList<>(networkList);
        kept.removeAll(removedNetworks);
        // Clearing the marks keeps a network marked now from being dropped from a list installed
        // later.
        removedNetworks.clear();
        networkList = kept;
        // A walk over the old list could still yield dropped networks, so the next call must start
        // fresh.
        networkIterator = null;
    }

    /**
     * @param reset true starts a new walk of the network list; false continues the current one
     * @return the walk; each network it gives becomes the current network
     */
    public static synchronized Iterator<Network> getNetworkIterator(boolean reset) {
        // With reset true the walk is replaced even when one exists; with false it is reused until
        // something clears it. Example with [A, B, C]: getNetworkIterator(true).next() gives A, a
        // following getNetworkIterator(false).next() gives B, and another call with true starts
        // again at A.
        if (reset || networkIterator == null) {
            // Walking a snapshot means list changes during the walk neither throw
            // ConcurrentModificationException nor show up in this walk.
            final Iterator<Network> walk = new ArrayList<>(networkList).iterator();
            networkIterator = new Iterator<Network>() {
                @Override
                public boolean hasNext() {
                    return walk.hasNext();
                }

                @Override
                public Network next() {
                    // Uses the class monitor that the static synchronized methods also use, so
                    // getCurrentNetwork on another thread sees the value set here. On an exhausted
                    // walk, walk.next() throws NoSuchElementException before currentNetwork is
                    // touched.
                    synchronized (TellalinStorage.class) {
                        currentNetwork = walk.next();
                        return currentNetwork;
                    }
                }
            };
        }
        return networkIterator;
    }

    public static synchronized Network getCurrentNetwork() {
        return currentNetwork;
    }

    public static synchronized void putNetworkInMap(String name, AdNetwork adNetwork) {
        networkMap.put(name, adNetwork);
    }

    public static synchronized AdNetwork getNetworkFromMap(String name) {
        return networkMap.get(name);
    }

    // ---- store ----

    private void put(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value. A null value removes the key, so the matching
        // getter falls back to its default.
        preferences.edit().putString(key, value).apply();
    }

    private String get(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * Every stored value by key; for the user's details the keys are the request parameter names.
     */
    public Map<String, ?> getAll() {
        // Each value comes back with the type it was written with: String from put, and int, long,
        // float or boolean from the typed setters.
        return preferences.getAll();
    }

    public String getAccessKey() {
        // Null until an access key is stored.
        return get("accesskey", null);
    }

    public void setAccessKey(String accessKey) {
        put("accesskey", accessKey);
    }

    public void setApplicationId(String applicationId) {
        put("app_id", applicationId);
    }

    public void setSecurityKey(String securityKey) {
        put("security_key", securityKey);
    }

    public void setThirdPartyUserId(String thirdPartyUserId) {
        put("third_party_user_id", thirdPartyUserId);
    }

    public void setEmailAddress(String emailAddress) {
        put("email", emailAddress);
    }

    public void setMaturityRating(String maturityRating) {
        put("maturity_rating", maturityRating);
    }

    public void setMobileNumber(String mobileNumber) {
        put("mobile_no", mobileNumber);
    }

    public String getAdId() {
        return get("adid", "");
    }

    public void setAdId(String adId) {
        put("adid", adId);
    }

    public boolean isLimitedTracking() {
        return preferences.getBoolean("limited_tracking", false);
    }

    public void setLimitedTracking(boolean limitedTracking) {
        preferences.edit().putBoolean("limited_tracking", limitedTracking).apply();
    }

    /**
     * @return the retry delay in milliseconds after every network failed; 30 s until the server or
     * the config sets one
     */
    public long getRetryDuration() {
        // Stored as an int by setRetryDuration and widened to long here, with 30 * 1000 = 30000 ms
        // when unset. A value of another type under this key would make getInt throw
        // ClassCastException.
        return preferences.getInt("retry_duration", 30 * 1000);
    }

    public void setRetryDuration(int retryDurationMillis) {
        preferences.edit().putInt("retry_duration", retryDurationMillis).apply();
    }

    public long getLastSeen() {
        // When never set, this returns the current time, so a first read reports now rather than
        // zero.
        return preferences.getLong("last_seen", System.currentTimeMillis());
    }

    public void setLastSeen(long lastSeen) {
        preferences.edit().putLong("last_seen", lastSeen).apply();
    }

    public float getVideoVC() {
        // Zero when never set.
        return preferences.getFloat("video_vc", 0);
    }

    public void setVideoVC(float videoVC) {
        preferences.edit().putFloat("video_vc", videoVC).apply();
    }

    public void setPoints(String points) {
        put("points", points);
    }

    public void setOfferId(String offerId) {
        put("offer_id", offerId);
    }

    public void setBranding(String branding) {
        put("branding", branding);
    }

    public String getCustomSkipMessage() {
        return get("custom_skip_message", null);
    }

    public void setCustomSkipMessage(String customSkipMessage) {
        put("custom_skip_message", customSkipMessage);
    }

    /**
     * @return "1" (always incentivised), "-1" (never) or "" (as the config says)
     */
    public String getIncentivisedOption() {
        return get("incentivise_option", "");
    }

    public void setIncentivisedOption(String incentivisedOption) {
        put("incentivise_option", incentivisedOption);
    }

    public String getMaxCachedVideos() {
        // Kept as a string and returned unparsed, "3" when unset. The offer test sets "2" and then
        // expects deleteExtraCachedCampaigns to leave two offers.
        return get("max_cached_videos", "3");
    }

    public void setMaxCachedVideos(String maxCachedVideos) {
        put("max_cached_videos", maxCachedVideos);
    }

    /**
     * @return the notification pull period in minutes
     */
    public int getNotificationFrequency() {
        // Defaults to 60 minutes, one pull an hour.
        return preferences.getInt("notification_frequency", 60);
    }

    public void setNotificationFrequency(int minutes) {
        preferences.edit().putInt("notification_frequency", minutes).apply();
    }

    public void setFacebookEnabled(boolean enabled) {
        preferences.edit().putBoolean("fb_enabled", enabled).apply();
    }

    public void setGooglePlusEnabled(boolean enabled) {
        preferences.edit().putBoolean("gp_enabled", enabled).apply();
    }

    public String getPreAssetValue() {
        return get("pre_asset_value", "");
    }

    public void setPreAssetValue(String assetValue) {
        put("pre_asset_value", assetValue);
    }

    public boolean getPreCloseOnSuccessFlag() {
        return preferences.getBoolean("pre_close_on_success", false);
    }

    public void setPreCloseOnSuccessFlag(boolean closeOnSuccess) {
        preferences.edit().putBoolean("pre_close_on_success", closeOnSuccess).apply();
    }

    /**
     * @return the completion request a failed SuccessfulCompletionTask left to send again, or null
     */
    public String getPendingSuccessParam() {
        return get("pending_success_param", null);
    }

    public void setPendingSuccessParam(String param) {
        put("pending_success_param", param);
    }

    // ---- user details (request parameter names as keys) ----

    public void setName(String name) {
        // The keys from here on are also request parameter names; the request test finds this one
        // as "&name=" in the request string.
        put("name", name);
    }

    public void setAge(String age) {
        put("age", age);
    }

    public void setSex(String sex) {
        put("sex", sex);
    }

    public void setLocation(String location) {
        put("location", location);
    }

    public void setMaritalStatus(String maritalStatus) {
        put("marital_status", maritalStatus);
    }

    public void setBirthday(String birthday) {
        put("birthday", birthday);
    }

    public void setFacebookID(String facebookId) {
        put("facebook_id", facebookId);
    }

    public void setTwitterHandle(String twitterHandle) {
        put("twitter_handle", twitterHandle);
    }

    public void setEducationInformation(String education) {
        put("education", education);
    }

    public void setNationality(String nationality) {
        put("nationality", nationality);
    }

    public void setEmploymentStatus(String employment) {
        put("employment", employment);
    }
}
