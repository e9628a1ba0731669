package com.app.pokktsdk;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide video state: whether a video is cached, and the lock held by a caching run from
 * cacheVideoCampaign until its download completes or every network has failed.
 */
public class TellalinState {

    public static volatile boolean isVideoAvailable = false;

    private static final AtomicBoolean cacheTaskLock = new AtomicBoolean(false);

    /**
     * @return true when the lock was free and is now held by the caller
     */
    public static boolean acquireCacheTaskLock() {
        return cacheTaskLock.compareAndSet(false, true);
    }

    public static void releaseCacheTaskLock() {
        cacheTaskLock.set(false);
    }

    public static boolean isCacheTaskLocked() {
        return cacheTaskLock.get();
    }
}
