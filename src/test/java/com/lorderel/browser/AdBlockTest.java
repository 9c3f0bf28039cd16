/*
 * Robolectric tests of ad blocking as a page sees it and of AdBlocker's rule matching. Each test
 * builds a BrowserActivity, then waits until the shared AdBlocker singleton reports AD as blocked,
 * because the rules are read on another thread. The page tests open a tab, fire onPageStarted,
 * then pass requests through the tab's WebViewClient.shouldInterceptRequest. A non-null response
 * means blocked and null means passed through. The whitelisted hosts stored through DatabaseHelper
 * and the ad-block preference are checked in the same way.
 */
package com.lorderel.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.lorderel.browser.Activity.BrowserActivity;
import com.lorderel.browser.View.BrowserTabView;
import com.lorderel.browser.View.InJavaScriptLocalObj;
import com.lorderel.browser.database.DatabaseHelper;
import com.lorderel.browser.webclient.AdBlocker;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdBlockTest {
    /**
     * An address the loaded rules block; setUp uses it as the signal that loading has finished,
     * and the tests reuse it as the typical ad.
     */
    private static final String AD = "http://ads.example.com/banner.js";
    private BrowserActivity activity;
    private AdBlocker adBlocker;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        adBlocker = AdBlocker.getInstance();
        // The block rules are read on a thread of their own.
        TestSupport.waitFor(() -> adBlocker.shouldBlock(AD));
    }

    /**
     * Builds a bare sub-resource GET (not main frame, no redirect, no gesture, no headers), so
     * interception can only decide on the URL.
     */
    private static WebResourceResponse request(BrowserTabView tab, final String url) {
        WebViewClient client = shadowOf(tab).getWebViewClient();
        return client.shouldInterceptRequest(tab, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }

    private BrowserTabView openPage(String url) {
        BrowserTabView tab = TestSupport.go(activity, url);
        // The page start is delivered explicitly, before any request, so each request below is
        // made for a page the client has been told about.
        shadowOf(tab).getWebViewClient().onPageStarted(tab, url, null);
        return tab;
    }

    @Test
    public void pageRequestsAreFilteredAndAdKillScriptInjected() throws Exception {
        BrowserTabView tab = openPage("http://www.example.org/");

        WebResourceResponse blocked = request(tab, AD);
        assertNotNull(blocked);
        // A blocked response has an empty body: the first read already returns -1, the end of the
        // stream.
        assertEquals(-1, blocked.getData().read());
        // A path under /allowed/ on the same ad host matches an exception rule, so it passes even
        // though the host is blocked.
        assertNull(request(tab, "http://ads.example.com/allowed/ok.js"));
        assertNull(request(tab, "http://www.example.org/app.js"));
        assertTrue(shadowOf(tab).getJavascriptInterface("local_obj") instanceof InJavaScriptLocalObj);

        // Progress 90 is the point where the client is expected to load adkilldelay(). The script
        // for this host opens with its two hide selectors in ruleList.
        shadowOf(tab).getWebChromeClient().onProgressChanged(tab, 90);
        assertEquals("javascript:adkilldelay()", shadowOf(tab).getLastLoadedUrl());
        assertTrue(adBlocker.getInjectedScript("http://www.example.org/")
                .startsWith("var ruleList = new Array(\".ad-banner\",\"div.sponsored\");"));
    }

    @Test
    public void whitelistedHostAndDisabledSettingLetAdsThrough() {
        DatabaseHelper db = new DatabaseHelper(activity);
        db.open(false);
        db.addDomain("www.example.org");
        db.close();
        assertNull(request(openPage("http://www.example.org/"), AD));
        // An unlisted host still has AD blocked, which shows the whitelist is matched against each
        // page's host.
        assertNotNull(request(openPage("http://example.net/"), AD));

        // commit writes the preference synchronously, so the setting is stored before the next
        // page opens.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(activity.getString(R.string.sp_ad_block), false).commit();
        activity.findViewById(R.id.ibtn_home_page).performClick();
        BrowserTabView tab = openPage("http://example.net/");
        assertNull(request(tab, AD));
        shadowOf(tab).getWebChromeClient().onProgressChanged(tab, 90);
        // With blocking off, progress 90 loads nothing new, so the last loaded URL is still the
        // page; replaceAll drops a trailing slash so either form matches.
        assertEquals("http://example.net", shadowOf(tab).getLastLoadedUrl().replaceAll("/$", ""));
    }

    @Test
    public void rulesAreClassifiedAndMatched() {
        // "||domain^" with and without "$" options, then an "@@" exception.
        assertTrue(adBlocker.shouldBlock("https://tracker.example.net/t.js"));
        // AD matches a blocking rule but no exception rule, so shouldBlockException is false for
        // it.
        assertFalse(adBlocker.shouldBlockException(AD));
        assertTrue(adBlocker.shouldBlockException("http://ads.example.com/allowed/x"));
        // A path rule blocks wherever it occurs and is no exception.
        assertTrue(adBlocker.shouldBlock("http://cdn.example.com/banner/ads/1.png"));
        assertFalse(adBlocker.shouldBlockException("http://cdn.example.com/banner/ads/1.png"));
        // A bare host that matches no domain rule or path rule is not blocked.
        assertFalse(adBlocker.shouldBlock("http://example.com/"));
        // Hide rules are kept per host: another host gets adkill.txt's empty ruleList.
        String other = adBlocker.getInjectedScript("http://other.test/");
        assertTrue(other.startsWith("var ruleList = new Array();"));
        assertFalse(other.contains(".ad-banner"));
    }

    @Test
    public void shortPathRuleAndQuotedSelectorFromRuleFile() throws Exception {
        // Writes the app-private rule file with two lines: a short path rule, -ad, and a hide rule
        // for one host whose selector contains double quotes.
        Files.write(activity.getFileStreamPath("adblock.txt").toPath(),
                "-ad\nquot.example##a[title=\"ad\"]\n".getBytes(StandardCharsets.UTF_8));
        // init reads the file again off the main thread, so the test polls until the quoted
        // selector shows up for quot.example.
        adBlocker.init(activity);
        TestSupport.waitFor(() -> adBlocker.getInjectedScript("http://quot.example/").contains("title"));

        // -ad matches inside top-ad.png, so even a three-character path rule blocks.
        assertTrue(adBlocker.shouldBlock("http://cdn.example.com/top-ad.png"));
        assertFalse(adBlocker.shouldBlock("http://example.com/"));
        String script = adBlocker.getInjectedScript("http://quot.example/");
        // Cuts the argument list out of the script and parses it as a JSON array. Getting
        // a[title="ad"] back intact proves the inner quotes are escaped in the generated
        // JavaScript.
        String list = script.substring("var ruleList = new Array(".length(), script.indexOf(");"));
        assertEquals("a[title=\"ad\"]", new JSONArray("[" + list + "]").getString(0));
    }
}
