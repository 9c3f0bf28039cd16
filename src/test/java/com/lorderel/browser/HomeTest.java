/*
 * Tests of the home tab and its stored configuration. Home JSON is passed through
 * HomeLoader.saveHome, which these tests show keeps a document only when its version is higher. It
 * is also passed through HomeLoader.loadShortcuts, which fills DatabaseHelper's shortcuts table.
 * The grid of a freshly built BrowserActivity then shows the shortcuts. HomeConfigTask is checked
 * for the values it writes to AdBlockPrefs and the default preferences. All tests share the
 * Robolectric application.
 */
package com.lorderel.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorderel.browser.Activity.BrowserActivity;
import com.lorderel.browser.View.BrowserTabView;
import com.lorderel.browser.View.ShortcutItem;
import com.lorderel.browser.database.DatabaseHelper;
import com.lorderel.browser.f.HomeConfigTask;
import com.lorderel.browser.util.AdBlockPrefs;
import com.lorderel.browser.util.HomeLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a minimal home document; for example, home(2, "") gives
     * {"code":"200","version":2,"shorts":[]}.
     */
    private static String home(int version, String shorts) {
        return "{\"code\":\"200\",\"version\":" + version + ",\"shorts\":[" + shorts + "]}";
    }

    /**
     * Opens read-only, reads the shortcuts in insertion order and closes again, so no handle stays
     * open between asserts.
     */
    private List<ShortcutItem> storedShortcuts() {
        DatabaseHelper db = new DatabaseHelper(app);
        db.open(true);
        List<ShortcutItem> items = db.getShortcuts();
        db.close();
        return items;
    }

    @Test
    public void homeGridShowsShortcutsAndTapOpensSite() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.main_content);
        GridView grid = (GridView) content.findViewById(R.id.home_grid);

        // With no home saved by this test, the grid's first item is Wikipedia, shown with its
        // packaged icon.
        assertEquals("Wikipedia", ((android.widget.TextView) grid.getChildAt(0).findViewById(R.id.home_item_title)).getText());
        ImageView icon = (ImageView) grid.getChildAt(0).findViewById(R.id.home_item_icon);
        assertEquals(R.drawable.ic_site_wikipedia, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Tapping the second item, position 1, loads its site in a web tab that takes the home
        // grid's place.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        BrowserTabView tab = (BrowserTabView) content.getChildAt(0);
        assertEquals("https://www.openstreetmap.org/", shadowOf(tab).getLastLoadedUrl());
    }

    @Test
    public void iconThatCannotBeLoadedShowsErrorImage() throws Exception {
        // An iconUrl that names no image should end in the error drawable. The icon loads
        // asynchronously, so the test polls until a drawable is set.
        HomeLoader.saveHome(app, home(2, "{\"title\":\"Broken\",\"url\":\"http://example.com/\",\"iconUrl\":\"no such icon\"}"));
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.home_grid);
        final ImageView icon = (ImageView) grid.getChildAt(0).findViewById(R.id.home_item_icon);

        TestSupport.waitFor(() -> icon.getDrawable() != null);
        assertEquals(R.drawable.ic_icon_error, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void configRefreshFallsBackToAssetAndStoresAdsHomeAndNewerVersion() throws Exception {
        // get blocks for up to 30 seconds while the task finishes; as the test name says, the
        // stored values come from the bundled asset.
        new HomeConfigTask(app).execute().get(30, TimeUnit.SECONDS);

        // Each default passed to a getter differs from the expected value, so every assert proves
        // its key was written.
        assertEquals(10L, AdBlockPrefs.getLong(app, "fretime", 0));
        assertEquals(3, AdBlockPrefs.getInt(app, "frecount", 0));
        assertEquals("", AdBlockPrefs.getString(app, "jshost", null));
        assertEquals("https://www.wikipedia.org/", AdBlockPrefs.getString(app, "jshome", null));
        assertEquals("https://www.openstreetmap.org/", AdBlockPrefs.getString(app, "homeSecond", null));
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(1, sp.getInt(app.getString(R.string.sp_home_version), 0));
        // The stored content equals the asset's text with newlines removed, and the asset's
        // version, 1, is saved under sp_home_version.
        assertEquals(HomeLoader.readLocalHome(app).replace("\n", ""),
                sp.getString(app.getString(R.string.sp_home_content), null));
    }

    @Test
    public void onlyNewerVersionReplacesStoredHome() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        String contentKey = app.getString(R.string.sp_home_content);
        String first = home(2, "");
        HomeLoader.saveHome(app, first);
        // A document with the same version 2 but different shorts is ignored, so the first one
        // stays.
        HomeLoader.saveHome(app, home(2, "{\"title\":\"Same\",\"url\":\"http://example.com/\"}"));
        assertEquals(first, sp.getString(contentKey, null));

        String newer = home(3, "");
        // Version 3 is higher than 2, so it replaces the stored document.
        HomeLoader.saveHome(app, newer);
        assertEquals(newer, sp.getString(contentKey, null));
    }

    @Test
    public void badShortcutEntryIsSkippedAndRestStored() {
        // The middle entry is a string rather than an object; loading skips it and still stores A
        // and B.
        HomeLoader.loadShortcuts(app, home(1, "{\"title\":\"A\",\"url\":\"http://a.example.com/\"},"
                + "\"not an object\",{\"title\":\"B\",\"url\":\"http://b.example.com/\"}"));

        List<ShortcutItem> items = storedShortcuts();
        assertEquals(2, items.size());
        // B lands at index 1, right after A, which shows that the array's order survives the skip.
        assertEquals("http://b.example.com/", items.get(1).getUrl());
    }
}
