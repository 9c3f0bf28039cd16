/*
 * A WebView that also acts as a tab. An AlbumController holds its strip entry and title, gestures
 * are observed by GestureHandler, and long-pressed links go to UrlHandler. Its settings allow
 * JavaScript, geolocation and windows opened by pages. The web client filters each request through
 * the shared AdBlocker, refreshes the whitelist flag on each page start, and sends mailto links to
 * an email chooser.
 */
package com.lorderel.browser.View;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorderel.browser.R;
import com.lorderel.browser.common.AppState;
import com.lorderel.browser.database.DatabaseHelper;
import com.lorderel.browser.webclient.AdBlocker;
import com.lorderel.browser.webclient.Album;
import com.lorderel.browser.webclient.BrowserChromeClient;
import com.lorderel.browser.webclient.BrowserController;
import com.lorderel.browser.webclient.DownloadHandler;
import com.lorderel.browser.webclient.GestureHandler;
import com.lorderel.browser.webclient.UrlHandler;

import java.io.ByteArrayInputStream;

/**
 * A web page tab. Progress and title reach the controller only while the tab is on screen.
 */
public class BrowserTabView extends WebView implements Album {
    private BrowserController browserController;
    private AlbumController albumController;
    private GestureDetector gestureDetector;
    private UrlHandler urlHandler;
    private boolean adBlockEnabled;
    // Set on the UI thread when a page starts; read by shouldInterceptRequest on WebView's thread.
    private volatile boolean pageWhitelisted = false;

    public BrowserTabView(Context context, BrowserController controller) {
        super(context);
        browserController = controller;
        albumController = new AlbumController(context, this, controller);
        // The title starts as the untitled placeholder until updateTitle runs.
        albumController.setAlbumTitle(context.getString(R.string.album_untitled));
        gestureDetector = new GestureDetector(context, new GestureHandler(this));
        urlHandler = new UrlHandler(this);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Read once per tab and defaulting to on, so a change to the setting affects only tabs
        // created afterwards.
        adBlockEnabled = sp.getBoolean(context.getString(R.string.sp_ad_block), true);

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setSupportMultipleWindows(true);
        // Together with multiple-window support, this lets pages ask for new windows instead of
        // loading in this tab.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        BrowserChromeClient chromeClient = new BrowserChromeClient(this, context);
        chromeClient.setAdKillEnabled(adBlockEnabled);
        setWebChromeClient(chromeClient);
        setWebViewClient(new TabWebViewClient());
        setDownloadListener(new DownloadHandler(context));
        addJavascriptInterface(new InJavaScriptLocalObj(context), "local_obj");
    }

    public BrowserController getBrowserController() {
        return browserController;
    }

    public void setProgress(int progress) {
        // Off-screen tabs keep loading but do not move the shared progress bar.
        if (isShown()) {
            browserController.updateProgress(progress);
        }
    }

    public void updateTitle(String title, String url) {
        // Example: a page with a null or empty title is listed under its URL.
        String shown = (title == null || title.isEmpty()) ? url : title;
        albumController.setAlbumTitle(shown);
        if (isShown()) {
            browserController.setTitle(shown);
        }
    }

    /**
     * A long-pressed link is loaded through UrlHandler.
     */
    public void handleLongPress() {
        HitTestResult result = getHitTestResult();
        if (result != null && result.getType() == HitTestResult.SRC_ANCHOR_TYPE) {
            // Sent as a Message with the link under the key "url" in its data bundle.
            Message msg = urlHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("url", result.getExtra());
            msg.setData(bundle);
            urlHandler.sendMessage(msg);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector only observes; the event still goes to WebView, so scrolling and taps keep
        // working.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public String getAlbumTitle() {
        return albumController.getAlbumTitle();
    }

    @Override
    public String getWebViewUrl() {
        return getUrl();
    }

    @Override
    public void setAlbumCover(Bitmap icon) {
        albumController.setAlbumCover(icon);
    }

    @Override
    public View getAlbumView() {
        return albumController.getAlbumView();
    }

    @Override
    public int getFlag() {
        return 0;
    }

    @Override
    public void show() {
        albumController.show();
    }

    @Override
    public void hide() {
        albumController.hide();
    }

    private class TabWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The whitelist is read on every page start, so domain changes apply from the next
            // navigation.
            DatabaseHelper db = new DatabaseHelper(getContext());
            db.open(true);
            pageWhitelisted = db.getDomains().contains(Uri.parse(url).getHost());
            db.close();
        }

        /**
         * A request that the block rules match and no exception rule matches gets an empty answer,
         * unless ad blocking is off or the page's host is whitelisted.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            AdBlocker adBlocker = AdBlocker.getInstance();
            if (adBlockEnabled && !pageWhitelisted && adBlocker.shouldBlock(url)
                    && !adBlocker.shouldBlockException(url)) {
                // An empty text body answers the blocked request, so nothing is fetched for it.
                return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
            }
            // Returning null lets WebView fetch the request normally.
            return null;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // mailto links open a chooser of email apps and are not loaded; any other URL is left
            // to the WebView by returning false.
            if (url.startsWith(MailTo.MAILTO_SCHEME)) {
                Intent intent = AppState.createEmailIntent(MailTo.parse(url));
                getContext().startActivity(Intent.createChooser(intent, null));
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (isShown()) {
                browserController.onPageFinished();
            }
        }
    }
}
