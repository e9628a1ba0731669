/*
 * Plays a campaign's cached video in a VideoView, reports each player event to the server and to
 * the custom network video delegate, and on completion swaps the video for a follow-up screen.
 * onCreate reads the config, campaign and screen name from the launching Intent, wires the skip
 * button, prepared and completion listeners, then starts playback; those listeners drive
 * videoCompleted, showBanner, showSurvey and closeScreen. videoStatus is the state they share: it
 * starts INCOMPLETE, becomes SKIPPED or COMPLETED, and is stamped onto every event sendVideoEvent
 * builds. Skip, back, the close button and a completion with no follow-up all end in closeScreen.
 */
package com.app.pokktsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.VideoView;

import com.app.pokktsdk.delegates.PokktCustomNetworkVideoDelegate;
import com.app.pokktsdk.enums.FollowUpType;
import com.app.pokktsdk.enums.PokktEvents;
import com.app.pokktsdk.enums.VideoPlayerState;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.CalendarEventInfo;
import com.app.pokktsdk.model.EventInfo;
import com.app.pokktsdk.model.VideoCampaign;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.tasks.SendEventTask;
import com.app.pokktsdk.tasks.SuccessfulCompletionTask;
import com.app.pokktsdk.util.FileUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Plays a cached campaign of the ad server, then shows its follow-up (banner, calendar banner or
 * survey). Its layouts and views live in the host app and are found by name.
 */
public class PlayVideoCampaignActivity extends Activity {

    private TellalinConfig tellalinConfig;
    private VideoCampaign videoCampaign;
    private String networkName;
    private String screenName;
    /**
     * Decided once in onCreate; when true, a completed video also asks the server to grant the
     * reward through SuccessfulCompletionTask.
     */
    private boolean isIncentivised;
    private VideoView videoView;
    /**
     * Never reset, so events sent before a skip or completion report INCOMPLETE, and the close
     * event after either reports the state reached.
     */
    private VideoPlayerState videoStatus = VideoPlayerState.INCOMPLETE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        tellalinConfig = (TellalinConfig) intent.getSerializableExtra("tellalinConfig");
        // The campaign extra has to be present, since its network name is read on the next lines
        // before anything else.
        videoCampaign = (VideoCampaign) intent.getSerializableExtra("videoCampaign");
        screenName = intent.getStringExtra("screenName");
        networkName = videoCampaign.getNetwork().getName();
        // stored option overrides the extra, as for the play button click event
        switch (TellalinStorage.getStore(this).getIncentivisedOption()) {
            // Example: a stored "1" makes the play incentivised even when the extra is false, "-1"
            // forces it off, and any other stored value leaves the extra, defaulting to false.
            case "1":
                isIncentivised = true;
                break;
            case "-1":
                isIncentivised = false;
                break;
            default:
                isIncentivised = intent.getBooleanExtra("isIncentivised", false);
                break;
        }

        setContentView(resource("video_layout", "layout"));
        videoView = (VideoView) findViewById(resource("video_view", "id"));
        final Button skipButton = (Button) findViewById(resource("skip_button", "id"));
        // Hidden from the start; only the prepared listener reveals it, so with skip disabled it
        // stays hidden for the whole video.
        skipButton.setVisibility(View.GONE);
        String skipMessage = TellalinStorage.getStore(this).getCustomSkipMessage();
        // A stored skip message with a value wins over the config's own.
        skipButton.setText(TellalinUtils.hasValue(skipMessage) ? skipMessage : tellalinConfig.getCustomSkipMessage());
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the event so both the skip event and the close event that follows
                // carry SKIPPED.
                videoStatus = VideoPlayerState.SKIPPED;
                sendVideoEvent(PokktEvents.VIDEO_EVENT_SKIP);
                PokktCustomNetworkVideoDelegate.onVideoSkipped(PlayVideoCampaignActivity.this, tellalinConfig, networkName);
                closeScreen(false);
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The start event goes out when the player is prepared, still with status
                // INCOMPLETE.
                sendVideoEvent(PokktEvents.VIDEO_EVENT_START);
                PokktCustomNetworkVideoDelegate.onVideoDisplayed(PlayVideoCampaignActivity.this, tellalinConfig, networkName);
                // The skip time is in seconds and is multiplied by 1000L into a long delay: a skip
                // time of 5 shows the button 5000 ms after prepare.
                if (tellalinConfig.isSkipEnabled()) {
                    // the skip time counts from the start of the video
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            skipButton.setVisibility(View.VISIBLE);
                        }
                    }, tellalinConfig.getDefaultSkipTime() * 1000L);
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoCompleted();
            }
        });
        // A path that cannot be resolved is only logged; start is still called.
        try {
            videoView.setVideoPath(videoCampaign.getVideoPath(this,
                    FileUtils.getVideoFolderName(tellalinConfig.getApplicationId())));
        } catch (Exception e) {
            Logger.printStackTrace("Video path not found ", e);
        }
        videoView.start();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored when the config disables it or the campaign's flag holds any nonzero
        // value; otherwise the close is reported with isBackButton true.
        if (tellalinConfig.isBackButtonDisabled() || videoCampaign.getBackButtonDisableFlag() != 0) {
            Logger.i("Back button is disabled");
            return;
        }
        closeScreen(true);
    }

    private void videoCompleted() {
        // Set first so the complete event, and the close event later, carry COMPLETED.
        videoStatus = VideoPlayerState.COMPLETED;
        sendVideoEvent(PokktEvents.VIDEO_EVENT_COMPLETE);
        PokktCustomNetworkVideoDelegate.onVideoCompleted(this, tellalinConfig, networkName);
        if (isIncentivised) {
            new SuccessfulCompletionTask(this, tellalinConfig, new TaskCallback() {
                @Override
                public void success(Context ctx, TellalinConfig config, String[] results) {
                    PokktCustomNetworkVideoDelegate.onVideoGratified(ctx, config, Float.parseFloat(results[0]),
                            results[1], networkName);
                }

                @Override
                public void failure(Context ctx, TellalinConfig config, String[] results) {
                    Logger.e("Video completion not granted: " + results[0]);
                }
            }).execute("https://video-api.example/index.php/api/getVideoStatus",
                    SuccessfulCompletionTask.createSuccessParam(this, tellalinConfig, videoCampaign));
        }

        // Banner and calendar share showBanner and differ only in the click intent; any other
        // type, including null, closes the screen at once.
        FollowUpType followUpType = videoCampaign.getFollowUpType();
        if (followUpType == FollowUpType.BANNER || followUpType == FollowUpType.CALENDAR) {
            showBanner(followUpType);
        } else if (followUpType == FollowUpType.SURVEY) {
            showSurvey();
        } else {
            closeScreen(false);
        }
    }

    private void showBanner(final FollowUpType followUpType) {
        // Replaces the video layout, but the videoView field still holds the old view, which
        // closeScreen later stops.
        setContentView(resource("banner_layout", "layout"));
        setCloseButton();
        ImageView bannerImage = (ImageView) findViewById(resource("banner_image", "id"));
        // A failure to resolve or decode the banner is logged and the click listener is still set.
        try {
            bannerImage.setImageBitmap(BitmapFactory.decodeFile(FileUtils.getFileName(this,
                    videoCampaign.getBannerSrc(), FileUtils.getImageFolderName(tellalinConfig.getApplicationId()),
                    false, networkName)));
        } catch (Exception e) {
            Logger.printStackTrace("Banner not found ", e);
        }
        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Failures here, such as an unparseable event time or no app to handle the
                    // intent, are logged and the banner stays on screen.
                    startActivity(followUpType == FollowUpType.CALENDAR
                            ? calendarIntent(videoCampaign.getCalendarEventInfo())
                            : new Intent(Intent.ACTION_VIEW, Uri.parse(videoCampaign.getBannerClickUrl())));
                } catch (Exception e) {
                    Logger.printStackTrace("Banner click failed ", e);
                }
            }
        });
    }

    private Intent calendarIntent(CalendarEventInfo eventInfo) throws Exception {
        // Times must match this pattern; they are read in the device's default time zone and
        // passed as epoch milliseconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.Events.TITLE, eventInfo.getTitle());
        intent.putExtra(CalendarContract.Events.DESCRIPTION, eventInfo.getDescription());
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, format.parse(eventInfo.getStartTime()).getTime());
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, format.parse(eventInfo.getEndTime()).getTime());
        // A frequency without a count gives an open rule, for example WEEKLY gives FREQ=WEEKLY.
        if (TellalinUtils.hasValue(eventInfo.getFrequency())) {
            // e.g. DAILY repeated 3 times gives FREQ=DAILY;COUNT=3
            intent.putExtra(CalendarContract.Events.RRULE, "FREQ=" + eventInfo.getFrequency().toUpperCase(Locale.US)
                    + (TellalinUtils.hasValue(eventInfo.getFrequencyCount()) ? ";COUNT=" + eventInfo.getFrequencyCount() : ""));
        }
        return intent;
    }

    private void showSurvey() {
        setContentView(resource("survey_layout", "layout"));
        setCloseButton();
        WebView surveyView = (WebView) findViewById(resource("survey_webview", "id"));
        surveyView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                String fallbackUrl = videoCampaign.getSurveyFallbackUrl();
                // the fallback is loaded once; its own failure is left on screen
                if (TellalinUtils.hasValue(fallbackUrl) && !fallbackUrl.equals(failingUrl)) {
                    view.loadUrl(fallbackUrl);
                }
            }
        });
        surveyView.loadUrl(videoCampaign.getSurveyUrl());
    }

    private void setCloseButton() {
        // Used by both follow-up layouts, so each must contain a view named close_button.
        findViewById(resource("close_button", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeScreen(false);
            }
        });
    }

    private void closeScreen(boolean isBackButton) {
        // sendVideoEvent reads the player's current position, so it runs before stopPlayback,
        // after which the position is no longer held.
        sendVideoEvent(PokktEvents.VIDEO_EVENT_CLOSE);
        videoView.stopPlayback();
        PokktCustomNetworkVideoDelegate.onVideoClosed(this, tellalinConfig, isBackButton, networkName);
        finish();
    }

    private void sendVideoEvent(PokktEvents eventType) {
        // The session count is kept only for that network name, compared without case; the event
        // below is sent for every network.
        if ("TELLALIN".equalsIgnoreCase(networkName)) {
            SessionManager.logEventCount(this, tellalinConfig, eventType.getValue());
        }
        EventInfo info = new EventInfo();
        // Whole seconds, truncated: a position of 12900 ms reports 12.
        info.setCurrentVideoTime(videoView.getCurrentPosition() / 1000);
        info.setEventType(eventType);
        info.setVideoCampaign(videoCampaign);
        info.setIsIncentivized(isIncentivised);
        // NO_SCREEN stands in when the launching Intent had no screen name.
        info.setScreenName(screenName != null ? screenName : "NO_SCREEN");
        info.setVideoStatus(videoStatus);
        info.setNetwork(videoCampaign.getNetwork());
        new SendEventTask(this, tellalinConfig, null).execute(info);
    }

    /**
     * The host app's resource of that name, as TellalinUtils.checkResources finds the layouts.
     */
    private int resource(String name, String type) {
        // Returns 0 when the host app has no resource of that name and type.
        return getResources().getIdentifier(name, type, getPackageName());
    }
}
