/*
 * Robolectric tests of what BrowserActivity shows and does: the start screen, typed addresses and
 * searches, VIEW intents, the bottom bar, the tab strip, the home button, long-pressed links,
 * new-window requests, mailto links and full-screen video. Each test builds a fresh activity in
 * setUp. It then drives the activity through clicks or through WebChromeClient and WebViewClient
 * callbacks invoked by hand. Finally it checks the shadow WebView's recorded loads and navigation
 * counts, together with AlbumManager's tab count.
 */
package com.lorderel.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;

import com.lorderel.browser.Activity.BrowserActivity;
import com.lorderel.browser.View.BrowserTabView;
import com.lorderel.browser.View.NinjaRelativeLayout;
import com.lorderel.browser.webclient.AlbumManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    private BrowserActivity activity;
    private EditText omnibox;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        omnibox = (EditText) activity.findViewById(R.id.main_omnibox);
    }

    private void go(String input) {
        TestSupport.go(activity, input);
    }

    /**
     * Index 0 of main_content is treated as the tab on screen: a NinjaRelativeLayout for home or a
     * BrowserTabView for a page.
     */
    private View current() {
        return ((ViewGroup) activity.findViewById(R.id.main_content)).getChildAt(0);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        TestSupport.idle();
    }

    private int pageLevel() {
        // The add-page button's drawable level follows the tab count minus one: 1 with two tabs,
        // and 0 again after closing back to one.
        return ((ImageButton) activity.findViewById(R.id.ibtn_add_page)).getDrawable().getLevel();
    }

    @Test
    public void startShowsHomeTabBetweenAddressBarAndBottomBar() {
        // At start there is one tab, the home grid with four shortcuts, and the address bar is
        // empty.
        assertEquals(1, AlbumManager.size());
        assertTrue(current() instanceof NinjaRelativeLayout);
        assertEquals(4, ((GridView) current().findViewById(R.id.home_grid)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_bottom_buttons).getVisibility());
        assertEquals("", omnibox.getText().toString());
    }

    @Test
    public void typedAddressLoadsInWebTabAndPageTitleShows() {
        go("example.com");

        BrowserTabView tab = (BrowserTabView) current();
        assertEquals("http://example.com", shadowOf(tab).getLastLoadedUrl());
        assertEquals(1, AlbumManager.size());
        shadowOf(tab).getWebChromeClient().onReceivedTitle(tab, "Example Domain");
        // A title received for the shown tab replaces the address bar's text.
        assertEquals("Example Domain", omnibox.getText().toString());
    }

    @Test
    public void typedWordsAreSearchedWithChosenEngine() {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(R.string.sp_search_engine), "3").commit();
        go("two words");

        assertEquals("https://en.wikipedia.org/w/index.php?search=two+words",
                shadowOf((BrowserTabView) current()).getLastLoadedUrl());
    }

    @Test
    public void viewIntentOpensItsUrl() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/page"));
        // Building again with an ACTION_VIEW intent replaces the activity from setUp, and the
        // intent's URL loads in its first tab.
        activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();

        BrowserTabView tab = (BrowserTabView) ((ViewGroup) activity.findViewById(R.id.main_content)).getChildAt(0);
        assertEquals("https://example.org/page", shadowOf(tab).getLastLoadedUrl());
    }

    @Test
    public void bottomBarGoesBackForwardAndStops() {
        go("example.com");
        BrowserTabView tab = (BrowserTabView) current();
        ShadowWebView shadow = shadowOf(tab);
        // Two history entries give the shadow something to go back to.
        shadow.pushEntryToHistory("http://example.com/a");
        shadow.pushEntryToHistory("http://example.com/b");
        WebChromeClient chrome = shadow.getWebChromeClient();

        // Progress 100 marks the load as finished, so the previous button goes back.
        chrome.onProgressChanged(tab, 100);
        click(R.id.ibtn_previous);
        assertEquals(1, shadow.getGoBackInvocations());

        // Below 100 the next button stops the load instead of going forward.
        chrome.onProgressChanged(tab, 40);
        click(R.id.ibtn_next);
        assertEquals(0, shadow.getGoForwardInvocations());

        // Once progress is back at 100, the same next button goes forward.
        chrome.onProgressChanged(tab, 100);
        click(R.id.ibtn_next);
        assertEquals(1, shadow.getGoForwardInvocations());
    }

    @Test
    public void tabsAreAddedSwitchedAndClosedWithPageCount() {
        View strip = activity.findViewById(R.id.main_albums_strip);
        // The first press opens the tab strip with its add button and hides the menu.
        click(R.id.ibtn_add_page);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ibtn_add).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.flyt_menu).getVisibility());

        // Adding a tab closes the strip, shows the new tab at index 1 and raises the level to 1.
        click(R.id.ibtn_add);
        assertEquals(2, AlbumManager.size());
        assertEquals(1, pageLevel());
        assertEquals(View.GONE, strip.getVisibility());
        assertSame(AlbumManager.getAlbum(1), current());

        click(R.id.ibtn_add_page);
        // Clicking a tab's album view in the reopened strip switches to that tab, and
        // flyt_add_page is visible again.
        AlbumManager.getAlbum(0).getAlbumView().performClick();
        assertSame(AlbumManager.getAlbum(0), current());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flyt_add_page).getVisibility());

        // Closing tab 0 leaves one tab, drops the level back to 0 and shows the remaining tab, now
        // at index 0.
        AlbumManager.getAlbum(0).getAlbumView().findViewById(R.id.album_close).performClick();
        assertEquals(1, AlbumManager.size());
        assertEquals(0, pageLevel());
        assertSame(AlbumManager.getAlbum(0), current());
    }

    @Test
    public void homeButtonPutsHomeTabInPlaceOfPage() {
        go("example.com");
        // Home puts the home grid in place of the page in the same tab, so the count stays at 1.
        click(R.id.ibtn_home_page);

        assertTrue(current() instanceof NinjaRelativeLayout);
        assertEquals(1, AlbumManager.size());
    }

    @Test
    public void longPressedLinkOpens() {
        go("example.com");
        BrowserTabView tab = (BrowserTabView) current();
        // Fakes the hit test under the finger so that it reports a link anchor with its URL.
        shadowOf(tab).setHitTestResult(
                ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://example.com/link"));

        long now = SystemClock.uptimeMillis();
        tab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Only a down event is sent. Advancing the main looper by two seconds lets the long-press
        // timeout pass, and then the tab loads the link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals("http://example.com/link", shadowOf(tab).getLastLoadedUrl());
    }

    @Test
    public void newWindowRequestGetsNewTab() {
        go("example.com");
        BrowserTabView tab = (BrowserTabView) current();
        // WebViewTransport is an inner class of WebView, so it is created through the tab; the
        // message carries it as obj.
        WebView.WebViewTransport transport = tab.new WebViewTransport();
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);

        // The arguments are isDialog false and isUserGesture true; the new window request is
        // answered by adding a tab.
        shadowOf(tab).getWebChromeClient().onCreateWindow(tab, false, true, msg);
        TestSupport.idle();

        assertEquals(2, AlbumManager.size());
        // The new tab is the one shown, and it is the WebView handed back through the transport.
        assertSame(current(), transport.getWebView());
    }

    @Test
    public void mailtoLinkOpensEmailChooser() {
        go("example.com");
        BrowserTabView tab = (BrowserTabView) current();

        // true means the WebView must not load the mailto URL itself; the activity starts an email
        // chooser instead.
        assertTrue(shadowOf(tab).getWebViewClient().shouldOverrideUrlLoading(tab, "mailto:ann@example.com?subject=Hi"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ann@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hi", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void fullscreenViewIsShownAndHidden() {
        go("example.com");
        BrowserTabView tab = (BrowserTabView) current();
        WebChromeClient chrome = shadowOf(tab).getWebChromeClient();
        View video = new View(activity);
        // A one-element array lets the anonymous callback record that it ran, because captured
        // locals must be effectively final.
        final boolean[] hidden = {false};

        chrome.onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        // The custom view goes into main_fullscreen as its first child.
        ViewGroup fullscreen = (ViewGroup) activity.findViewById(R.id.main_fullscreen);
        assertEquals(View.VISIBLE, fullscreen.getVisibility());
        assertSame(video, fullscreen.getChildAt(0));

        // Hiding makes the container GONE and calls the callback that was handed to
        // onShowCustomView.
        chrome.onHideCustomView();
        assertEquals(View.GONE, fullscreen.getVisibility());
        assertTrue(hidden[0]);
        assertNotNull(tab);
    }
}
