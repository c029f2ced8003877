/*
 * Holds one notification offer. isEligible() is true when the package named in condition is
 * installed, or when this offer's prefName flag was set by markShown(). Callers keep only offers
 * for which it is false.
 */
package com.quabetia.promotion.promote;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationPromotion {
    Context context;
    String prefName;
    String title;
    String url;
    String condition;

    public NotificationPromotion(Context context, String prefName, String title, String url, String packageCondition) {
        this.context = context;
        this.prefName = prefName;
        this.title = title;
        this.url = url;
        this.condition = packageCondition;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getCondition() {
        return condition;
    }

    public boolean isEligible() {
        try {
            // split("=")[1] takes the text between the first and second '='; for example
            // "id=com.a.b" gives "com.a.b". With no '=' or a null condition this throws, the empty
            // catch swallows it, and only the stored flag decides.
            String packageName = condition.split("=")[1];
            if (PromoteManager.isPackageInstalled(packageName, context)) return true;
        } catch (Exception e) {

        }
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return pref.getBoolean(prefName, false);
    }

    public void markShown() {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        pref.edit().putBoolean(prefName, true).commit();
    }
}
