/*
 * Relays one tab's WebView chrome events to its BrowserTabView and that view's BrowserController:
 * new windows, full-screen views, file choosers, titles and progress. A geolocation request opens
 * a PromptDialog whose two buttons answer the WebView callback and show a toast. When ad killing
 * is enabled, progress drives one injection per load. Passing 85 percent injects the AdBlocker
 * script and calls into it, and falling back to 85 or below re-arms the next injection.
 */
package com.lorderel.browser.webclient;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.lorderel.browser.R;
import com.lorderel.browser.View.BrowserTabView;
import com.lorderel.browser.View.PromptDialog;

public class BrowserChromeClient extends WebChromeClient {

    /**
     * Stays false until setAdKillEnabled is called, so no script is injected by default.
     */
    private boolean adKillEnabled;

    private BrowserTabView view;

    /**
     * Set at the first progress above 85 and cleared whenever progress is 85 or below. This keeps
     * later progress events of the same load from injecting again.
     */
    private boolean adKillInjected = false;
    private Context context;

    public BrowserChromeClient(BrowserTabView view, Context context) {
        this.view = view;
        this.context = context;
    }

    private String stripScheme(String origin) {
        Uri originUri = Uri.parse(origin);
        String scheme = originUri.getScheme();

        // 去掉 "http://"
        if ("http".equals(scheme)) {
            origin = origin.substring(7);
        }

        return origin;
    }

    private void showLocationPrompt(final String origin, String message, final GeolocationPermissions.Callback callback) {
        final PromptDialog prompt = new PromptDialog(context);
        String resourceAccessed = stripScheme(origin);
        // The string resource has a format slot that receives the origin without its http scheme.
        prompt.setMessage(String.format(context.getResources().
                getString(R.string.geolocation_permissions_prompt_message), resourceAccessed));
        prompt.setTitle(message);
        prompt.setPositiveButton(context.getResources().
                getString(R.string.geolocation_permissions_prompt_share), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The third argument asks WebView to retain the decision for this origin, so the
                // same origin is not prompted again while it is kept.
                callback.invoke(origin, true, true);
                prompt.dismiss();
                String result = context.getResources().
                        getString(R.string.geolocation_permissions_prompt_toast_allowed);
                Toast toast = Toast.makeText(context, result, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM, 0, 0);
                toast.show();
            }
        });
        prompt.setCancelable(true);
        prompt.setNegativeButton(context.getResources().
                getString(R.string.geolocation_permissions_prompt_dont_share), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.invoke(origin, false, true);
                prompt.dismiss();
                String result = context.getResources().
                        getString(R.string.geolocation_permissions_prompt_toast_disallowed);
                Toast toast = Toast.makeText(context, result,Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM, 0, 0);
                toast.show();
            }
        });
        prompt.show();
    }

    public void setAdKillEnabled(boolean enabled) {
        this.adKillEnabled = enabled;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The controller gets resultMsg in every case. The return value tells WebView that a
        // window is being created only when the request came from a user gesture.
        this.view.getBrowserController().onCreateWindow(view, resultMsg);
        return isUserGesture;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        showLocationPrompt(origin,
                context.getString(R.string.geolocation_permissions_prompt_title), callback);
    }

    @Override
    public void onHideCustomView() {
        this.view.getBrowserController().hideCustomView();
        super.onHideCustomView();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        // The WebView's own handling runs first, then the tab view shows the same progress value.
        this.view.setProgress(newProgress);

        if (adKillEnabled) {
            // For example, a load reporting 10, 60, 90 and 100 injects once at 90. The next load's
            // first value at or below 85 re-arms it.
            if (newProgress <= 85) {
                adKillInjected = false;
            } else {
                if (!adKillInjected) {
                    adKillInjected = true;

                    String url = view.getUrl();

                    // The flag is already set, so a null URL skips injection for the rest of this
                    // load.
                    if (url != null) {
                        String rulesText = AdBlocker.getInstance().getInjectedScript(url);

                        // Each javascript: URL runs in the current page, in this order. The first
                        // defines the header, kill rules and page script; the next two then call
                        // adKill with ruleList and adkilldelay.
                        view.loadUrl("javascript:" + rulesText);
                        view.loadUrl("javascript:adKill(ruleList)");
                        view.loadUrl("javascript:adkilldelay()");
                    }
                }
            }
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        this.view.updateTitle(title, view.getUrl());
    }

    @Override
    @Deprecated
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // This overload also passes the requested screen orientation to the controller.
        this.view.getBrowserController().showCustomView(view, requestedOrientation, callback);
        super.onShowCustomView(view, requestedOrientation, callback);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        this.view.getBrowserController().showCustomView(view, callback);
        super.onShowCustomView(view, callback);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        this.view.getBrowserController().openFileChooser(filePathCallback, fileChooserParams);
        // Returning true promises WebView that filePathCallback will be invoked, so the controller
        // must answer it even when the user cancels.
        return true;
    }

}
