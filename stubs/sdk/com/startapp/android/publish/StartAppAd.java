package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the StartApp ad SDK, which no registry serves: it shows no ad, it only counts the
 * showAd calls so the app's ad rules can be checked.
 */
public class StartAppAd {
    private static int shownCount;

    public StartAppAd(Context context) {
    }

    public static void init(Context context, String developerId, String appId) {
    }

    /**
     * Does nothing here, unlike StartApp, which shows a splash ad.
     */
    public static void showSplash(Activity activity, Bundle savedInstanceState) {
    }

    /** How many times an ad was asked for, in this process. */
    public static int getShownCount() {
        return shownCount;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onBackPressed() {
    }

    public void showAd() {
        shownCount++;
    }

    public void loadAd() {
    }
}
