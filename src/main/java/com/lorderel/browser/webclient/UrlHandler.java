/*
 * Loads the URL stored under "url" in each message's data bundle through the tab's controller, on
 * the looper of the thread that built the handler.
 */
package com.lorderel.browser.webclient;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorderel.browser.View.BrowserTabView;

public class UrlHandler extends Handler {

    private BrowserTabView view;

    public UrlHandler(BrowserTabView view) {
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bundle bundle = msg.getData();
        view.getBrowserController().loadUrl(bundle.getString("url"));
    }
}
