// Stand-in for the Fyber SDK's Fyber: starting the SDK for an app id, security token and user, and its settings.
package com.fyber;

import android.app.Activity;

public class Fyber {

    private final String appId;
    private final Activity activity;
    private String securityToken;
    private String userId;

    private Fyber(String appId, Activity activity) {
        this.appId = appId;
        this.activity = activity;
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber(appId, activity);
    }

    public Fyber withSecurityToken(String securityToken) {
        this.securityToken = securityToken;
        return this;
    }

    public Fyber withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    /** Starts the SDK; an app id is required. */
    public Settings start() {
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("App id cannot be null nor empty");
        }
        return new Settings();
    }

    /** Whether the SDK tells the user of a reward and of a completed video itself. */
    public static class Settings {

        private boolean notifyUserOnReward = true;
        private boolean notifyUserOnCompletion = true;

        public Settings notifyUserOnReward(boolean notify) {
            notifyUserOnReward = notify;
            return this;
        }

        public Settings notifyUserOnCompletion(boolean notify) {
            notifyUserOnCompletion = notify;
            return this;
        }
    }
}
