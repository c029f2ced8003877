package com.appnext.appnextsdk;

/**
 * Stand-in for the Appnext SDK's no-ads callback, which no registry serves.
 */
public interface NoAdsInterface {
    void noAds();
}
