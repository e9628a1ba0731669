/*
 * Holds the publisher's settings as plain fields with getters and setters and no checks, so the
 * object can be put whole into an Intent as a Serializable extra and read back by the SDK's
 * screens. Defaults exist only where shown: integration type all, an empty asset value and a retry
 * duration of -1; every other field starts as null, false or 0. The video screen reads the skip,
 * back-button, skip message and application id settings from it, and TellalinPackage.prepare reads
 * the application id, third-party user id and incentivised flag into each request.
 */
package com.app.pokktsdk;

import com.app.pokktsdk.enums.AnalyticsType;
import com.app.pokktsdk.enums.PokktIntegrationType;

import java.io.Serializable;

/**
 * The publisher's settings, passed to every call and handed to the SDK's screens as an Intent extra.
 * The retry duration is in seconds, -1 meaning not set.
 */
public class TellalinConfig implements Serializable {

    /**
     * Fixed, so an extra written by this class reads back into it; field changes serialization
     * cannot match need a new value here.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Sent as app_id with every request and also used by the video screen to name its video and
     * image folders.
     */
    private String applicationId;
    private String securityKey;
    /**
     * Sent as third_party_user_id only when it has a value, since unset parameters are left out of
     * requests.
     */
    private String thirdPartyUserId;
    /**
     * All integration types unless the publisher narrows it.
     */
    private PokktIntegrationType integrationType = PokktIntegrationType.INTEGRATION_TYPE_ALL;
    private boolean autoCacheVideo;
    /**
     * The offerwall screen decides whether to close on success from a stored flag, not from this
     * field.
     */
    private boolean closeOnSuccessFlag;
    /**
     * Sent as incentivised 1 or 0 on every request; the video screen decides its own play from the
     * stored option or its Intent extra instead.
     */
    private boolean incentivised;
    private String screenName;
    /**
     * Empty rather than null, so reads before any set never see null.
     */
    private String offerWallAssetValue = "";
    /**
     * Only when true does the video screen schedule showing its skip button.
     */
    private boolean skipEnabled;
    /**
     * Seconds after the video is prepared; 0 reveals the button as soon as the main looper gets to
     * it.
     */
    private int defaultSkipTime;
    /**
     * Used by the video screen only when no stored skip message has a value.
     */
    private String customSkipMessage;
    /**
     * When true the video screen ignores back presses; the campaign's own flag can also disable
     * back when this is false.
     */
    private boolean backButtonDisabled;
    private int retryDuration = -1;
    private String name;
    /**
     * Kept as text; nothing here checks that it is numeric.
     */
    private String age;
    private String sex;
    private String mobileNo;
    private String emailAddress;
    private String location;
    private String birthday;
    private String maritalStatus;
    private String facebookId;
    private String twitterHandle;
    private String education;
    private String nationality;
    private String employment;
    private String maturityRating;
    private String googleAnalyticsID;
    private String mixPanelProjectToken;
    private String flurryApplicationKey;
    /**
     * Null until set.
     */
    private AnalyticsType selectedAnalyticsType;

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getSecurityKey() {
        return securityKey;
    }

    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    public String getThirdPartyUserId() {
        return thirdPartyUserId;
    }

    public void setThirdPartyUserId(String thirdPartyUserId) {
        this.thirdPartyUserId = thirdPartyUserId;
    }

    public PokktIntegrationType getIntegrationType() {
        return integrationType;
    }

    public void setIntegrationType(PokktIntegrationType integrationType) {
        this.integrationType = integrationType;
    }

    public boolean isAutoCacheVideo() {
        return autoCacheVideo;
    }

    public void setAutoCacheVideo(boolean autoCacheVideo) {
        this.autoCacheVideo = autoCacheVideo;
    }

    public boolean isCloseOnSuccessFlag() {
        return closeOnSuccessFlag;
    }

    public void setCloseOnSuccessFlag(boolean closeOnSuccessFlag) {
        this.closeOnSuccessFlag = closeOnSuccessFlag;
    }

    public boolean isIncentivised() {
        return incentivised;
    }

    public void setIncentivised(boolean incentivised) {
        this.incentivised = incentivised;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getOfferWallAssetValue() {
        return offerWallAssetValue;
    }

    public void setOfferWallAssetValue(String offerWallAssetValue) {
        // Passing null replaces the empty default with null.
        this.offerWallAssetValue = offerWallAssetValue;
    }

    public boolean isSkipEnabled() {
        return skipEnabled;
    }

    public void setSkipEnabled(boolean skipEnabled) {
        this.skipEnabled = skipEnabled;
    }

    public int getDefaultSkipTime() {
        // In seconds, not milliseconds.
        return defaultSkipTime;
    }

    public void setDefaultSkipTime(int defaultSkipTime) {
        this.defaultSkipTime = defaultSkipTime;
    }

    public String getCustomSkipMessage() {
        return customSkipMessage;
    }

    public void setCustomSkipMessage(String customSkipMessage) {
        this.customSkipMessage = customSkipMessage;
    }

    public boolean isBackButtonDisabled() {
        return backButtonDisabled;
    }

    public void setBackButtonDisabled(boolean backButtonDisabled) {
        this.backButtonDisabled = backButtonDisabled;
    }

    public int getRetryDuration() {
        return retryDuration;
    }

    public void setRetryDuration(int retryDuration) {
        // Nothing here checks the range; -1 restores the not-set meaning.
        this.retryDuration = retryDuration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getTwitterHandle() {
        return twitterHandle;
    }

    public void setTwitterHandle(String twitterHandle) {
        this.twitterHandle = twitterHandle;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getEmployment() {
        return employment;
    }

    public void setEmployment(String employment) {
        this.employment = employment;
    }

    public String getMaturityRating() {
        return maturityRating;
    }

    public void setMaturityRating(String maturityRating) {
        this.maturityRating = maturityRating;
    }

    public String getGoogleAnalyticsID() {
        return googleAnalyticsID;
    }

    public void setGoogleAnalyticsID(String googleAnalyticsID) {
        this.googleAnalyticsID = googleAnalyticsID;
    }

    public String getMixPanelProjectToken() {
        return mixPanelProjectToken;
    }

    public void setMixPanelProjectToken(String mixPanelProjectToken) {
        this.mixPanelProjectToken = mixPanelProjectToken;
    }

    public String getFlurryApplicationKey() {
        return flurryApplicationKey;
    }

    public void setFlurryApplicationKey(String flurryApplicationKey) {
        this.flurryApplicationKey = flurryApplicationKey;
    }

    public AnalyticsType getSelectedAnalyticsType() {
        return selectedAnalyticsType;
    }

    public void setSelectedAnalyticsType(AnalyticsType selectedAnalyticsType) {
        this.selectedAnalyticsType = selectedAnalyticsType;
    }
}
