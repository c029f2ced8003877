/*
 * Holds one promote entry with two descriptions and a link. It counts as shown when the package
 * named in the link is installed, or when markShown() has set its flag. The flag lives in a
 * SharedPreferences file named after the item's name, under that same key.
 */
package com.quabetia.promotion.promote;

import android.content.Context;
import android.content.SharedPreferences;

public class PromoteItem {
    Context context;
    String name;
    String description;
    String description2;
    String urlValue;



    public PromoteItem(Context context, String name, String description, String description2, String url) {
        this.context = context;
        this.name = name;
        this.description = description;
        this.description2 = description2;
        this.urlValue = url;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getDescription2() {
        return description2;
    }


    public String getUrl() {
        return urlValue;
    }

    public boolean isShown() {
        try {
            // The package is the text after the first '=' of the link. For example "x?id=com.a.b"
            // gives "com.a.b". A link without '=' throws here, and then only the stored flag is
            // checked.
            String packageName = urlValue.split("=")[1];
            if (PromoteManager.isPackageInstalled(packageName, context)) return true;
        } catch (Exception e) {

        }
        // Items with equal names share one file and one flag, so marking one marks them all.
        SharedPreferences pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return pref.getBoolean(name, false);
    }

    public void markShown() {
        SharedPreferences pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        pref.edit().putBoolean(name, true).commit();
    }
}
