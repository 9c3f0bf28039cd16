/*
 * Builds the shared notification builder for the browser and returns it unbuilt, so callers can
 * add to it before calling build. Priority comes from a string preference, the badge number from
 * the open albums, and the icon, title, text and accent color are fixed resources. Tapping the
 * notification opens BrowserActivity through a PendingIntent.
 */
package com.lorderel.browser.common;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.lorderel.browser.Activity.BrowserActivity;
import com.lorderel.browser.R;
import com.lorderel.browser.View.BrowserTabView;
import com.lorderel.browser.webclient.Album;
import com.lorderel.browser.webclient.AlbumManager;

public class NotificationHelper {


    @SuppressWarnings("deprecation")
    public static Notification.Builder buildNotification(Context context) {
        Notification.Builder resultBuilder = new Notification.Builder(context);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The preference is stored as a string and parsed, with "0" when absent; a non-numeric
        // value makes parseInt throw NumberFormatException out of this method. Mapping: 0 gives
        // default, 1 high, 2 low, and any other number default, so "2" yields PRIORITY_LOW.
        int priority = Integer.parseInt(preferences.getString(context.getString(R.string.sp_notification_priority), "0"));
        if (0 == priority) {
            resultBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        } else if(1 == priority) {
            resultBuilder.setPriority(Notification.PRIORITY_HIGH);
        } else if(2 == priority) {
            resultBuilder.setPriority(Notification.PRIORITY_LOW);
        } else {
            resultBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        }

        // Counts only albums that are BrowserTabView instances; for example three albums of which
        // two are tab views give a badge number of 2.
        int numberNotifications = 0;
        for (Album album : AlbumManager.getAlbums()) {
            if (album instanceof BrowserTabView) {
                numberNotifications++;
            }
        }

        resultBuilder.setNumber(numberNotifications);
        resultBuilder.setSmallIcon(R.drawable.ic_notification_ninja);
        resultBuilder.setContentTitle(context.getString(R.string.app_name));
        resultBuilder.setContentText(context.getString(R.string.notification_content_holder));

        // setColor exists only from Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            resultBuilder.setColor(context.getResources().getColor(R.color.blue_500));
        }

        Intent resultIntent = new Intent(context, BrowserActivity.class);
        // Request code 0 and flags 0 are passed, so each call asks for the same PendingIntent for
        // BrowserActivity.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context, 0, resultIntent, 0);

        resultBuilder.setContentIntent(resultPendingIntent);
        return resultBuilder;
    }
}
