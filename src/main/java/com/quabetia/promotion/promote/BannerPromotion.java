/*
 * Holds one banner's title and link plus a "shown" flag kept in SharedPreferences. The preferences
 * file and the key inside it are both prefName, so banners that share a prefName share one flag.
 */
package com.quabetia.promotion.promote;

import android.content.Context;
import android.content.SharedPreferences;

public class BannerPromotion {
    Context context;
    String prefName;
    String title;
    String url;

    public BannerPromotion(Context context, String prefName, String title, String url) {
        this.context = context;
        this.prefName = prefName;
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isShown() {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return pref.getBoolean(prefName, false);
    }

    /**
     * commit() writes synchronously, so any instance with this prefName reads true from isShown()
     * right after this returns.
     */
    public void markShown() {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        pref.edit().putBoolean(prefName, true).commit();
    }
}
