/*
 * Provides the static helpers that drive the SDK's video caching and playback, which run on a
 * campaign held in the shared static currentVideoCampaign. fetchNetworks loads the network list,
 * and setUpNetworks creates an adapter by reflection for each network whose integration type is
 * SDK. getVideoFromNetwork sends S2S networks to startVideoCaching and SDK networks to their
 * adapter's cacheVideo. startVideoCaching runs GetVideoListTask, then checkVideoCached either
 * reports an already cached file or calls downloadVideo; results reach the publisher through
 * PokktCustomNetworkVideoDelegate. Cached offers live in the tbl_offer table and on disk, and
 * playVideo and deleteExtraCachedCampaigns use its use_date column to keep the cache within its
 * limit.
 */
package com.app.pokktsdk.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

import com.app.pokktsdk.AdNetwork;
import com.app.pokktsdk.PlayVideoCampaignActivity;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinManager;
import com.app.pokktsdk.TellalinPackage;
import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.delegates.AnalyticsDelegate;
import com.app.pokktsdk.delegates.AnalyticsDelegateFactory;
import com.app.pokktsdk.delegates.PokktCustomNetworkVideoDelegate;
import com.app.pokktsdk.enums.DownloadType;
import com.app.pokktsdk.enums.ErrorCode;
import com.app.pokktsdk.enums.PokktEvents;
import com.app.pokktsdk.enums.VideoPlayerState;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.DownloaderInfo;
import com.app.pokktsdk.model.EventInfo;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.model.Profile;
import com.app.pokktsdk.model.VideoCampaign;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.tasks.DownloadTask;
import com.app.pokktsdk.tasks.FetchNetworksTask;
import com.app.pokktsdk.tasks.GetVideoListTask;
import com.app.pokktsdk.tasks.RemoveExpiredOffersTask;
import com.app.pokktsdk.tasks.SendEventTask;
import com.app.pokktsdk.tasks.SendUserInfoTask;
import com.app.pokktsdk.tasks.SuccessfulCompletionTask;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient.Info;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds only static members and is never instantiated here, so every caller shares the same
 * campaign state.
 */
public class TellalinUtils {
	/**
	 * Shared campaign that caching, playback and pruning all act on. It is cleared by
	 * startVideoCaching's failure callback and by deleteVideoOffer when that offer is removed.
	 */
	public static VideoCampaign currentVideoCampaign;

	/**
	 * Trims before comparing, so null, "", "   " and " NULL " all return false, while " x "
	 * returns true.
	 */
	public static boolean hasValue(String value) {
		if (value == null || "".equalsIgnoreCase(value.trim())
				|| "null".equalsIgnoreCase(value.trim())) {
			return false;
		}
		return true;
	}

	/**
	 * Checks run in a fixed order and the first failure throws, so a missing INTERNET permission
	 * is reported before a missing network-state permission. Only the connectivity failure also
	 * shows a toast.
	 */
	public static void checkPermissions(Context context) throws PokktException {
		Logger.e("checking permissions...");
		// checking internet permission
		if (!ManifestData.checkPermission(context,
				Manifest.permission.INTERNET)) {
			throw new PokktException(
					ErrorCode.PERMISSSION_ERROR_INTERNET
							.getErrorDescription());
		}

		// checking network state permission
		if (!ManifestData.checkPermission(context,
				Manifest.permission.ACCESS_NETWORK_STATE)) {
			throw new PokktException(
					ErrorCode.PERMISSSION_ERROR_ACCESS_NETWORK_STATE
							.getErrorDescription());
		}
		// Runs only after both permissions pass, so the device-info call can rely on
		// ACCESS_NETWORK_STATE being granted.
		if (!AndroidDeviceInfo
				.isNetworkAvailable(context)) {

			Logger.e("Problem connecting to the internet. Please Check your Internet connection.");
			Logger.showToast(context, "Problem connecting to the internet. Please Check your Internet connection.");
			throw new PokktException(
					ErrorCode.ERROR_NO_CONNECTION
							.getErrorDescription());

		}
	}

	/**
	 * Shows the Google Play services error dialog when the services are not usable; every failure
	 * is logged and none is thrown.
	 */
	public static void initGooglePlayServices(final Context context) {

		Logger.e("initialising Google Play services...");
		// If the availability check throws, errorCode keeps this 0, which equals
		// ConnectionResult.SUCCESS, so no dialog is attempted.
		int errorCode = 0;
		try {
			errorCode = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(context);
		} catch (Throwable t) {
			Logger.printStackTrace(
					"Google Play service Error 1 ", t);
			Logger.e(ErrorCode.ERROR_GOOGLEPLAY_API_EXCEPTION.getErrorDescription());
		}

		Logger.e("Google Play service Error Code is " + errorCode);
		if (errorCode != ConnectionResult.SUCCESS) {
			try {
				// The cast requires an Activity context; with any other Context the cast throws
				// and the Throwable catch logs it. The value 99 is the request code handed to the
				// dialog.
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode,
						((Activity) context),
						99);
				dialog.show();
			} catch (Throwable tt) {
				Logger.printStackTrace(
						"Google Play service Error 2", tt);
				Logger.e(ErrorCode.ERROR_GOOGLEPLAY_API_EXCEPTION.getErrorDescription());
			}

		}
	}

	/**
	 * AdvertisingIdClient.getAdvertisingIdInfo blocks and cannot run on the main thread, so this
	 * is called from the background task in fetchGoogleAdSetting. Any failure yields null.
	 */
	public static Info getAdvertisingIdThread(Context context) {
		Info adInfo = null;

		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
		} catch (Throwable t) {
			Logger.printStackTrace(
					t);
		}
		Logger.e("getAdvertisingIdThread() :: got Info "
				+ adInfo);
		return adInfo;
	}


	/**
	 * Copies config values into TellalinStorage. The application id and the security key are
	 * mandatory; every other field is stored only when hasValue accepts it, so blank values never
	 * overwrite stored ones.
	 */
	public static void populateConfigOptionalParams(Context context, TellalinConfig tellalinConfig) throws PokktException {

		// This test is looser than hasValue: a blank or the text "null" passes. Because the id is
		// stored before the key is checked, a missing key still leaves the id saved.
		if (tellalinConfig.getApplicationId() == null
				|| tellalinConfig.getApplicationId().equalsIgnoreCase("")) {
			throw new PokktException(ErrorCode.ERROR_APPLICATION_ID.getErrorDescription());
		} else {
			TellalinStorage.getStore(context).setApplicationId(tellalinConfig.getApplicationId());
		}
		if (hasValue(tellalinConfig.getSecurityKey())) {
			TellalinStorage.getStore(context).setSecurityKey(tellalinConfig.getSecurityKey());
		} else {
			throw new PokktException(ErrorCode.ERROR_SECURITY_KEY.getErrorDescription());
		}

		if (hasValue(tellalinConfig.getThirdPartyUserId())) {
			TellalinStorage.getStore(context).setThirdPartyUserId(tellalinConfig.getThirdPartyUserId());
		}
		if (hasValue(tellalinConfig.getEmailAddress())) {
			TellalinStorage.getStore(context).setEmailAddress(tellalinConfig.getEmailAddress());
		}
		if (hasValue(tellalinConfig.getMaturityRating())) {
			TellalinStorage.getStore(context).setMaturityRating(tellalinConfig.getMaturityRating());
		}
		if (hasValue(tellalinConfig.getMobileNo())) {
			TellalinStorage.getStore(context).setMobileNumber(tellalinConfig.getMobileNo());
		}
		// -1 means the value was not set. Seconds become milliseconds, so a retry duration of 30
		// is stored as 30000.
		if (tellalinConfig.getRetryDuration() != -1) {
			TellalinStorage.getStore(context).setRetryDuration(tellalinConfig.getRetryDuration() * 1000);
		}

		// For name, age, sex, marital status, birthday and Facebook id, a usable social-profile
		// value wins over the config value. Location, Twitter handle, education, nationality and
		// employment come from the config only.
		if (hasValue(Profile.getSNSProfile().name)) {
			TellalinStorage.getUserDetails(context).setName(Profile.getSNSProfile().name);

		} else if (hasValue(tellalinConfig.getName())) {
			TellalinStorage.getUserDetails(context).setName(tellalinConfig.getName());
		}

		if (hasValue(Profile.getSNSProfile().age)) {
			TellalinStorage.getUserDetails(context).setAge(Profile.getSNSProfile().age);
		} else if (hasValue(tellalinConfig.getAge())) {
			TellalinStorage.getUserDetails(context).setAge(tellalinConfig.getAge());
		}
		if (hasValue(Profile.getSNSProfile().sex)) {
			TellalinStorage.getUserDetails(context).setSex(Profile.getSNSProfile().sex);
		} else if (hasValue(tellalinConfig.getSex())) {
			TellalinStorage.getUserDetails(context).setSex(tellalinConfig.getSex());
		}
		if (hasValue(tellalinConfig.getLocation())) {
			TellalinStorage.getUserDetails(context).setLocation(tellalinConfig.getLocation());
		}

		if (hasValue(Profile.getSNSProfile().maritalStatus)) {
			TellalinStorage.getUserDetails(context).setMaritalStatus(Profile.getSNSProfile().maritalStatus);
		} else if (hasValue(tellalinConfig.getMaritalStatus())) {
			TellalinStorage.getUserDetails(context).setMaritalStatus(tellalinConfig.getMaritalStatus());
		}
		if (hasValue(Profile.getSNSProfile().birthday)) {
			TellalinStorage.getUserDetails(context).setBirthday(Profile.getSNSProfile().birthday);
		} else if (hasValue(tellalinConfig.getBirthday())) {
			TellalinStorage.getUserDetails(context).setBirthday(tellalinConfig.getBirthday());
		}
		if (hasValue(Profile.getSNSProfile().facebookId)) {
			TellalinStorage.getUserDetails(context).setFacebookID(Profile.getSNSProfile().facebookId);
		} else if (hasValue(tellalinConfig.getFacebookId())) {
			TellalinStorage.getUserDetails(context).setFacebookID(tellalinConfig.getFacebookId());
		}
		if (hasValue(tellalinConfig.getTwitterHandle())) {
			TellalinStorage.getUserDetails(context).setTwitterHandle(tellalinConfig.getTwitterHandle());
		}
		if (hasValue(tellalinConfig.getEducation())) {
			TellalinStorage.getUserDetails(context).setEducationInformation(tellalinConfig.getEducation());
		}
		if (hasValue(tellalinConfig.getNationality())) {
			TellalinStorage.getUserDetails(context).setNationality(tellalinConfig.getNationality());
		}
		if (hasValue(tellalinConfig.getEmployment())) {
			TellalinStorage.getUserDetails(context).setEmploymentStatus(tellalinConfig.getEmployment());
		}

	}

	public static String getSdkVersion() {
		return "4.0.0";
	}

	/**
	 * Gets the delegate for the configured analytics type and calls init before each send. A null
	 * delegate skips sending, and any exception is only logged, so the caller is never
	 * interrupted.
	 */
	public static void sendAnalyticsEvent(Context context, TellalinConfig tellalinConfig, String eventAction, Map<String, String> params) {
		try {
			AnalyticsDelegate selectedAnalytics = AnalyticsDelegateFactory.getAnalyticsDelegate(tellalinConfig
					.getSelectedAnalyticsType());
			if (selectedAnalytics != null) {
				selectedAnalytics.init(context, tellalinConfig);
				selectedAnalytics.sendEvent(eventAction, params);
			}

		} catch (Exception e) {
			Logger.printStackTrace(
					"Analytics Exception::", e);
		}
	}

	/**
	 * VC is kept in storage so the download callback can read it later through getVideoVc.
	 */
	public static void setVideoVc(Context ctx, float vc) {
		TellalinStorage.getStore(ctx).setVideoVC(vc);
	}

	public static float getVideoVc(Context ctx) {
		return TellalinStorage.getStore(ctx).getVideoVC();
	}

	/**
	 * Starts the video download and, if a banner exists, a second banner download. Both use the
	 * trimmed campaign URL as the form URL, so their files share one offer key. Only the video
	 * task has a callback, so the banner outcome never reaches the publisher.
	 */
	public static void downloadVideo(final Context context, final TellalinConfig tellalinConfig, final VideoCampaign videoCampaign) {

		// download the video
		Logger.e("GetVideoListTask results :: new DownloadTask :: " + videoCampaign.getCampaignFormUrl().trim());
		final String campaignUrl = videoCampaign.getCampaignFormUrl().trim();
		String bannerSrc = null;
		TaskCallback downloadVideoTaskCallback = new TaskCallback() {

			@Override
			public void success(final Context ctx, TellalinConfig config,
					final String[] results) {
				// Reports the VC stored earlier by setVideoVc, not the campaign's own value,
				// together with the task's first result string.
				PokktCustomNetworkVideoDelegate.onDownloadCompleted(ctx, tellalinConfig, videoCampaign.getNetwork(),
						getVideoVc(ctx), results[0]);
				if ("TELLALIN"
						.equalsIgnoreCase(videoCampaign
								.getNetwork().getName())) {
					// Pruning touches the database and files, so it runs on a background thread,
					// and only for TELLALIN campaigns, whose offers are tracked in tbl_offer.
					execute(new Runnable() {

						@Override
						public void run() {
							deleteExtraCachedCampaigns(ctx);
						}
					});
				}
			}

			@Override
			public void failure(Context ctx, TellalinConfig config,
					String[] results) {
				// Uses the outer context captured by downloadVideo rather than the callback's ctx.
				PokktCustomNetworkVideoDelegate.onDownloadFailed(
						context, tellalinConfig, results[0],
						videoCampaign.getNetwork());

			}
		};

		if (hasValue(campaignUrl)) {
			DownloaderInfo videoDownloaderInfo = new DownloaderInfo();
			videoDownloaderInfo.setCampaignFormUrl(campaignUrl);
			videoDownloaderInfo.setUrl(campaignUrl);
			videoDownloaderInfo
					.setDownloadType(DownloadType.VIDEO_DOWNLOAD);
			videoDownloaderInfo.setOfferId(videoCampaign
					.getOfferId());
			videoDownloaderInfo.setExpiryDays(videoCampaign
					.getExpiryDays());
			new DownloadTask(context, tellalinConfig, downloadVideoTaskCallback).execute(videoDownloaderInfo);

			bannerSrc = videoCampaign.getBannerSrc();
			if (hasValue(bannerSrc)) {
				DownloaderInfo imageDownloaderInfo = new DownloaderInfo();
				imageDownloaderInfo.setCampaignFormUrl(campaignUrl);
				imageDownloaderInfo.setUrl(bannerSrc);
				imageDownloaderInfo
						.setDownloadType(DownloadType.IMAGE_DOWNLOAD);
				imageDownloaderInfo.setOfferId(videoCampaign
						.getOfferId());
				imageDownloaderInfo.setExpiryDays(videoCampaign
						.getExpiryDays());
				// A null callback means banner success or failure is not reported.
				new DownloadTask(context, tellalinConfig, null).execute(imageDownloaderInfo);
			} else {
				Logger.i("Banner Source Not Found !");
			}

		} else {
			// No download is started for an empty URL, so the cache-task lock in TellalinState is
			// released here so it is not left held.
			TellalinState.releaseCacheTaskLock();
			Logger.i(
					"Campaign URL Not Found !");
		}

	}

	/**
	 * Launches the player for currentVideoCampaign. Every path that cannot play sets
	 * TellalinState.isVideoAvailable to false, including any exception thrown while preparing.
	 */
	public static void playVideo(final Context context, final TellalinConfig tellalinConfig) {
		try {
			// The check only requires the video folder to be non-empty. It does not confirm that
			// this campaign's own file is present.
			if (currentVideoCampaign != null) {
				// nothing to play if the video folder is empty
				if (FileUtils.getAllFiles(
						context,
						FileUtils.getVideoFolderName(tellalinConfig
								.getApplicationId()))
						.isEmpty()) {
					TellalinState.isVideoAvailable = false;
					Logger.e(
							"No video campaign available !");
					return;
				}
				if ("TELLALIN"
						.equalsIgnoreCase(currentVideoCampaign
								.getNetwork().getName())) {
					execute(new Runnable() {
						@Override
						public void run() {
							DataBase db = new DataBase(
									context);
							try {
								db.open();
								// Sets use_date to the current time for the row whose url is the
								// trimmed campaign URL, so pruning treats this offer as recently
								// used. It runs on its own thread, so the player can start before
								// the update finishes.
								db.update("tbl_offer",
										new String[] { "use_date" },
										new String[] { Long.toString(System
												.currentTimeMillis()) },
										"url=?",
										new String[] { currentVideoCampaign
												.getCampaignFormUrl().trim() });

							} catch (Exception e) {
								Logger.printStackTrace(
										"failed to update offer table",
										e);
							} finally {
								db.close();
							}
						}
					});
				}
				// The play-click event is queued before the activity is started.
				sendPlayButtonClickEvent(context, tellalinConfig);
				Intent intentStart = new Intent(context,
						PlayVideoCampaignActivity.class);
				intentStart.putExtra("isCached", true);
				intentStart.putExtra("isIncentivised",
						tellalinConfig.isIncentivised());
				intentStart.putExtra("videoCampaign",
						currentVideoCampaign);
				intentStart.putExtra("screenName",
						tellalinConfig.getScreenName());
				intentStart.putExtra("tellalinConfig",
						tellalinConfig);
				// NEW_TASK lets startActivity work from a non-Activity context. CLEAR_TOP removes
				// any activities above an existing player instance.
				intentStart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intentStart);
			} else {
				// reset video cache state
				TellalinState.isVideoAvailable = false;
				Logger.e("No video campaign cached !");

			}
		} catch (Exception e) {
			TellalinState.isVideoAvailable = false;
			Logger.printStackTrace(
					"Inside playVideo :: ", e);
		}
	}

	/**
	 * Reads currentVideoCampaign without a null check, so it must be called only once a campaign
	 * is set, as playVideo does.
	 */
	private static void sendPlayButtonClickEvent(Context context, TellalinConfig tellalinConfig) {
		if ("TELLALIN".equalsIgnoreCase(currentVideoCampaign
				.getNetwork().getName())) {
			// Session counting applies to TELLALIN campaigns only; the event below is sent for
			// every network.
			SessionManager.logEventCount(context, tellalinConfig,
					PokktEvents.VIDEO_EVENT_PLAY_BUTTON_CLICK.getValue());
		}

		EventInfo info = new EventInfo();
		info.setCurrentVideoTime(0);
		info.setEventType(PokktEvents.VIDEO_EVENT_PLAY_BUTTON_CLICK);
		info.setVideoCampaign(currentVideoCampaign);
		String incentivisedOption = TellalinStorage
				.getStore(context)
				.getIncentivisedOption();
		// stored option overrides the config value
		switch (incentivisedOption) {
		// A stored "1" forces incentivised and "-1" forces non-incentivised; any other value falls
		// back to tellalinConfig.isIncentivised().
		case "1":
			info.setIsIncentivized(true);
			break;
		case "-1":
			info.setIsIncentivized(false);
			break;
		default:
			info.setIsIncentivized(tellalinConfig.isIncentivised());
			break;
		}
		String screenName = tellalinConfig.getScreenName();
		// A null screen name is sent as "NO_SCREEN" so the event always carries a value.
		if(screenName == null){
			screenName = "NO_SCREEN";
		}
		info.setScreenName(screenName);
		info.setVideoStatus(VideoPlayerState.INCOMPLETE);
		info.setNetwork(currentVideoCampaign.getNetwork());
		new SendEventTask(context, tellalinConfig, null).execute(info);
	}

	/**
	 * Prepares the package, resends any pending success report, then asks GetVideoListTask for a
	 * campaign. Any exception thrown during setup is reported to the publisher as a download
	 * failure for this network.
	 */
	public static void startVideoCaching(final Context context,
			final TellalinConfig tellalinConfig, final Network network) {

		try {
			TellalinPackage.getTellalinPackage().prepare(context, tellalinConfig, false);
			TaskCallback getVideoTaskCallback = new TaskCallback() {

				@Override
				public void success(Context context, TellalinConfig tellalinConfig,
						String[] results) {
					// A successful list call without a campaign is still treated as a failure,
					// with the message "Invalid Campaign !".
					if (TellalinUtils.currentVideoCampaign != null) {
						// Resets the gratified flag so the new playback can be rewarded again.
						TellalinUtils.currentVideoCampaign.setGratified(false);
						checkVideoCached(context, tellalinConfig);
						if ("TELLALIN"
								.equalsIgnoreCase(TellalinUtils.currentVideoCampaign
										.getNetwork().getName())) {
							// Expired-offer cleanup starts after checkVideoCached, which may
							// itself already have started a download.
							new RemoveExpiredOffersTask(
									context, tellalinConfig, null
									).execute();
						}
					} else {
						// notify publisher cache download failed
						PokktCustomNetworkVideoDelegate.onDownloadFailed(
								context, tellalinConfig, "Invalid Campaign !",
								network);
					}

				}

				@Override
				public void failure(Context context, TellalinConfig tellalinConfig,
						String[] results) {
					if (currentVideoCampaign != null && "TELLALIN"
							.equalsIgnoreCase(currentVideoCampaign
									.getNetwork().getName())) {
						new RemoveExpiredOffersTask(context, tellalinConfig,
								null).execute();
					}
					PokktCustomNetworkVideoDelegate.onDownloadFailed(context,
							tellalinConfig, results[0], network);
					// Cleared after the failure is reported, so isVideoInfoInCache returns false
					// afterwards.
					TellalinUtils.currentVideoCampaign = null;

				}
			};
			Logger.e(
					"Start GetVideoListTask in startVideoCaching()");

			String request = TellalinStorage.getStore(context)
					.getPendingSuccessParam();
			// A pending success report is sent before the new list request, though neither waits
			// for the other.
			if (hasValue(request)) {
				new SuccessfulCompletionTask(context, tellalinConfig, null
						).execute(
						"https://video-api.example/index.php/api/getVideoStatus",
						TellalinStorage.getStore(context)
								.getPendingSuccessParam());
			}
			new GetVideoListTask(context, tellalinConfig, getVideoTaskCallback)
					.execute(network);
		} catch (Exception e) {
			PokktCustomNetworkVideoDelegate.onDownloadFailed(context,
					tellalinConfig, e.getMessage(), network);
			Logger.printStackTrace(
					"startVideoCaching() :: ", e);
		}

	}

	/**
	 * Builds the registration request from the prepared package. Exceptions thrown here are only
	 * logged and the callback is not invoked.
	 */
	public static void registerUser(final Context context,
			final TellalinConfig tellalinConfig, final TaskCallback callback) {
		try {
			TellalinPackage.getTellalinPackage().prepare(context, tellalinConfig, false);
			String parameters = TellalinPackage.getTellalinPackage().getAsRequestString(tellalinConfig);
			new SendUserInfoTask(context, tellalinConfig, callback).execute(
					"https://video-api.example/index.php/api/userInfo/register", parameters);
		} catch (Exception e) {
			Logger.printStackTrace("Register User failed !", e);
		}
	}

	/**
	 * True once a campaign is held, even if its video file was never downloaded.
	 */
	public static boolean isVideoInfoInCache() {
		return TellalinUtils.currentVideoCampaign != null;
	}

	/**
	 * Does nothing when no campaign is held. Otherwise it either reports an already cached file or
	 * starts downloadVideo; an exception is reported as a download failure.
	 */
	public static void checkVideoCached(final Context context,
			final TellalinConfig tellalinConfig) {
		Logger.e("Inside isVideoCached ");
		if (TellalinUtils.currentVideoCampaign != null) {
			try{
				// first check if video is downloaded

				String videoPath = FileUtils.getFileName(context,
						currentVideoCampaign.getCampaignFormUrl().trim(),
						FileUtils.getVideoFolderName(tellalinConfig
								.getApplicationId()), false, currentVideoCampaign
								.getNetwork().getName());
				Logger.e("Inside isVideoCached: video path: "
						+ videoPath);
				// Compares only the file name after the last slash with the folder listing. For
				// example, ".../videos/abc.mp4" is matched as "abc.mp4".
				if (FileUtils.getAllFiles(
						context,
						FileUtils.getVideoFolderName(tellalinConfig
								.getApplicationId()))
						.contains(
								videoPath.substring(
										videoPath.lastIndexOf("/") + 1).trim())) {
					Logger.e(
							"Inside isVideoCached:  video is cached : ");
					Logger.e("GetVideoListTask results :: Already downloaded");

					// video downloaded, notify publisher cache complete
					TellalinUtils.setVideoVc(context,
							TellalinUtils.currentVideoCampaign.getVc());
					// "0" is passed as the result string because no download took place.
					PokktCustomNetworkVideoDelegate.onDownloadCompleted(
							context, tellalinConfig,
							currentVideoCampaign.getNetwork(),
							TellalinUtils.currentVideoCampaign.getVc(), "0");
					if ("TELLALIN".equalsIgnoreCase(currentVideoCampaign.getNetwork().getName())) {
						execute(new Runnable() {

							@Override
							public void run() {
								deleteExtraCachedCampaigns(context);
							}
						});
					}
				} else {
					downloadVideo(context, tellalinConfig,
							TellalinUtils.currentVideoCampaign);
				}
			}catch(Exception e){
				PokktCustomNetworkVideoDelegate.onDownloadFailed(context,
						tellalinConfig, e.getMessage(), currentVideoCampaign
								.getNetwork());
				Logger.printStackTrace(e.getMessage(), e);
			}

		}
	}

	/**
	 * Deletes cached TELLALIN offers, visited in use_date order, until no more than the configured
	 * maximum remain.
	 */
	public static void deleteExtraCachedCampaigns(final Context context) {
		Logger.e(
				"deleteExtraCachedCampaigns if any");
		// The limit is stored as a string and parsed here. A value of 0 or less turns pruning off.
		int videoCacheLimit = Integer.parseInt(TellalinStorage.getStore(context)
				.getMaxCachedVideos());
		DataBase db = new DataBase(context);
		Cursor cursor = null;
		Logger.e(
				"videoCacheLimit: " + videoCacheLimit);
		if (videoCacheLimit > 0) {
			try {
				db.open();
				cursor = db.query("tbl_offer", 1, null,
						"use_date");
				// With exactly videoCacheLimit rows the while condition is already false, so
				// nothing is deleted.
				if (cursor != null
						&& cursor.getCount() >= videoCacheLimit) {
					int deleteCounter = cursor.getCount();
					Logger.e(
							"Cached offers count: "
									+ deleteCounter);
					cursor.moveToFirst();
					// The current campaign is skipped without decrementing the counter. For
					// example, with a limit of 3 and 5 rows where the first is current, rows two
					// and three are deleted and the loop stops at 3.
					while (deleteCounter > videoCacheLimit) {
						String offerId = cursor
								.getString(cursor
										.getColumnIndex("offer_id"));
						if (currentVideoCampaign != null
								&& offerId
										.equalsIgnoreCase(currentVideoCampaign
												.getOfferId())) {
							// keep the current campaign
							Logger.e(
									"Exceeding caching limit but not deleting current campaign. Moving to next");
						} else {
							Logger.e(
									"Deleting offer : " + offerId);
							deleteVideoOffer(context, offerId);
							deleteCounter--;
						}
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				Logger.printStackTrace(
						"Inside deleteExtraCachedCampaigns() :: ", e);
			} finally {
				if (cursor != null)
					cursor.close();
				db.close();
			}
		}
	}

	/**
	 * Removes one offer's video file, image file and tbl_offer row. A null or blank id does
	 * nothing.
	 */
	public static void deleteVideoOffer(final Context context,
			final String offerId) {

		DataBase db = new DataBase(context);
		Cursor c = null;

		try {

			if (hasValue(offerId)) {
				// If the offer is the one held in memory, the campaign is dropped first so nothing
				// plays a file that is being deleted.
				if (currentVideoCampaign != null
						&& offerId.equalsIgnoreCase(currentVideoCampaign
								.getOfferId())) {
					currentVideoCampaign = null;
					TellalinState.isVideoAvailable = false;
				}

				db.open();
				String condition = "offer_id=?";
				String[] params = { offerId };

				c = db.query("tbl_offer", 1, condition, params, null, null,
						null);
				if (c != null && c.getCount() > 0) {
					c.moveToFirst();
					String video = c.getString(c
							.getColumnIndex("video_file_name"));
					String image = c.getString(c
							.getColumnIndex("image_file_name"));

					if (hasValue(video)) {
						FileUtils.deleteFiles(new File(video));
						Logger.e(
								"Deleted file: " + video);
					}

					if (hasValue(image)) {
						FileUtils.deleteFiles(new File(image));
						Logger.e(
								"Deleted file: " + image);
					}

					boolean isDeleted = db.delete("tbl_offer", condition, params);
					Logger.e(
							"Deleted offer with id:" + offerId + isDeleted);
				} else {
					((Activity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (Logger.getShouldLog())
								Toast.makeText(context,
										"No Offers To Delete !",
										Toast.LENGTH_LONG).show();

						}
					});
				}

			}
		} catch (Exception e) {
			Logger.printStackTrace(
					"Inside deleteVideoOffer() :: ", e);
		} finally {
			if (c != null)
				c.close();
			db.close();
		}
	}

	/**
	 * Creates a new single-thread executor for each call, so tasks from separate calls may run at
	 * the same time in no fixed order. shutdown still lets the submitted task finish. The Future
	 * is discarded, so an exception thrown by the task is not logged.
	 */
	public static void execute(Runnable task) {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.submit(task);
		// Its thread ends once the task has run.
		executor.shutdown();

	}

	/**
	 * Looks up the advertising id off the caller's thread. If the lookup fails, it stores an empty
	 * id and limited tracking as false.
	 */
	public static void fetchGoogleAdSetting(final Context context) {
		execute(new Runnable() {
			@Override
			public void run() {
				Logger.e(
						"Inside run of Thread after gettng getAdvertisingIdThread 2 :: ");
				Info adInfo = getAdvertisingIdThread(context);
				TellalinStorage.getStore(context).setAdId(
						adInfo != null ? adInfo.getId() : "");
				TellalinStorage.getStore(context).setLimitedTracking(
						adInfo != null
								&& adInfo.isLimitAdTrackingEnabled());
			}
		});
	}

	/**
	 * Only SDK networks get an adapter. A network whose adapter cannot be created or initialised
	 * is removed from storage, and syncNetworkList runs once after the whole list has been
	 * processed.
	 */
	public static void setUpNetworks(Context context, TellalinConfig tellalinConfig) {
		List<Network> networkList = TellalinStorage.getNetworkList();

		for (Network network : networkList) {
			Logger.i(network.getName()
					+ " Integration Type : " + network.getIntegrationType());
			if ("SDK"
					.equalsIgnoreCase(network.getIntegrationType())) {
				try {
					AdNetwork adNetwork = getAdNetworkInstance(network);
					if (adNetwork != null) {
						adNetwork.initNetwork(context, tellalinConfig, network);
						// Registered by network name so getVideoFromNetwork and playVideo(String)
						// can find the adapter later.
						TellalinStorage.putNetworkInMap(network.getName(),
								adNetwork);
					} else {
						Logger.i( network.getName()
								+ " network has configuration issues!!");
						TellalinStorage.removeNetwork(network);
					}

				} catch (Exception e) {
					Logger.printStackTrace(e.getMessage(), e);
					TellalinStorage.removeNetwork(network);
				}
			}
		}
		TellalinStorage.syncNetworkList();
	}

	/**
	 * S2S networks use the server-side caching path and SDK networks use their registered adapter.
	 * A non-null network of any other type is reported as " Invalid Network !", and a null network
	 * is only logged.
	 */
	public static void getVideoFromNetwork(Context context,
			TellalinConfig tellalinConfig, Network network) {
		if (network != null
				&& "S2S".equalsIgnoreCase(network.getIntegrationType())) {
			startVideoCaching(context, tellalinConfig, network);
		} else if (network != null
				&& "SDK".equalsIgnoreCase(network.getIntegrationType())) {
			AdNetwork adNetwork = TellalinStorage
					.getNetworkFromMap(network.getName());
			try {
				if (adNetwork != null) {
					adNetwork.cacheVideo(network);
				} else {
					// A missing adapter is turned into an exception so the catch reports it
					// through the same download-failure path.
					throw new Exception(
							"Network Configuration Issue!!");
				}
			} catch (Exception e) {
				Logger.printStackTrace(
						e.getMessage(), e);
				PokktCustomNetworkVideoDelegate.onDownloadFailed(context,
						tellalinConfig, e.getMessage(), network);
			}

		} else {
			if (network != null) {
				PokktCustomNetworkVideoDelegate.onDownloadFailed(context,
						tellalinConfig, " Invalid Network !", network);
			} else {
				Logger.i("Network is null");
			}
		}
	}

	/**
	 * A "className" entry in the network's custom data takes precedence over getClassName(). Any
	 * Throwable, including a class that is not an AdNetwork, is logged and yields null.
	 */
	public static AdNetwork getAdNetworkInstance(Network network) {
		AdNetwork adNetwork = null;
		try {

			String className = "";
			if (network.getCustomData() != null
					&& network.getCustomData().containsKey("className")) {
				className = network.getCustomData().get("className");
			}
			if (!hasValue(className)) {
				className = network.getClassName();
			}
			// Passing false to forName loads the class without initialising it. newInstance then
			// requires an accessible no-argument constructor.
			Class<? extends AdNetwork> clazz = Class
					.forName(className, false, TellalinUtils.class.getClassLoader())
					.asSubclass(AdNetwork.class);
			adNetwork = clazz.newInstance();

		} catch (Throwable e) {
			Logger.printStackTrace(e);
		}
		return adNetwork;
	}

	/**
	 * Plays through the adapter registered under this name by setUpNetworks.
	 */
	public static void playVideo(String networkName) {
		AdNetwork adNetwork = TellalinStorage.getNetworkFromMap(networkName);
		adNetwork.playVideo();
	}

	/**
	 * getIdentifier returns 0 for a missing resource. The four layouts are checked in order and
	 * the first missing one throws.
	 */
	public static void checkResources(Context context) throws Exception {
		String packageName = context.getPackageName();
		int resId = context.getResources().getIdentifier("banner_layout",
				"layout", packageName);
		if (resId == 0) {
			throw new PokktException("Please add banner layout in resources !");
		}

		resId = context.getResources().getIdentifier("video_layout", "layout",
				packageName);
		if (resId == 0) {
			throw new PokktException("Please add video layout in resources !");
		}

		resId = context.getResources().getIdentifier("survey_layout", "layout",
				packageName);
		if (resId == 0) {
			throw new PokktException("Please add survey layout in resources !");
		}

		resId = context.getResources().getIdentifier("web_layout", "layout",
				packageName);
		if (resId == 0) {
			throw new PokktException("Please add web layout in resources !");
		}
	}

	/**
	 * Auto-caching runs after both success and failure, but setUpNetworks runs only on success, so
	 * after a failure no new adapters are registered.
	 */
	public static void fetchNetworks(final Context context,
			final TellalinConfig tellalinConfig) {
		try {
			TaskCallback networkCallback = new TaskCallback() {

				@Override
				public void success(Context ctx, TellalinConfig config,
						String[] results) {
					setUpNetworks(ctx, config);
					if (config.isAutoCacheVideo()) {
						TellalinManager.cacheVideoCampaign(ctx, config);
					}
				}

				@Override
				public void failure(Context ctx, TellalinConfig config,
						String[] results) {
					if (config.isAutoCacheVideo()) {
						TellalinManager.cacheVideoCampaign(ctx, config);
					}

				}
			};
			new FetchNetworksTask(context, tellalinConfig, networkCallback).execute();

		} catch (Exception e) {
			Logger.printStackTrace("Fetch Networks Failed !", e);
		}
	}

	/**
	 * A timeout of 0 means the network set none, so one is chosen by connection type. For example,
	 * 3G gives 3 * 60 * 1000 = 180000 ms.
	 */
	public static long getCachingTimeOut(Context ctx, Network network) {
		long result = network.getCachingTimeOut();
		if (result == 0) {
			// get connection type
			// based on connection type set timeout
			String conType = AndroidDeviceInfo
					.getNetworkClass(ctx);
			if ("2G".equalsIgnoreCase(conType)) {
				result = 5 * 60 * 1000;
			} else if ("3G".equalsIgnoreCase(conType)) {
				result = 3 * 60 * 1000;
			} else if ("4G".equalsIgnoreCase(conType)) {
				result = 2 * 60 * 1000;
			} else {
				// Unknown or other connection types get the same two minutes as 4G.
				result = 2 * 60 * 1000;
			}
		}
		return result;
	}

}
