/*
 * Turns server JSON for campaign lists, a single video campaign, transactions, mediation networks,
 * custom network data and notifications into SDK values. Several parsers also write response-wide
 * settings into TellalinStorage before or while they build their result. filterCampaignList feeds
 * both campaign-list entry points and relies on removeFromJSONArray, for which it builds the
 * position list in ascending order. parseVideoListResponse hands its result over through the
 * static TellalinUtils.currentVideoCampaign field rather than a return value, so callers read that
 * field after the call. Failures are logged and then either wrapped in PokktException or turned
 * into an empty, zero or null result, depending on the method.
 */
package com.app.pokktsdk.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.enums.FollowUpType;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.model.CalendarEventInfo;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.model.PokktNotification;
import com.app.pokktsdk.model.VideoCampaign;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses server JSON responses; several methods also store response-wide settings in TellalinStorage
 * as a side effect.
 */
public class Parser {

    /**
     * Counts the campaigns left after those for installed apps are removed. Any failure during
     * filtering is logged and yields 0, so 0 means either no campaigns or an unparsable response.
     * Filtering also updates stored settings as a side effect, even when the count is 0.
     */
    public static int getCampaignAvailableCount(String campaign_list_json, Context context) {

        try {
            JSONObject filteredCampaignJson = filterCampaignList(campaign_list_json, context);
            JSONArray campaignList = filteredCampaignJson.getJSONArray("campaigns");
            return campaignList.length();
        } catch (JSONException e) {
            Logger.printStackTrace("MyJavaScriptInterface:: filtering campaign_list_json gave error ...", e);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        return 0;
    }

    /**
     * Runs the same filtering as the count method but returns the whole filtered response as JSON
     * text, keeping its other top-level fields. Returns null when filtering throws.
     */
    public static String getCampaignAvailable(String campaign_list_json, Context context) {
        String filtered_campaign_list_json = null;
        try {
            JSONObject filteredCampaignJson = filterCampaignList(campaign_list_json, context);
            filtered_campaign_list_json = filteredCampaignJson.toString();
        } catch (PokktException e) {
            Logger.printStackTrace(e);
        }
        return filtered_campaign_list_json;
    }

    /**
     * Parses the list, stores the close_on_success and coin_value_limit settings, and drops each
     * campaign whose package_name is installed on the device. Any failure, including a missing
     * campaigns array, is logged and rethrown as PokktException, so callers need only one catch.
     */
    private static JSONObject filterCampaignList(String campaign_list_json, Context context) throws PokktException {
        ArrayList<Integer> positionsToRemove = new ArrayList<Integer>();
        JSONObject object;
        try {
            object = new JSONObject(campaign_list_json);

            //setting a flag to determine whether the close on success flag is set for the campaign or not
            String isCloseOnSuccess = object.optString("close_on_success");
            // An absent or empty field leaves the stored flag untouched. Only "1" (case ignored)
            // stores true; any other non-empty value, such as "0" or "yes", stores false.
            if (TellalinUtils.hasValue(isCloseOnSuccess)) {
                if (isCloseOnSuccess.equalsIgnoreCase("1")) {
                    TellalinStorage.getStore(context).setPreCloseOnSuccessFlag(true);
                } else {
                    TellalinStorage.getStore(context).setPreCloseOnSuccessFlag(false);
                }
            }

            //setting value of prefetched asset
            String coinValueLimit = object.optString("coin_value_limit");
            if (TellalinUtils.hasValue(coinValueLimit)) {
                TellalinStorage.getStore(context).setPreAssetValue(coinValueLimit);
            }

            // getJSONArray throws when campaigns is missing or not an array, and that ends in the
            // PokktException below. Both settings above have already been stored by then.
            JSONArray campaignList = object.getJSONArray("campaigns");

            // Indices are added in increasing order, which removeFromJSONArray needs because it
            // only compares against the head of the list.
            for (int i = 0; i < campaignList.length(); i++) {
                JSONObject campaignObject = campaignList.getJSONObject(i);
                String package_name = campaignObject.optString("package_name");

                if (AndroidDeviceInfo.isPackageInstalled(context, package_name)) {
                    positionsToRemove.add(i);
                }
            }

            JSONArray filteredCampaignList = removeFromJSONArray(campaignList, positionsToRemove);
            // Replaces the array inside the same parsed object, so the returned object differs
            // from the input only in campaigns.
            object.put("campaigns", filteredCampaignList);


        } catch (JSONException e) {
            Logger.printStackTrace(e);
            throw new PokktException("JSON Exception while filtering campaign list");
        } catch (Exception e) {
            Logger.printStackTrace(e);
            throw new PokktException("Exception in filtering campaign list !");
        }
        return object;
    }

    /**
     * Copies the array while skipping the given indices. The list must be ascending, and it is
     * consumed, since each matched index is removed from it. Example: four elements with positions
     * [1, 3] keep elements 0 and 2 and leave the list empty. With [3, 1] only index 3 is skipped,
     * because 1 is not at the head when i is 1.
     */
    public static JSONArray removeFromJSONArray(JSONArray jsonArray, ArrayList<Integer> positionList) throws PokktException {
        JSONArray finalJsonArray = new JSONArray();
        try {
            // A null or empty list returns the input array itself, not a copy.
            if (positionList != null && positionList.size() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Once all positions are consumed, the remaining elements are copied without
                    // further checks.
                    if (positionList.size() > 0) {
                        if (positionList.get(0) != i) {
                            finalJsonArray.put(jsonArray.get(i));
                        } else {
                            positionList.remove(0);
                        }
                    } else {
                        finalJsonArray.put(jsonArray.get(i));
                    }
                }
            } else {
                finalJsonArray = jsonArray;
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
            throw new PokktException("Exception in removing from JSON Array !");
        }

        return finalJsonArray;
    }

    /**
     * Builds at most one campaign into TellalinUtils.currentVideoCampaign after storing the response
     * settings. Some fields are read only for the network named in the checks below.
     */
    public static void parseVideoListResponse(String results, Context context, Network currentNetwork) throws Exception {
        // The top-level status applies to every element of others. The loop below therefore either
        // builds a campaign from the first element and stops, or clears the current campaign.
        try {
            JSONObject jsonObject = new JSONObject(results);
            String status = jsonObject.optString("status");
            String messageFromServer = jsonObject.optString("message");
            // others is required. A missing array throws here and, like every failure in this
            // method, reaches the final catch, which rewraps it with " Failed to parse the
            // response" appended.
            JSONArray others = jsonObject.getJSONArray("others");

            String customSkipMessage = jsonObject.optString("custom_skip_message", "").trim();
            // The skip message and incentive option are overwritten only when non-empty, so an
            // older stored value survives a response without them. Branding is stored every time,
            // even when empty.
            if (TellalinUtils.hasValue(customSkipMessage)) {
                TellalinStorage.getStore(context).setCustomSkipMessage(customSkipMessage);
            }

            String incentiviseOption = jsonObject.optString("incentivise_option", "").trim();
            if (TellalinUtils.hasValue(incentiviseOption)) {
                TellalinStorage.getStore(context).setIncentivisedOption(incentiviseOption);
            }

            String branding = jsonObject.optString("branding", "").trim();
            TellalinStorage.getStore(context).setBranding(branding);

            // This value is passed to setExpiryDays. It stays "3" for every other network and is
            // also the fallback when video_cache_ttl is missing.
            String offerExpiry = "3"; //default

            if ("TELLALIN".equalsIgnoreCase(currentNetwork.getName())) {

                offerExpiry = jsonObject.optString("video_cache_ttl", offerExpiry).trim();

                // Stored as a string, defaulting to "3" when the field is absent.
                String maxCachedVideoCount = jsonObject.optString("max_cached_videos", "3").trim();
                TellalinStorage.getStore(context).setMaxCachedVideos(maxCachedVideoCount);

                String invalidCachedOffers = jsonObject.optString("invalid_cached_offerids", "").trim();
                if (TellalinUtils.hasValue(invalidCachedOffers)) {
                    Logger.e("Expired offers: " + invalidCachedOffers);

                    // Splits on commas, so "a1,b2" deletes the cached offers "a1" and "b2". The
                    // pieces are not trimmed, so spaces around ids are kept.
                    List<String> expiredOffersIds = Arrays.asList(invalidCachedOffers.split("\\,"));
                    for (String offerId : expiredOffersIds) {
                        TellalinUtils.deleteVideoOffer(context, offerId);
                    }
                }

                // Defaults to 60 when absent. A non-numeric value throws NumberFormatException,
                // which fails the whole parse.
                String notificationPullFrequency = jsonObject.optString("notification_pull_frequency", "60").trim();
                if (TellalinUtils.hasValue(notificationPullFrequency)) {
                    TellalinStorage.getStore(context).setNotificationFrequency(Integer.parseInt(notificationPullFrequency));
                }
            }

            for (int i = 0; i < others.length(); i++) {
                // The cast throws when an element is not an object, and that also ends in the
                // rewrapped PokktException below.
                JSONObject jsonObj = (JSONObject) others.get(i);
                VideoCampaign videoCampaign = new VideoCampaign();
                if ("1".equalsIgnoreCase(status)) {
                    String campaignFormUrl = jsonObj.optString("campaign_form_url", "").trim();

                    if (TellalinUtils.hasValue(campaignFormUrl)) {
                        videoCampaign.setCampaignFormUrl(campaignFormUrl);
                        videoCampaign.setNetwork(currentNetwork);

                    } else {
                        // A missing campaign_form_url aborts the whole parse without trying later
                        // elements, and currentVideoCampaign keeps its previous value.
                        throw new PokktException("No Campaign Available !");
                    }

                    if ("TELLALIN".equalsIgnoreCase(currentNetwork.getName())) {
                        String offerId = jsonObj.optString("offer_id").trim();
                        Logger.e("Current offer id: " + offerId);

                        if (TellalinUtils.hasValue(offerId)) {
                            videoCampaign.setOfferId(offerId);
                            // The offer id is also written to storage, so the stored id follows
                            // the most recently parsed campaign.
                            TellalinStorage.getStore(context).setOfferId(offerId);
                        } else {
                            throw new PokktException("Invalid offer id!");
                        }

                        String campaignId = jsonObj.optString("campaign_id").trim();
                        videoCampaign.setCampaignId(campaignId);

                        String offerDescription = jsonObj.optString("campaign_description", "").trim();
                        videoCampaign.setCampaignDescription(offerDescription);

                        String maxlead = jsonObj.optString("maxlead", "").trim();
                        videoCampaign.setMaxLead(maxlead);

                        String advertisingId = jsonObj.optString("adid", "").trim();
                        videoCampaign.setAdId(advertisingId);

                        String trackId = jsonObj.optString("track_id", "").trim();
                        videoCampaign.setTrackId(trackId);


                        /**
                         * Banner fetching
                         */
                        String videoBannerSrc = jsonObj.optString("video_banner_src", "").trim();
                        // Banner fields are set first. A calendar or survey follow_up below
                        // overwrites both bannerSrc and the follow-up type, so follow_up wins when
                        // both are present.
                        if (TellalinUtils.hasValue(videoBannerSrc)) {
                            videoCampaign.setBannerSrc(videoBannerSrc);

                            String videoBannerClickUrl = jsonObj.optString("video_banner_click_thru", "").trim();
                            if (TellalinUtils.hasValue(videoBannerClickUrl)) {
                                videoCampaign.setBannerClickUrl(videoBannerClickUrl);
                            }

                            videoCampaign.setFollowUpType(FollowUpType.BANNER);
                        }

                        String followUp = jsonObj.optString("follow_up");
                        if (TellalinUtils.hasValue(followUp)) {
                            // optString yields JSON text whether follow_up arrives as a nested
                            // object or as a string holding JSON. A malformed value throws and
                            // fails the parse.
                            JSONObject followUpObject = new JSONObject(followUp);
                            String followUpType = followUpObject.optString("type");

                            // optString returns "" for a missing type, so the switch never
                            // receives null. Such a type falls to default, which leaves any banner
                            // settings in place.
                            switch (followUpType) {
                                case "calendar":
                                    CalendarEventInfo eventInfo = new CalendarEventInfo();
                                    eventInfo.setTitle(followUpObject.optString("title", "").trim());
                                    eventInfo.setDescription(followUpObject.optString("description", "").trim());
                                    eventInfo.setBannerSource(followUpObject.optString("banner_src", "").trim());
                                    eventInfo.setFrequency(followUpObject.optString("frequency", "").trim());
                                    eventInfo.setFrequencyCount(followUpObject.optString("frequency_count", "").trim());
                                    eventInfo.setStartTime(followUpObject.optString("start_time", "").trim());
                                    eventInfo.setEndTime(followUpObject.optString("end_time", "").trim());

                                    videoCampaign.setCalendarEventInfo(eventInfo);
                                    // The calendar banner replaces the video banner source, even
                                    // when banner_src is empty.
                                    videoCampaign.setBannerSrc(eventInfo.getBannerSource());
                                    videoCampaign.setFollowUpType(FollowUpType.CALENDAR);
                                    break;

                                case "survey":
                                    String surveyBannerSource = followUpObject.optString("banner_src", "").trim();
                                    videoCampaign.setBannerSrc(surveyBannerSource);

                                    String surveyUrl = followUpObject.optString("survey_url", "").trim();
                                    videoCampaign.setSurveyUrl(surveyUrl);

                                    String surveyFallbackUrl = followUpObject.optString("fallback_url", "").trim();
                                    videoCampaign.setSurveyFallbackUrl(surveyFallbackUrl);

                                    String prefTriggerProgress = followUpObject.optString("prefetch_threshold", "").trim();
                                    if (TellalinUtils.hasValue(prefTriggerProgress)) {
                                        // A non-numeric threshold throws and fails the parse. When
                                        // the field is absent, the campaign keeps whatever
                                        // progress it had.
                                        videoCampaign.setSurveyPrefetchProgress(Integer.parseInt(prefTriggerProgress));
                                    }

                                    videoCampaign.setFollowUpType(FollowUpType.SURVEY);
                                    break;

                                default:
                                    //Nothing to do for now in this case
                            }
                        }

                        //content targeting id
                        String contentTargetingId = jsonObj.optString("ctid", "").trim();
                        videoCampaign.setContentTargetingId(contentTargetingId);

                        int backButtonDisableFlag = jsonObj.optInt("back_disable_flag", 0);
                        videoCampaign.setBackButtonDisableFlag(backButtonDisableFlag);

                        //set expiry time of the campaign video
                        videoCampaign.setExpiryDays(offerExpiry);
                    }

                    //offer title
                    String offerTitle = jsonObj.optString("offer_title", "").trim();
                    videoCampaign.setOfferTitle(offerTitle);

                    String video_time = jsonObj.optString("video_time", "").trim();
                    videoCampaign.setVideoTime(video_time);

                    String camp_success_limit = jsonObj.optString("camp_success_limit", "").trim();
                    videoCampaign.setCampSuccessLimit(camp_success_limit);

                    String video_type = jsonObj.optString("video_type", "").trim();
                    videoCampaign.setVideoType(video_type);

                    String skip = jsonObj.optString("skip", "").trim();
                    videoCampaign.setSkip(skip);

                    // vc defaults to "0" and is also written to storage as the current points,
                    // replacing the value from any earlier campaign.
                    String vc = jsonObj.optString("vc", "0").trim();
                    videoCampaign.setVc(vc);
                    TellalinStorage.getStore(context).setPoints(vc);

                    String videoClickUrl = jsonObj.optString("video_click_thru", "").trim();
                    videoCampaign.setVideoClickUrl(videoClickUrl);

                    String analyticsType = jsonObj.optString("analytics", "").trim();

                    // Analytics IDs are read only for this exact, case-sensitive type; any other
                    // value skips the block.
                    if ("MOAT".equals(analyticsType)) {

                        String moatPartnerId = jsonObj.optString("analytics_key", "").trim();
                        videoCampaign.setMoatPartnerId(moatPartnerId);

                        String moatAdIds = jsonObj.optString("analytics_data", "").trim();

                        // Only the non-empty fields among level1 to level4, slicer1 and slicer2
                        // are copied. A malformed analytics_data is logged and leaves the IDs
                        // unset without failing the campaign.
                        if (TellalinUtils.hasValue(moatAdIds)) {
                            try {
                                JSONObject adJsonObject = new JSONObject(moatAdIds);
                                HashMap<String, String> adIds = new HashMap<>();

                                if (TellalinUtils.hasValue(adJsonObject.optString("level1"))) {
                                    adIds.put("level1", adJsonObject.optString("level1"));
                                }

                                if (TellalinUtils.hasValue(adJsonObject.optString("level2"))) {
                                    adIds.put("level2", adJsonObject.optString("level2"));
                                }

                                if (TellalinUtils.hasValue(adJsonObject.optString("level3"))) {
                                    adIds.put("level3", adJsonObject.optString("level3"));
                                }

                                if (TellalinUtils.hasValue(adJsonObject.optString("level4"))) {
                                    adIds.put("level4", adJsonObject.optString("level4"));
                                }

                                if (TellalinUtils.hasValue(adJsonObject.optString("slicer1"))) {
                                    adIds.put("slicer1", adJsonObject.optString("slicer1"));
                                }

                                if (TellalinUtils.hasValue(adJsonObject.optString("slicer2"))) {
                                    adIds.put("slicer2", adJsonObject.optString("slicer2"));
                                }

                                videoCampaign.setMoatAdIds(adIds);
                            } catch (Exception e) {
                                Logger.printStackTrace(e.getMessage(), e);
                            }
                        } else {
                            Logger.i("MOAT data is Empty");
                        }
                    }

                    // The first element with status "1" becomes the current campaign, and the
                    // break ends the loop, so later elements are ignored.
                    TellalinUtils.currentVideoCampaign = videoCampaign;
                    break;
                } else {
                    // With a non-success status the current campaign is cleared once per element.
                    // If others is empty, the field is not touched at all.
                    TellalinUtils.currentVideoCampaign = null;
                    Logger.i(messageFromServer);
                }
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
            // PokktExceptions thrown above are rewrapped too, so the message becomes, for example,
            // "Invalid offer id! Failed to parse the response".
            throw new PokktException(e.getMessage() + " Failed to parse the response");
        }
    }

    /**
     * Returns one {status, points, t_id} triple per array element, with "" for each missing field.
     * An empty response gives an empty list.
     */
    public static List<String[]> parseTransaction(String results, Context context, TellalinConfig tellalinConfig) {
        Logger.e("parseServerResponse result " + results);

        try {
            // If decoding throws, the raw text is kept and parsed as it is.
            results = HashGeneratorUtils.getDecodedValue(results);
        } catch (Throwable e) {
            Logger.printStackTrace("CheckTransactionOperationTask Decoding Failed .. retry ...", e);
        }

        List<String[]> transactions = new ArrayList<>();
        if (TellalinUtils.hasValue(results)) {

            Logger.e("Parser: CheckTransactionOperationTask response for check transaction is " + results);

            JSONObject jsonObjTransaction;
            try {
                // On a JSON error partway through, the triples already added are still returned.
                JSONArray jsonArrResponse = new JSONArray(results);
                for (int i = 0; i < jsonArrResponse.length(); i++) {
                    jsonObjTransaction = jsonArrResponse.getJSONObject(i);

                    String status = jsonObjTransaction.optString("status");
                    String point = jsonObjTransaction.optString("points");
                    String transaction_id = jsonObjTransaction.optString("t_id");

                    transactions.add(new String[]{status, point, transaction_id});
                }
            } catch (JSONException e) {
                Logger.printStackTrace(e);
            }
        }
        return transactions;
    }

    /**
     * Reads the mediation response into networks, keeping the order of the Networks array. Null or
     * empty input returns an empty list without touching storage.
     */
    public static List<Network> parseMediationNetwork(Context context, String result) throws Exception {
        List<Network> networkList = new ArrayList<Network>();
        Logger.i("Mediation response is " + result);
        JSONObject jsonObject;
        JSONObject othersJson;
        JSONObject tempNetWorkObject;

        if (TellalinUtils.hasValue(result)) {

            jsonObject = new JSONObject(result);

            String status = jsonObject.optString("status");
            String message = jsonObject.optString("message");
            String others = jsonObject.optString("others");

            String retryDuration = jsonObject.optString("retry_duration", "").trim();
            if (TellalinUtils.hasValue(retryDuration)) {
                // Converts seconds to milliseconds, so "30" stores 30000. A non-numeric value
                // throws out of this method.
                TellalinStorage.getStore(context).setRetryDuration(Integer.parseInt(retryDuration) * 1000);
            }

            String isFacebookEnabled = jsonObject.optString("fb_enabled", "").trim();
            // These two flags are only ever set to true here. A "0" or missing value leaves an
            // earlier true in storage.
            if (TellalinUtils.hasValue(isFacebookEnabled) && "1".equalsIgnoreCase(isFacebookEnabled)) {
                TellalinStorage.getStore(context).setFacebookEnabled(true);
            }

            String isGooglePlusEnabled = jsonObject.optString("gp_enabled", "").trim();
            if (TellalinUtils.hasValue(isGooglePlusEnabled) && "1".equalsIgnoreCase(isGooglePlusEnabled)) {
                TellalinStorage.getStore(context).setGooglePlusEnabled(true);
            }

            try {
                // others is a string field holding JSON. It is parsed before the status check, so
                // a malformed others reports an invalid response even when status is not "1".
                othersJson = new JSONObject(others);

            } catch (Exception e) {
                throw new PokktException("Invalid Response with message : " + message, e);
            }
            if (!"1".equalsIgnoreCase(status)) {
                throw new PokktException("Mediation Response Error:" + message);
            }

            // optJSONArray returns null when Networks is missing or not an array.
            JSONArray othersJsonArray = othersJson.optJSONArray("Networks");

            if (othersJsonArray == null) {
                Logger.i("No Network In Mediation Response");
                throw new PokktException("No Network In Mediation Response");
            }

            for (int i = 0; i < othersJsonArray.length(); i++) {

                Network tellalinNetwork;
                try {
                    tempNetWorkObject = othersJsonArray.optJSONObject(i);
                    if (tempNetWorkObject != null) {
                        //getting Key
                        String key = tempNetWorkObject.keys().next();

                        tempNetWorkObject = tempNetWorkObject.optJSONObject(key);

                        String className = tempNetWorkObject.optString("className");
                        String integrationType = tempNetWorkObject.optString("integration_type");
                        String id = tempNetWorkObject.optString("id");
                        String customData = tempNetWorkObject.optString("custom_data");

                        String timeout = tempNetWorkObject.optString("timeout", "").trim();

                        tellalinNetwork = new Network(key, className, integrationType, id, customData);
                        if (TellalinUtils.hasValue(timeout)) {
                            // The timeout is in seconds, so "15" sets 15000 ms. Without it, the
                            // Network keeps its own default.
                            tellalinNetwork.setCachingTimeOut(Long.parseLong(timeout) * 1000);
                        }
                        networkList.add(tellalinNetwork);
                    } else {
                        // Null elements are skipped, so a network's list index can be lower than
                        // its position in the array.
                        Logger.i("No Network At Priority" + i);
                    }
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                    // One bad network fails the whole call rather than being skipped.
                    throw new PokktException("Error In Fetching Networks");
                }
            }

        }
        return networkList;
    }

    /**
     * Flattens the top-level keys of customData into strings, and nested objects or arrays become
     * their JSON text. Malformed input is logged, and whatever was already added is returned.
     * Empty input gives an empty map.
     */
    public static Map<String, String> parseCustomNetworkData(String customData) {
        Map<String, String> tellalinCustomData = new HashMap<String, String>();

        if (TellalinUtils.hasValue(customData)) {
            try {
                JSONObject jsonObject = new JSONObject(customData);
                Iterator<?> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next().toString();
                    String value = jsonObject.optString(key, "");
                    tellalinCustomData.put(key, value);
                }
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
        }
        return tellalinCustomData;
    }

    /**
     * Filters notifications by platform, app version, country and days since last seen, then
     * builds each kept one. Only a JSON error on the outer array becomes a PokktException.
     */
    public static List<PokktNotification> parseNotification(String result, Context context) throws PokktException {
        ArrayList<PokktNotification> tellalinNotifications = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(result);
            // whole days since the user was last seen
            float days = (System.currentTimeMillis() - TellalinStorage.getStore(context).getLastSeen()) / DateUtils.DAY_IN_MILLIS;


            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                // Elements that are not objects are skipped without logging.
                if (object != null) {
                    PokktNotification tellalinNotification = new PokktNotification();

                    String platform = object.optString("platform");
                    // An empty or missing platform passes. Only a non-empty value other than
                    // Android (case ignored) skips the notification.
                    if (!"Android".equalsIgnoreCase(platform) && TellalinUtils.hasValue(platform)) {
                        Logger.e("This notification is not for android platform !");
                        continue;
                    }

                    String appVersion = object.optString("app_version");
                    // Same rule as for platform: an empty app_version matches any installed
                    // version.
                    if (!AndroidDeviceInfo.appVersion(context).equalsIgnoreCase(appVersion) && TellalinUtils.hasValue(appVersion)) {
                        Logger.e("This notification is not for this application version !");
                        continue;
                    }

                    JSONArray countryListJson = object.optJSONArray("country");
                    if (countryListJson != null) {
                        ArrayList<String> list = new ArrayList<String>();

                        for (int j = 0; j < countryListJson.length(); j++) {
                            String countryName = countryListJson.optString(j);

                            // A device country of "Unknown" matches the first entry, so any
                            // non-empty list passes. An empty country array matches nothing and
                            // skips the notification, while a missing array applies no country
                            // filter.
                            if (AndroidDeviceInfo.getCountryName(context).equalsIgnoreCase(countryName) || AndroidDeviceInfo.getCountryName(context).equalsIgnoreCase("Unknown")) {
                                list.add(countryName);
                                break;
                            }
                        }

                        if (list.size() == 0) {
                            Logger.e("This notification is not for this country !");
                            continue;
                        }
                    }

                    String lastSeenMin = object.optString("last_seen_min_days");
                    if (TellalinUtils.hasValue(lastSeenMin)) {
                        Logger.e("days : " + days + " lastSeenMin: " + lastSeenMin);
                        // Both bounds are inclusive: with days 3, min "2" and max "5" pass, and
                        // days 1 fails the min. A non-numeric bound throws NumberFormatException,
                        // which the JSONException handler does not catch, so it leaves the method.
                        if (days < Long.parseLong(lastSeenMin)) {
                            Logger.e("user has launched application before min range !");
                            continue;
                        }
                    }

                    String lastSeenMax = object.optString("last_seen_max_days");
                    if (TellalinUtils.hasValue(lastSeenMax)) {
                        Logger.e("days : " + days + " lastSeenMax: " + lastSeenMax);
                        if (days > Long.parseLong(lastSeenMax)) {
                            Logger.e("user has launched application after max range !");
                            continue;
                        }
                    }

                    tellalinNotification.setId(object.optString("id"));
                    tellalinNotification.setAppId(object.optString("app_id"));
                    tellalinNotification.setHeader(object.optString("header"));
                    tellalinNotification.setBody(object.optString("body"));
                    tellalinNotification.setImageUrl(object.optString("image"));
                    // The timestamp and UUID are generated at parse time, so parsing the same
                    // response twice yields different values.
                    tellalinNotification.setTimeStamp(Long.toString(System.currentTimeMillis()));
                    tellalinNotification.setUUID(UUID.randomUUID().toString());

                        /* Schedule parts*/
                    tellalinNotification.setRepeatBy(object.optString("repeat_by"));
                    tellalinNotification.setFrequency(object.optString("frequency"));
                    tellalinNotification.setDates(object.optString("dates"));
                    tellalinNotification.setHour(object.optString("hour"));
                    tellalinNotification.setDays(object.optString("days"));

                    String updateTime = object.optString("insertdatetime");

                    if (TellalinUtils.hasValue(updateTime)) {
                        // Parsed in the English locale and the device's default time zone, and
                        // stored as epoch milliseconds. A missing or unparseable value falls back
                        // to the current time.
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        Date insertDate;
                        try {
                            insertDate = dateFormat.parse(updateTime);
                            tellalinNotification.setUpdatedTime(Long.toString(insertDate.getTime()));
                        } catch (ParseException e) {
                            Logger.e("Parsing of insertdatetime failed : " + updateTime);
                            tellalinNotification.setUpdatedTime(Long.toString(System.currentTimeMillis()));
                        }
                    } else {
                        tellalinNotification.setUpdatedTime(Long.toString(System.currentTimeMillis()));
                    }

                    tellalinNotifications.add(tellalinNotification);
                }
            }
        } catch (JSONException e) {
            Logger.printStackTrace(e);
            throw new PokktException("Failed To Parse Notification Response !");
        }
        return tellalinNotifications;
    }
}
