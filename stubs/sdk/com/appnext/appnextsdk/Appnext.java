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
    private e noAds;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Appnext(Context context) {
    }

    public void setAppID(String appId) {
    }

    /** Loads an ad: there is none to load. */
    public void f() {
    }

    /** Shows an ad: there is none, so the no-ads interface is told. */
    public void a() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (noAds != null) {
                    noAds.a();
                }
            }
        });
    }

    public void setNoAdsInterface(e noAds) {
        this.noAds = noAds;
    }
}
