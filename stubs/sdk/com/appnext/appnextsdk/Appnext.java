package com.appnext.appnextsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Appnext ad SDK, which no registry serves. It never has an ad: like the SDK, it
 * answers a show request later on the main thread, here by calling the no-ads interface when one
 * is set.
 */
public class Appnext {
    private NoAdsInterface noAds;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Appnext(Context context) {
    }

    /**
     * The ID is ignored here, while the Appnext SDK identifies the app's ads by it.
     */
    public void setAppID(String appId) {
    }

    /** Loads an ad: there is none to load. */
    public void cacheAd() {
    }

    /** Shows an ad: there is none, so the no-ads interface is told. */
    public void showBubble() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (noAds != null) {
                    noAds.noAds();
                }
            }
        });
    }

    public void setNoAdsInterface(NoAdsInterface noAds) {
        this.noAds = noAds;
    }
}
