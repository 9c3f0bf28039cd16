package com.lorderel.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.GeolocationPermissions;
import android.widget.EditText;

import com.lorderel.browser.Activity.BrowserActivity;
import com.lorderel.browser.Activity.SettingsActivity;
import com.lorderel.browser.c.BrowserFragment;
import com.lorderel.browser.common.DomainUtil;
import com.lorderel.browser.database.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SettingsActivity activity;
    private BrowserFragment fragment;
    private SharedPreferences sp;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        fragment = (BrowserFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        sp = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private Preference preference(int key) {
        return fragment.findPreference(activity.getString(key));
    }

    private void click(int key) {
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), preference(key));
    }

    private void submit(EditText edit, String text) {
        ShadowToast.reset();
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void customSearchDomainIsCheckedSavedAndUsed() {
        ReflectionHelpers.callInstanceMethod(preference(R.string.sp_search_engine), "onClick");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestSupport.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText edit = (EditText) dialog.findViewById(R.id.dialog_edit);

        submit(edit, " ");
        assertEquals(activity.getString(R.string.toast_input_empty), ShadowToast.getTextOfLatestToast());
        submit(edit, "not a domain");
        assertEquals(activity.getString(R.string.toast_invalid_domain), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        submit(edit, "search.example.org");
        assertFalse(dialog.isShowing());
        assertEquals("5", sp.getString(activity.getString(R.string.sp_search_engine), null));

        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        assertEquals("http://search.example.org/search?q=two+words",
                shadowOf(TestSupport.go(browser, "two words")).getLastLoadedUrl());
    }

    /** Robolectric has no WebView engine to hold permissions: this records what is asked of it. */
    @Implements(GeolocationPermissions.class)
    public static class WebViewGeolocation {
        static int clears;

        @Implementation
        protected static GeolocationPermissions getInstance() {
            return new GeolocationPermissions();
        }

        @Implementation
        protected void clearAll() {
            clears++;
        }
    }

    @Test
    @Config(shadows = WebViewGeolocation.class)
    public void clearGeolocationAccessOnlyOnOk() {
        WebViewGeolocation.clears = 0;
        Preference clear = fragment.findPreference("privacy_clear_geolocation_access");
        ReflectionHelpers.callInstanceMethod(clear, "onClick");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertEquals(0, WebViewGeolocation.clears);

        ReflectionHelpers.callInstanceMethod(clear, "onClick");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(1, WebViewGeolocation.clears);
    }

    @Test
    public void notificationPriorityIsReadByNotification() {
        ((ListPreference) preference(R.string.sp_notification_priority)).setValue("1");
        Robolectric.buildActivity(BrowserActivity.class).setup().pause();

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(Notification.PRIORITY_HIGH, notification.priority);
    }

    @Test
    public void whitelistIsExportedAndImportedBack() throws Exception {
        DatabaseHelper db = new DatabaseHelper(activity);
        db.open(false);
        db.addDomain("a.example.org");
        db.addDomain("b.example.org");
        db.close();
        click(R.string.sp_whitelist_export);
        String exported = activity.getString(R.string.toast_export_whitelist_successful) + DomainUtil.getWhitelistFile().getPath();
        assertEquals(exported, TestSupport.waitForToast());
        assertEquals(Arrays.asList("a.example.org", "b.example.org"), Files.readAllLines(DomainUtil.getWhitelistFile().toPath()));

        activity.deleteDatabase("browser.db");
        ShadowToast.reset();
        click(R.string.sp_whitelist_import);
        assertEquals(activity.getString(R.string.toast_import_whitelist_successful) + 2, TestSupport.waitForToast());
        assertEquals(activity.getString(R.string.setting_summary_export_whitelist, 2),
                preference(R.string.sp_whitelist_export).getSummary());

        DomainUtil.getWhitelistFile().delete();
        ShadowToast.reset();
        click(R.string.sp_whitelist_import);
        assertEquals(activity.getString(R.string.toast_import_whitelist_failed), TestSupport.waitForToast());
    }
}
