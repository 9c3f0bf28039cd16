/*
 * Operations a tab uses to reach the screen that hosts it: opening and closing albums, loading and
 * refreshing, title and progress, page-finished and close events, new windows, full-screen custom
 * views and file choosing.
 */
package com.lorderel.browser.webclient;

import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public interface BrowserController {

    public void openAlbum(Album album, boolean show, boolean addtohistory, boolean newalbum, boolean initbyintent);

    public void closeAlbum(Album album, boolean waschanged);

    public void setTitle(String title);

    public void loadUrl(String url);

    // Not setProgress: Activity.setProgress(int) is final, so the activity could not implement it.
    public void updateProgress(int progress);

    public void onPageFinished();

    public void onClose();

    /**
     * Implementations must eventually invoke filePathCallback, since BrowserChromeClient has
     * already told WebView it will.
     */
    void openFileChooser(ValueCallback<Uri[]> filePathCallback,
                         WebChromeClient.FileChooserParams fileChooserParams);

    public void onCreateWindow(WebView view, Message resultMsg);

    public boolean showCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback);

    public boolean showCustomView(View view , WebChromeClient.CustomViewCallback callback);

    public boolean hideCustomView();

    public void refresh();
}
