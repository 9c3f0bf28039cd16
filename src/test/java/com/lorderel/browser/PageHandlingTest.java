package com.lorderel.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.lorderel.browser.Activity.BrowserActivity;
import com.lorderel.browser.View.BrowserTabView;
import com.lorderel.browser.View.PromptDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PageHandlingTest {
    private ActivityController<BrowserActivity> controller;
    private BrowserActivity activity;
    private BrowserTabView tab;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        activity = controller.get();
        tab = TestSupport.go(activity, "example.com");
    }

    @Test
    public void downloadAsksThenEnqueuesGuessedFile() {
        shadowOf(tab).getDownloadListener().onDownloadStart("http://example.com/files/report.pdf",
                "agent", null, "application/pdf", 1000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(0, downloads.getRequestCount());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(Uri.parse("http://example.com/files/report.pdf"), shadowOf(request).getUri());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/report.pdf"));
    }

    @Test
    public void fileChooserResultGoesBackToPage() {
        final Uri[][] received = new Uri[1][];
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                received[0] = value;
            }
        };
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        WebChromeClient chrome = shadowOf(tab).getWebChromeClient();

        assertTrue(chrome.onShowFileChooser(tab, callback, params));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        Uri picked = Uri.parse("content://media/picture/1");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received[0]);

        chrome.onShowFileChooser(tab, callback, params);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertNull(received[0]);
    }

    @Test
    public void geolocationPromptSharesOrNot() {
        final Boolean[] allowed = new Boolean[1];
        GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                allowed[0] = allow;
            }
        };
        WebChromeClient chrome = shadowOf(tab).getWebChromeClient();

        chrome.onGeolocationPermissionsShowPrompt("http://example.com", callback);
        PromptDialog prompt = (PromptDialog) ShadowDialog.getLatestDialog();
        assertEquals("example.com wants to know your location.",
                ((android.widget.TextView) prompt.findViewById(R.id.prompt_message)).getText().toString());
        prompt.findViewById(R.id.prompt_positive).performClick();
        assertEquals(Boolean.TRUE, allowed[0]);
        assertEquals(activity.getString(R.string.geolocation_permissions_prompt_toast_allowed),
                ShadowToast.getTextOfLatestToast());

        chrome.onGeolocationPermissionsShowPrompt("http://example.com", callback);
        ShadowDialog.getLatestDialog().findViewById(R.id.prompt_negative).performClick();
        assertEquals(Boolean.FALSE, allowed[0]);
        assertEquals(activity.getString(R.string.geolocation_permissions_prompt_toast_disallowed),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationCountsWebTabsWhileInBackground() {
        activity.findViewById(R.id.ibtn_add_page).performClick();
        activity.findViewById(R.id.ibtn_add).performClick();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        controller.pause();
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(1, notification.number);
        assertEquals(Notification.PRIORITY_DEFAULT, notification.priority);
        assertEquals(BrowserActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        controller.resume();
        assertEquals(0, shadowOf(manager).size());
    }
}
