/*
 * Shows a reader version of one page. onCreate builds the request from the reader address in the
 * settings plus the URL-encoded page address, then starts ReadabilityTask with this activity. The
 * public methods are that task's entry points: setResult stores the JSON that onLoadSucceeded
 * renders, and onLoadFailed blanks the content.
 */
package com.lorderel.browser.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.widget.TextView;

import com.lorderel.browser.R;
import com.lorderel.browser.f.ReadabilityTask;
import com.lorderel.browser.util.HomeLoader;

import org.json.JSONObject;

/**
 * Reader view of the page whose URL comes in EXTRA_URL: the reader service's "title" and
 * "content" (HTML) for it.
 */
public class ReadabilityActivity extends Activity {
    /**
     * Intent extra key for the page URL; the reader item in BrowserActivity's menu sets it.
     */
    public static final String EXTRA_URL = "url";

    public enum ReadabilityState {
        RUNNING, IDLE
    }

    /**
     * Starts IDLE; only RUNNING changes the screen, to the loading text.
     */
    private ReadabilityState readabilityState = ReadabilityState.IDLE;
    private JSONObject result;
    private TextView titleView;
    private TextView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);
        titleView = (TextView) findViewById(R.id.reader_title);
        contentView = (TextView) findViewById(R.id.reader_content);

        String service = PreferenceManager.getDefaultSharedPreferences(this).getString(
                getString(R.string.sp_readability_address), getString(R.string.readability_address_default));
        // The service address is a prefix, and the encoded page URL is appended to it.
        new ReadabilityTask(this, service + HomeLoader.urlEncode(getIntent().getStringExtra(EXTRA_URL))).execute();
    }

    public void setReadabilityState(ReadabilityState state) {
        readabilityState = state;
        if (state == ReadabilityState.RUNNING) {
            titleView.setText(R.string.reader_loading);
        }
    }

    public void setResult(JSONObject result) {
        this.result = result;
    }

    public void onLoadSucceeded() {
        // A success with no stored result is shown as a failure.
        if (result == null) {
            onLoadFailed();
            return;
        }
        titleView.setText(result.optString("title"));
        // The content field is HTML, rendered as styled text.
        contentView.setText(Html.fromHtml(result.optString("content")));
    }

    public void onLoadFailed() {
        titleView.setText(R.string.reader_failed);
        contentView.setText("");
    }
}
