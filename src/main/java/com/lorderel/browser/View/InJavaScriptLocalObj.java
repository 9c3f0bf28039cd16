/*
 * An object exposed to page JavaScript, whose three methods marked @JavascriptInterface can be
 * called from scripts. The constructor reads two ad-block settings with defaults of 10 and 3.
 */
package com.lorderel.browser.View;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.lorderel.browser.util.AdBlockPrefs;

import java.util.Random;

public class InJavaScriptLocalObj {
    private int threshold = 0;
    private int counter = 0;
    private long freTime = 10;
    private int freCount = 3;
    private Context context;
    private Random random;

    public InJavaScriptLocalObj(Context c) {
        context = c;
        random = new Random();
        freTime = AdBlockPrefs.getLong(context, "fretime", 10L);
        freCount = AdBlockPrefs.getInt(context, "frecount", 3);
        // With freCount of 3, nextInt returns 0 to 2, so threshold falls between 2 and 4. A stored
        // freCount of zero or less makes nextInt throw.
        threshold = random.nextInt(freCount) + 2;
    }

    @JavascriptInterface
    public void showLog(String msg) {
        Log.i("skyt", ":" + msg);
    }

    @JavascriptInterface
    public boolean adblock() {
        return false;
    }

    @JavascriptInterface
    public String getUrl() {
        return "";
    }
}
