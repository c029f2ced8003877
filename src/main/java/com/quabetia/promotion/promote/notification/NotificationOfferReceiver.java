/*
 * Handles two broadcasts. The boot broadcast only reschedules the daily alarm. Any other broadcast
 * reads the stored promote URL, fetches offers off the main thread, and then, back on the main
 * thread, shows one notification. goAsync keeps the broadcast open across the AsyncTask;
 * onPostExecute always releases it in its finally block. The reply must be a JSON object whose
 * "Notification" array holds offers. The first offer whose isEligible() is false is posted and
 * marked, so the next run moves on to the following offer.
 */
package com.quabetia.promotion.promote.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.quabetia.promotion.AppResources;
import com.quabetia.promotion.promote.NotificationPromotion;
import com.quabetia.promotion.promote.PromoteManager;
import com.quabetia.promotion.util.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fired daily by the alarm of PromoteManager.scheduleNotificationOnce: fetches the notification
 * promotions and shows the first one that is neither installed nor shown, then marks it. After a
 * reboot it sets the alarm again.
 */
public class NotificationOfferReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // A boot broadcast only restores the alarm, because alarms do not survive a reboot. No
        // fetch happens on that path.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            PromoteManager.scheduleNotification(context);
            return;
        }
        final String promoteUrl = PromoteManager.getPref("promote_url", context);
        // With no stored URL the method returns before goAsync, so the broadcast ends normally and
        // nothing is fetched.
        if (promoteUrl == null) return;

        // finish() must be called exactly once. It sits in the finally block of onPostExecute,
        // which runs on success, on a null response and on a parse failure.
        final PendingResult pendingResult = goAsync();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    URLConnection conn = new URL(promoteUrl + PromoteManager.notifQuery).openConnection();
                    // An empty body makes this a POST, as PromoteManager's fetch does.
                    conn.setDoOutput(true);
                    new OutputStreamWriter(conn.getOutputStream()).flush();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    reader.close();
                    return sb.toString();
                } catch (Exception e) {
                    Logger.log("notification fetch failed " + e);
                    // A null result makes onPostExecute skip parsing and only finish the
                    // broadcast.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String response) {
                try {
                    // Parsing and notification errors are logged and swallowed, so a bad reply
                    // never prevents finish().
                    if (response != null) showFirstOffer(context, response);
                } catch (Exception e) {
                    Logger.log(e.getLocalizedMessage());
                } finally {
                    pendingResult.finish();
                }
            }
        }.execute();
    }

    private void showFirstOffer(Context context, String response) throws Exception {
        JSONArray jsonArray = new JSONObject(response).optJSONArray("Notification");
        // A missing or non-array "Notification" value gives null, and the loop ends at once with
        // nothing shown.
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // The same mapping as PromoteManager.applyPromotes.
            NotificationPromotion offer = new NotificationPromotion(context, jsonObject.optString("name"),
                    jsonObject.optString("description"), jsonObject.optString("description2"),
                    jsonObject.optString("URL"));
            if (!offer.isEligible()) {
                Notification notification = new Notification(AppResources.drawable.ic_launcher,
                        offer.getTitle(), System.currentTimeMillis());
                // Tapping the notification opens the offer's URL with ACTION_VIEW.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                        new Intent(Intent.ACTION_VIEW, Uri.parse(offer.getUrl())), 0);
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.setLatestEventInfo(context, context.getString(AppResources.string.app_name),
                        offer.getTitle(), pendingIntent);
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Id 1001 is fixed, so each new offer replaces the previous notification instead
                // of stacking.
                notificationManager.notify(1001, notification);
                // Marked only after notify succeeds. Because of this, the next alarm skips this
                // offer: DailyOfferTest's second fire shows the next title.
                offer.markShown();
                // At most one offer is shown per broadcast.
                return;
            }
        }
    }
}
