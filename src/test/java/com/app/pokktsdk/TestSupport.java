package com.app.pokktsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;
import com.tellalin.unity.TellalinNativeExtension;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import adserver.AdServer;

/**
 * The host's part for tests and the example: a fresh ad-server stand-in that the SDK is pointed at,
 * the SDK's process-wide state reset, AsyncTask work held until settle() runs it, and activities
 * the SDK started launched.
 */
public final class TestSupport {

    public static AdServer server;
    public static PausedExecutorService background;

    private TestSupport() {
    }

    /** Starts a new ad-server stand-in, points the SDK at it and resets the SDK's static state. */
    public static AdServer reset() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = AdServer.start();
        System.setProperty(HttpUtils.SERVER_PROPERTY, server.origin());
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);

        Timer timer = (Timer) field(TellalinManager.class, "timer").get(null);
        if (timer != null) {
            timer.cancel();
        }
        field(TellalinManager.class, "timer").set(null, null);
        field(TellalinManager.class, "isInitDone").set(null, false);
        ((AtomicBoolean) field(SessionManager.class, "sessionStarted").get(null)).set(false);
        field(SessionManager.class, "sessionDetails").set(null, null);
        field(SessionManager.class, "activeSession").set(null, null);
        TellalinStorage.cleanNetworks();
        TellalinState.isVideoAvailable = false;
        TellalinState.releaseCacheTaskLock();
        TellalinUtils.currentVideoCampaign = null;
        // The Unity bridge's shared config back to its defaults.
        Object config = field(TellalinNativeExtension.class, "config").get(null);
        for (Field setting : TellalinConfig.class.getDeclaredFields()) {
            if (!Modifier.isStatic(setting.getModifiers())) {
                setting.setAccessible(true);
                setting.set(config, setting.get(new TellalinConfig()));
            }
        }
        UnityPlayer.messages.clear();
        return server;
    }

    /** Runs held background tasks and main-thread work until neither has any left. */
    public static void settle() {
        int quiet = 0;
        while (quiet < 3) {
            boolean ran = background.runAll() > 0;
            shadowOf(Looper.getMainLooper()).idle();
            if (ran) {
                quiet = 0;
            } else {
                quiet++;
                sleep(30);
            }
        }
    }

    /** Launches the activity the SDK started last, as the system would; null when it started none. */
    public static Activity launchStartedActivity() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
