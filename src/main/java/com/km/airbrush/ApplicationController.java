/*
 * Sets up process-wide state when the app starts. onCreate probes whether RenderScript can be
 * created and records the answer in a static flag. It then stores itself as the singleton that
 * getInstance returns, and configures the global ImageLoader with default display options and
 * caches. getTracker builds one analytics tracker on first use and hands back that same one
 * afterwards. getInstance throws until onCreate has run.
 */
package com.km.airbrush;

import android.app.Application;
import android.support.v8.renderscript.RenderScript;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class ApplicationController extends Application {
    public static final String LOG_TAG = ApplicationController.class.getSimpleName();
    private static ApplicationController applicationController = null;

    // Google Analytics property ID
    private static final String PROPERTY_ID = "UA-00000000-0";
    /**
     * Starts true and is cleared by onCreate when the RenderScript probe throws; it is static and
     * public, so any code can read or overwrite it.
     */
    public static boolean SUPPORT_RENDERSCRIPT = true;
    private Tracker tracker;

    public static boolean isSupportRenderscript() {
        return SUPPORT_RENDERSCRIPT;
    }

    public static void setSupportRenderscript(boolean doesSupportRenderscript) {
        SUPPORT_RENDERSCRIPT = doesSupportRenderscript;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // RenderScript.create serves only as a probe and its context is destroyed at once. Any
        // exception clears the flag, so callers should check isSupportRenderscript before using
        // RenderScript.
        try {
            RenderScript.create(getBaseContext()).destroy();
        }catch (Exception e) {
            setSupportRenderscript(false);
        }

        // Set only after the probe, so getInstance throws IllegalStateException for any caller
        // that runs before this line.
        applicationController = this;
        StorageUtils.getOwnCacheDirectory(getApplicationContext(),
                "UniversalImageLoader/Cache");
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.loader).cacheInMemory().cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY).build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Five loader threads at priority 4, and an LRU cache limit of 10 * 1024 * 1024 =
        // 10,485,760 bytes. An image without its own options gets defaultOptions: a stub image
        // while loading, memory and disc caching, and exact scaling.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).threadPoolSize(5).threadPriority(4)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .memoryCache(new LRULimitedMemoryCache(10 * 1024 * 1024))
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .defaultDisplayImageOptions(defaultOptions).build();
        imageLoader.init(config);

    }

    public static ApplicationController getInstance() {
        checkInstance();
        return applicationController;
    }

    private static void checkInstance() {
        if (applicationController == null)
            throw new IllegalStateException("Application not yet created !");
    }


    /**
     * Synchronized so that two threads calling at once, before the tracker exists, still build
     * only one. Every later call returns that same tracker, with advertising ID collection on.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // verbose logging
            analytics.getLogger().setLogLevel(0);

            tracker = analytics.newTracker(PROPERTY_ID);
            tracker.enableAdvertisingIdCollection(true);

        }
        return tracker;
    }

}
