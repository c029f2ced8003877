/*
 * Sets up the app-wide singletons once when the process starts: onCreate runs initComponents and
 * then initializes AppBrain. initComponents fixes the debug flag first, then configures the image
 * loader and the utility and preference helpers. It then starts the music service and initializes
 * the API config loader, cache manager, controller services, event logger and ad manager, in that
 * order.
 */
package com.torvevex.simple;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.appbrain.AppBrain;
import com.torvevex.simple.bus.ApiConfigLoader;
import com.torvevex.simple.command.CacheManager;
import com.torvevex.simple.controller.AdManager;
import com.torvevex.simple.controller.Services;
import com.torvevex.simple.util.AppConfig;
import com.torvevex.simple.util.AppPreferences;
import com.torvevex.simple.util.AppUtils;
import com.torvevex.simple.util.EventLogger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class Mp3DownloaderApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        initComponents();
        AppBrain.initApp(this);
    }

    private void initComponents() {
        Context applicationContext = getApplicationContext();

        // Must run before initImageLoader, which reads the debug flag to decide whether to write
        // debug logs; subclasses may override it to turn debugging on.
        initSettings();

        initImageLoader();

        // Util classes
        AppUtils.init(applicationContext);
        AppPreferences.init(applicationContext);

        startService(new Intent(this, MusicService.class));
        // ApiConfigLoader has to be ready before CacheManager.init, which registers its cache as a
        // listener on ApiConfigLoader.getSearchClient().
        ApiConfigLoader.init(applicationContext);
        CacheManager.init();
        Services.init(applicationContext);

        EventLogger.initialize(applicationContext);

        AdManager.init(applicationContext, createAdConfig());
    }

    protected void initSettings() {
        AppConfig.getInstance().setDebugEnabled(false);
    }

    private void initImageLoader() {
        // The memory cache gets one eighth of the heap limit; for example, a 64 MiB limit gives
        // about 8 MiB. The cast to int applies to maxMemory() before the division.
        int maxMemory = (int) Runtime.getRuntime().maxMemory() / 8;
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getApplicationContext())
               .threadPoolSize(5).denyCacheImageMultipleSizesInMemory()
               .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(maxMemory));
        if (AppConfig.getInstance().isDebugEnabled()) {
            builder.writeDebugLogs();
        }
        ImageLoader.getInstance().init(builder.build());
    }

    /**
     * Supplies the configuration handed to AdManager.init; being protected, a subclass can supply
     * its own.
     */
    protected AdManager.AdConfig createAdConfig() {
        return new AdManager.AdConfig() {
            @Override
            public String getAppName() {
                return "YOUR_APP_ID";
            }

            @Override
            public int getRefreshInterval() {
                return -1;
            }
        };
    }
}
