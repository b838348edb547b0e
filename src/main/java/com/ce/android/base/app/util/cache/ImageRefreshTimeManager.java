package com.ce.android.base.app.util.cache;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Keeps images fresh: once the refresh interval has passed, the next reset drops the cached
 * images so that screens load them again, and restarts the timer.
 */
public class ImageRefreshTimeManager {

    private static final long REFRESH_INTERVAL_MILLIS = 30 * 60 * 1000L;
    private static ImageRefreshTimeManager instance;
    private long lastRefreshTime = System.currentTimeMillis();

    public static ImageRefreshTimeManager getInstance() {
        if (instance == null) {
            instance = new ImageRefreshTimeManager();
        }
        return instance;
    }

    public void reset() {
        long now = System.currentTimeMillis();
        if (now - lastRefreshTime >= REFRESH_INTERVAL_MILLIS) {
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().clearMemoryCache();
            }
            lastRefreshTime = now;
        }
    }
}
