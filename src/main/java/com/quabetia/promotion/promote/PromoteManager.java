/*
 * Drives in-app promotions. The constructor starts a background fetch of one JSON document, cached
 * in a private file for a day. applyPromotes then fills the banner list, picks the first unshown
 * promote item and notification, may open an app-moved dialog, and reads ad settings. Banner and
 * rate buttons bound by callers read this shared state; a banner button set before the fetch
 * finishes is kept and bound once banners arrive. Shown flags, the rate click and the ad count
 * persist in SharedPreferences. Static helpers schedule a daily broadcast alarm and wrap package,
 * intent and preference lookups.
 */
package com.quabetia.promotion.promote;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;

import com.quabetia.promotion.AppResources;
import com.quabetia.promotion.util.Logger;
import com.quabetia.promotion.promote.notification.NotificationOfferReceiver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class PromoteManager {

    String promoteUrl = "";
    String rateUrl = "";
    Context context;
    /**
     * Filled only by applyPromotes on the main thread, so it stays empty until the fetch
     * completes.
     */
    ArrayList<BannerPromotion> banners = new ArrayList<BannerPromotion>();
    /**
     * Starts as the "default" banner pointing at rateUrl; bindBanner replaces it with the first
     * fetched banner that is not marked shown.
     */
    BannerPromotion currentBanner;
    ArrayList<PromoteItem> promotes = new ArrayList<PromoteItem>();
    ArrayList<NotificationPromotion> notifications = new ArrayList<NotificationPromotion>();
    /**
     * Held only while banners is empty; applyPromotes binds it once the Banner array is parsed.
     */
    Button pendingButton;
    /**
     * Stays null until parsing finds an item whose isShown() is false, so callers of
     * getFirstPromote must handle null.
     */
    PromoteItem firstPromote;
    NotificationPromotion firstNotification;

    /**
     * Holds only the rate dialog; showAppMovedDialog dismisses it before building its own dialog.
     */
    AlertDialog dialog;
    private String appMovedUrl;
    /**
     * Defaults to 10. Each parsable ShowAds entry overwrites it, and a failed parse resets it to
     * 10.
     */
    int showAdsCount = 10;
    boolean startAppEnabled = true;
    boolean appNextEnabled = true;
    static String showAdsKey = "show_other_ads";


    /**
     * AsyncTask.execute must be called on the main thread, so onPostExecute cannot run before this
     * constructor returns. The default banner set below is therefore in place before any fetched
     * banner replaces it.
     */
    public PromoteManager(Context context, String promoteUrl, String rateUrl) {
        this.context = context;
        this.promoteUrl = promoteUrl;
        this.rateUrl = rateUrl;
        PromoteFetchTask promote = new PromoteFetchTask();
        promote.execute(this.promoteUrl + bannerQuery);
        currentBanner = new BannerPromotion(this.context, "default", "Rate Us!", rateUrl);
        // Stored in the default SharedPreferences, the same store getPref reads.
        PromoteManager.savePref("promote_url", this.promoteUrl, this.context);
        handleLaunch();

    }

    /**
     * The first launch only sets IS_SECOND_LAUNCHED. From the second construction on, the rate
     * dialog opens every time until RATE_PREF is saved. Only the rate button's first click and the
     * positive buttons of the two dialogs save it. The launch flag and RATE_PREF live in different
     * preference files.
     */
    private void handleLaunch() {
        //check if first time boot
        boolean isFirst = this.context.getSharedPreferences("APP_PREFERENCE", Context.MODE_PRIVATE).getBoolean("IS_SECOND_LAUNCHED", false);
        if (!isFirst) {
            this.context.getSharedPreferences("APP_PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("IS_SECOND_LAUNCHED", true).commit();
        } else {
            String rateClicked = PromoteManager.getPref("RATE_PREF", this.context);
            if (rateClicked == null) {
                showRateDialog();
            }
        }

    }

    /**
     * Binds immediately if banners are already loaded, otherwise remembers the button for
     * applyPromotes. The listener calls getCurrentBanner() at click time, so before any fetched
     * banner is bound a click opens rateUrl.
     */
    public void setBannerButton(Button button) {
        if (banners.size() > 0) {
            bindBanner(button);
        } else {
            pendingButton = button;
        }
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getCurrentBanner().getUrl()));
                // Checking for a matching activity first avoids starting an intent nothing can
                // handle; the try still catches a failure from startActivity itself.
                if (isIntentResolvable(context, i)) {
                    try {
                        context.startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Runs even when no activity opened the link, so a later bindBanner call skips
                // this banner.
                markBannerShown();
            }
        });
    }

    /**
     * The label is chosen only when this method runs. The listener rereads RATE_PREF on every
     * click, so clicks after the first one share even though the label has not changed yet.
     */
    public void setRateButton(Button button) {

        String rateClicked = PromoteManager.getPref("RATE_PREF", this.context);
        if (rateClicked != null) {
            button.setText("Share!");
        }

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String rateClicked = PromoteManager.getPref("RATE_PREF", context);
                if (rateClicked == null) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(rateUrl));
                    if (isIntentResolvable(context, i)) {
                        try {
                            context.startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Saved whether or not an activity could open rateUrl, so the next click goes
                    // to share().
                    PromoteManager.savePref("RATE_PREF", "RATE_CLICKED", context);
                } else {
                    share();
                }


            }
        });
    }

    /**
     * Sends the share_subject text, a space and rateUrl as plain text through a chooser. For
     * example, a subject of "Try this" becomes "Try this " followed by the URL. Any failure is
     * dropped silently.
     */
    private void share() {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            String shareString = context.getString(AppResources.string.share_subject);
            String link = " " + rateUrl;
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareString + link);

            context.startActivity(Intent.createChooser(sendIntent, "Share"));
        } catch (Exception e) {

        }
    }

    /**
     * Picks the first banner in list order whose flag is unset and makes it current. If every
     * banner is marked shown, only the label falls back to the last banner's title and
     * currentBanner keeps its earlier value. An empty list makes get(-1) throw; when that happens
     * inside applyPromotes, its catch logs the exception.
     */
    private void bindBanner(Button button) {
        boolean hasSet = false;
        for (BannerPromotion banner : banners) {
            if (!banner.isShown()) {
                Logger.log("set banner for button" + banner.getTitle());
                button.setText(banner.getTitle());
                currentBanner = banner;
                hasSet = true;
                break;
            }
        }
        if (!hasSet) {
            button.setText(banners.get(banners.size() - 1).getTitle());
        }
    }

    /**
     * For the default banner this sets the flag in the "default" preferences file.
     */
    public void markBannerShown() {
        if (currentBanner == null) return;
        currentBanner.markShown();
    }

    public BannerPromotion getCurrentBanner() {
        return currentBanner;
    }

    public PromoteItem getFirstPromote() {
        return firstPromote;
    }

    /**
     * firstPromote is not replaced afterwards, so it stays the same item until another manager
     * parses the data again.
     */
    public void markPromoteShown() {
        if (firstPromote == null) return;
        firstPromote.markShown();
    }

    public int getShowAdsCount() {
        return showAdsCount;
    }

    public boolean isStartAppEnabled() {
        return startAppEnabled;
    }

    public boolean isAppNextEnabled() {
        return appNextEnabled;
    }

    /**
     * Runs once per install: IS_NOTIFICATION_CREATED in APP_PREFERENCE blocks later calls. The
     * first alarm fires one day plus a random offset below one day from now, and then repeats
     * daily.
     */
    public static void scheduleNotificationOnce(Context context) {
        boolean notificationCreated = context.getSharedPreferences("APP_PREFERENCE", Context.MODE_PRIVATE).getBoolean("IS_NOTIFICATION_CREATED", false);

        if (!notificationCreated) {
            Calendar cal = Calendar.getInstance();
            Random r = new Random();
            long millis = 0;

            // 86,400,000 fits in an int, so the offset lies in 0 to 86,399,999 ms. For example, an
            // offset of 3,600,000 puts the first alarm 25 hours from now.
            millis = r.nextInt(1 * 24 * 60 * 60 * 1000);

            millis = AlarmManager.INTERVAL_DAY + millis;

            millis = millis + cal.getTimeInMillis();

            Logger.log("setup notification " + new Date(millis));

            Intent intent = new Intent(context, NotificationOfferReceiver.class);

            PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(context, 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            // RTC alarms do not wake the device; an alarm that falls due while it sleeps is
            // delivered when it next wakes.
            alarmManager.setRepeating(AlarmManager.RTC, millis, AlarmManager.INTERVAL_DAY, pendingIntent);
            context.getSharedPreferences("APP_PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("IS_NOTIFICATION_CREATED", true).commit();
        }
    }

    /**
     * Same schedule as scheduleNotificationOnce but without the flag, so each call restarts the
     * cycle with a new random offset.
     */
    public static void scheduleNotification(Context context) {
        Calendar cal = Calendar.getInstance();
        Random r = new Random();
        long millis = 0;

        millis = r.nextInt(1 * 24 * 60 * 60 * 1000);

        millis = AlarmManager.INTERVAL_DAY + millis;

        millis = millis + cal.getTimeInMillis();

        Logger.log("setup notification " + new Date(millis));

        Intent intent = new Intent(context, NotificationOfferReceiver.class);

        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        alarmManager.setRepeating(AlarmManager.RTC, millis, AlarmManager.INTERVAL_DAY, pendingIntent);

    }


    /**
     * doInBackground runs on a worker thread and only fills response and errorMessage.
     * onPostExecute runs on the main thread, where parsing can safely touch buttons, dialogs and
     * the manager's fields.
     */
    private class PromoteFetchTask extends AsyncTask<String, Void, Void> {

        private final HttpClient httpClient = new DefaultHttpClient();

        /**
         * Starts as an empty string rather than null, so the isEmpty() check in fetchPromotes
         * works on the first run.
         */
        private String response = "";
        private String errorMessage = null;

        @Override
        protected Void doInBackground(String... params) {
            fetchPromotes(params);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            applyPromotes(result);
        }

        /**
         * Example: a cache file modified 20 hours ago gives 72,000,000 ms, which is below
         * DAY_IN_MILLIS (86,400,000), so it is read. One modified 26 hours ago is skipped and
         * params[0] is fetched.
         */
        protected Void fetchPromotes(String... params) {
            BufferedReader reader = null;

            // Same name that openFileOutput writes below, so the cache is this file in the app's
            // private files directory.
            File file = context.getFileStreamPath("promote_file");

            // use the cached response while it is less than a day old
            if(file.exists()) {
                long lastModified = file.lastModified();
                long currentTimeInMillis = new Date().getTime();
                // An older file is ignored, refetched and overwritten.
                if ((currentTimeInMillis - lastModified ) < DateUtils.DAY_IN_MILLIS) {
                    try {
                        Logger.log("read promote from file");
                        reader = new BufferedReader(
                                new FileReader(file));

                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            // readLine() drops line breaks, so each line gets "\n" back. The
                            // trailing newline is whitespace that JSONObject accepts.
                            sb.append(line + "\n");
                        }


                        response = sb.toString();
                    } catch (Exception e) {
                        errorMessage = "error";
                        Logger.log("read file exception");
                    } finally {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }


            }
            // fall back to the network when there is no usable cached response

            if ((response.isEmpty()||(errorMessage != null))) {


                // Reached when there is no fresh cache, when the cache read failed, or when the
                // cached file was empty. A failed cache read no longer counts once this fetch works.
                errorMessage = null;
                URL url = null;
                try {
                    Logger.log("read promote from URLLLL");

                    url = new URL(params[0]);
                    URLConnection conn = url.openConnection();
                    // On an HTTP connection, setDoOutput(true) makes the request a POST. Nothing
                    // is written, so the body is empty and the query string carries the request.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());


                    wr.flush();

                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    while ((line = reader.readLine()) != null) {

                        sb.append(line + "\n");
                    }

                    response = sb.toString();


                    // The cache is overwritten only after the whole response was read, so a failed
                    // request leaves the old file as it was. Writing also renews lastModified,
                    // which restarts the one-day window.
                    FileOutputStream output = context.openFileOutput("promote_file", Context.MODE_PRIVATE);
                    // Write to the file from the buffer


                    Logger.log("Writing from buffer to the new file..promote_file");
                    PrintStream print = new PrintStream(output);
                    print.print(response);
                    print.flush();

                    // Close the streams
                    print.close();
                } catch (Exception e) {
                    // getMessage() can be null. In that case errorMessage stays null, parsing runs
                    // on whatever response holds, and a resulting JSON error lands in
                    // applyPromotes' outer catch.
                    errorMessage = e.getMessage();

                } finally {
                    try {
                        // Catches Exception, so a reader that is still null after an early failure
                        // is absorbed here as well.
                        reader.close();
                    } catch (Exception ex) {
                    }
                }
            }
            return null;
        }

        /**
         * Parses each top-level array in its own try, so a bad Promote array does not stop Banner,
         * Notification, AppMoved or ShowAds from being read. A missing key makes optJSONArray
         * return null, and that section is skipped. The data string is used only for logging.
         */
        protected void applyPromotes(Void result) {


            if ((errorMessage == null) && (response != null)) {
                Logger.log("Success");

                // Parse the data into jsonobject to get original data in form of json.
                try {
                    String data = "";
                    // Empty or non-object text throws here, and the outer catch then logs "crash"
                    // without applying anything.
                    JSONObject jObject = new JSONObject(response);

                    try {
                        JSONArray jsonArray = jObject.optJSONArray("Promote");

                        if (jsonArray != null) {
                            int jArrayLength = jsonArray.length();
                            Logger.log(jArrayLength + "");

                            for (int i = 0; i < jArrayLength; i++) {
                                Logger.log(i + "");
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                //Retriving Json object.

                                String name = jsonObject.optString("name");
                                String description = jsonObject.optString("description");
                                String description2 = jsonObject.optString("description2");
                                // optString returns "" for a missing key, so none of these values
                                // is ever null.
                                String url = jsonObject.optString("URL");

                                data += " Name \t\t    : " + name + " \n "
                                        + "Number \t\t: " + description + " \n "
                                        + "Time \t\t\t\t: " + description2 + " \n "
                                        + "Time \t\t\t\t: " + url + " \n "
                                        + "--------------------------------------------------"
                                        + "\n";
                                PromoteItem item = new PromoteItem(context, name, description, description2, url);

                                // Keeps the first item in array order that is neither installed
                                // nor flagged; later items are built only to be tested.
                                if (firstPromote == null) {
                                    if (!item.isShown()) {
                                        firstPromote = item;
                                    }
                                }
                            }

                        }

                    } catch (Exception e) {
                        Logger.log(e.getLocalizedMessage());
                    }

                    try {
                        JSONArray jsonArray = jObject.optJSONArray("Banner");

                        if (jsonArray != null) {


                            int jArrayLength = jsonArray.length();
                            Logger.log(jArrayLength + "");

                            for (int i = 0; i < jArrayLength; i++) {
                                Logger.log(i + "");
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                //Retriving Json object.

                                String name = jsonObject.optString("name");
                                String description = jsonObject.optString("description");
                                String description2 = jsonObject.optString("description2");
                                String url = jsonObject.optString("URL");

                                // name becomes the flag's prefName and description the title shown
                                // on the button; description2 is only logged.
                                BannerPromotion banner = new BannerPromotion(context, name, description, url);
                                banners.add(banner);

                                data += " Name \t\t    : " + name + " \n "
                                        + "Number \t\t: " + description + " \n "
                                        + "Time \t\t\t\t: " + description2 + " \n "
                                        + "Time \t\t\t\t: " + url + " \n "
                                        + "--------------------------------------------------"
                                        + "\n";
                            }
                            Logger.log(data);
                            // Binds a button that was handed over before the fetch finished; its
                            // click listener was already attached by setBannerButton.
                            if (pendingButton != null) {
                                bindBanner(pendingButton);
                            }
                        }

                    } catch (Exception e) {
                        Logger.log(e.getLocalizedMessage());
                    }
                    try {
                        JSONArray jsonArray = jObject.optJSONArray("Notification");

                        if (jsonArray != null) {

                            int jArrayLength = jsonArray.length();
                            Logger.log(jArrayLength + "");

                            for (int i = 0; i < jArrayLength; i++) {
                                Logger.log(i + "");
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                //Retriving Json object.

                                String name = jsonObject.optString("name");
                                String description = jsonObject.optString("description");
                                String description2 = jsonObject.optString("description2");
                                String url = jsonObject.optString("URL");

                                data += " Name \t\t    : " + name + " \n "
                                        + "Number \t\t: " + description + " \n "
                                        + "Time \t\t\t\t: " + description2 + " \n "
                                        + "Time \t\t\t\t: " + url + " \n "
                                        + "--------------------------------------------------"
                                        + "\n";

                                // Arguments shift against the constructor's parameter names: name
                                // becomes prefName, description the title, description2 the url,
                                // and URL the package condition.
                                NotificationPromotion notificationPromotion = new NotificationPromotion(context, name, description, description2, url);
                                if (firstNotification == null) {
                                    // isEligible() is true for an installed package or a set flag,
                                    // so this keeps the first entry that is neither.
                                    if (!notificationPromotion.isEligible()) {
                                        firstNotification = notificationPromotion;
                                    }
                                }
                            }

                        }

                    } catch (Exception e) {
                        Logger.log(e.getLocalizedMessage());
                    }

                    try {
                        JSONArray jsonArray = jObject.optJSONArray("AppMoved");

                        if (jsonArray != null) {
                            int jArrayLength = jsonArray.length();
                            Logger.log(jArrayLength + "");
                            for (int i = 0; i < jArrayLength; i++) {
                                Logger.log(i + "");
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                //Retriving Json object.
                                // Each entry overwrites appMovedUrl and opens the dialog again, so
                                // the last entry decides what is shown.
                                appMovedUrl = jsonObject.optString("URL");
                                data += appMovedUrl + " \n "
                                        + "app moved url--------------------------------------------------"
                                        + "\n";

                                Logger.log(data);
                                // optString never returns null, so the dialog is tried for every
                                // entry. An empty URL or one without '=' throws inside
                                // showAppMovedDialog, and its catch absorbs it.
                                if (appMovedUrl != null) {
                                    showAppMovedDialog();
                                }
                            }
                        }

                    } catch (Exception e) {
                        Logger.log(e.getLocalizedMessage());
                    }

                    try {
                        JSONArray jsonArray = jObject.optJSONArray("ShowAds");

                        if (jsonArray != null) {
                            int jArrayLength = jsonArray.length();
                            Logger.log(jArrayLength + "");
                            for (int i = 0; i < jArrayLength; i++) {
                                Logger.log(i + "");
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                //Retriving Json object.
                                String showMore = jsonObject.optString("show");
                                Logger.log("show value" + showMore);
                                try {
                                    if (showMore != null) {
                                        // parseInt throws on "" or on non-digits. The catch then
                                        // resets showAdsCount to 10 and skips the saved preference
                                        // and both enabled flags for that entry.
                                        int show = Integer.parseInt(showMore);
                                        showAdsCount = show;
                                        // Saved as the original string under show_other_ads in the
                                        // default preferences, so the value survives restarts.
                                        PromoteManager.savePref(showAdsKey, showMore, context);
                                        String startApp = jsonObject.optString("startapp");
                                        Logger.log("startpp value" + startApp);
                                        // contains() matches anywhere in the value, so "none" also
                                        // disables. Once a flag is false, no later entry sets it
                                        // back to true.
                                        if (startApp.contains("no")) {
                                            startAppEnabled = false;
                                        }

                                        String appNext = jsonObject.optString("appnext");
                                        Logger.log("startpp value" + appNext);
                                        if (appNext.contains("no")) {
                                            appNextEnabled = false;
                                        }

                                    }
                                } catch (Exception e) {
                                    Logger.log(e.getLocalizedMessage());
                                    showAdsCount = 10;
                                    Logger.log("exception get show more ads value");
                                }

                            }

                        }

                    } catch (Exception e) {
                        Logger.log(e.getLocalizedMessage());
                    }


                } catch (Exception e1) {

                    Logger.log("crash");
                }


            } else {
                Logger.log("Error occur");
            }
        }
    }

    public static String notifQuery = "?action=notif";
    public static String bannerQuery = "?action=banner";

    /**
     * MATCH_DEFAULT_ONLY limits the query to activities that accept CATEGORY_DEFAULT, which
     * startActivity needs for an implicit intent.
     */
    public static boolean isIntentResolvable(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * commit() writes synchronously and its boolean result is ignored. This is the default
     * preferences file, separate from APP_PREFERENCE.
     */
    public static void savePref(String key, String value, Context context) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = PreferenceManager.getDefaultSharedPreferences(context);
        editor = settings.edit();
        editor.putString(key, value);
        editor.commit();

    }

    /**
     * Returns null when the key was never saved; callers read a null RATE_PREF as not yet rated.
     */
    public static String getPref(String key, Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(key, null);

    }

    /**
     * Scans every installed application and compares names exactly. A null name never matches, and
     * any exception gives false.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            List<ApplicationInfo> installed = pm.getInstalledApplications(0);
            for (ApplicationInfo info : installed) {
                if (info.packageName.equals(packagename)) return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Shows the dialog only when the package after the first '=' in appMovedUrl is not installed.
     * Its positive button opens appMovedUrl and also saves RATE_PREF, which stops the rate dialog
     * on later launches.
     */
    public void showAppMovedDialog() {
        if (dialog != null) dialog.dismiss();
        try {

            String movedPackage = appMovedUrl.split("=")[1];
            if (!PromoteManager.isPackageInstalled(movedPackage, context)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(AppResources.string.app_move_string))
                        .setCancelable(true)
                        .setPositiveButton(context.getString(AppResources.string.upgrade_button), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(appMovedUrl));
                                if (PromoteManager.isIntentResolvable(context, i)) {
                                    try {
                                        context.startActivity(i);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                PromoteManager.savePref("RATE_PREF", "RATE_CLICKED", context);

                            }

                        })
                        .setNegativeButton(context.getString(AppResources.string.later_button), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                // This dialog is not kept in the dialog field, so a later call does not dismiss
                // it.
                AlertDialog movedDialog = builder.create();
                if (context != null) {
                    // The cast requires an Activity context; a ClassCastException is absorbed by
                    // the surrounding catch.
                    if (!((Activity) context).isFinishing()) {
                        //show dialog
                        movedDialog.show();
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * The dialog is stored so showAppMovedDialog can dismiss it. "Later" leaves RATE_PREF unset,
     * so the dialog returns on the next launch. The Activity cast below is not caught here, so a
     * non-Activity context makes the exception reach the caller, including the constructor through
     * handleLaunch.
     */
    public void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setMessage(this.context.getString(AppResources.string.rate_encourage_string))
                .setCancelable(true)
                .setPositiveButton(this.context.getString(AppResources.string.rate_button), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(rateUrl));
                        if (PromoteManager.isIntentResolvable(context, i)) {
                            try {
                                context.startActivity(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        PromoteManager.savePref("RATE_PREF", "RATE_CLICKED", context);
                    }

                })
                .setNegativeButton(this.context.getString(AppResources.string.later_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        dialog = builder.create();
        if (context != null) {
            if (!((Activity) context).isFinishing()) {
                //show dialog
                dialog.show();
            }
        }
    }
}
