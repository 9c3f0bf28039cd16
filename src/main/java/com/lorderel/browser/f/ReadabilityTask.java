/*
 * Fetches a JSON document from a URL for ReadabilityActivity: onPreExecute marks the activity
 * RUNNING, doInBackground downloads and parses the body into result, and onPostExecute sets the
 * state back to IDLE and hands result over.
 */
package com.lorderel.browser.f;

import android.os.AsyncTask;

import com.lorderel.browser.Activity.ReadabilityActivity;
import com.lorderel.browser.Activity.ReadabilityActivity.ReadabilityState;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ReadabilityTask extends AsyncTask<Void, Void, Boolean> {

    private ReadabilityActivity activity;
    private String url = null;
    private JSONObject result = null;

    public ReadabilityTask(ReadabilityActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    protected Boolean fetchContent(Void... args) {
        HttpURLConnection connection = null;
        try {
            URL u = new URL(url);
            connection = (HttpURLConnection) u.openConnection();
            // setDefaultUseCaches also changes the default for URL connections created later, not
            // just this one.
            connection.setDefaultUseCaches(true);
            connection.setUseCaches(true);
            connection.connect();

            int code = connection.getResponseCode();
            // Only a 200 response is read; any other code or any exception, such as invalid JSON,
            // leaves result null.
            if (code == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String tempString = null;
                while ((tempString = reader.readLine()) != null) {
                    builder.append(tempString);
                }

                reader.close();
                connection.disconnect();
                result = new JSONObject(builder.toString());
            } else {
                result = null;
            }
        } catch (Exception ex) {
            result = null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // The return value reflects only cancellation, so a failed fetch still returns true and
        // onLoadSucceeded is called with a null result, which the activity has to handle.
        if (isCancelled()) {
            return false;
        } else {
            return true;
        }
    }

    protected void onFetchResult(Boolean success) {
        // The state goes back to IDLE before either callback runs.
        activity.setReadabilityState(ReadabilityState.IDLE);
        if (success) {
            activity.setResult(result);
            activity.onLoadSucceeded();
        } else {
            activity.setResult(null);
            activity.onLoadFailed();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return fetchContent(params);
    }

    @Override
    protected void onPreExecute() {
        activity.setReadabilityState(ReadabilityState.RUNNING);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onFetchResult(result);
    }
}
