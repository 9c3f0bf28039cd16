/*
 * Holds process-wide static state: an application Context plus initialized, paused and debugging
 * flags, each written and read through its own static accessor with no required call order.
 * getAppContext returns null until setAppContext has been called. Also builds outgoing send
 * intents: an email intent from a parsed mailto link and a plain-text share intent.
 */
package com.lorderel.browser.common;

import android.content.Context;
import android.content.Intent;
import android.net.MailTo;

public class AppState {
    private static Context appContext = null;
    private static boolean initialized = false;
    private static boolean paused = false;
    private static boolean debugging = false;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * EXTRA_EMAIL and EXTRA_CC take String arrays, so the To and CC addresses are wrapped in one;
     * message/rfc822 limits the chooser to mail handlers.
     */
    public static Intent createEmailIntent(MailTo mailTo) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
        intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
        intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
        // When the link has no CC the extra is set to null instead of an array holding null.
        intent.putExtra(Intent.EXTRA_CC, mailTo.getCc() == null ? null : new String[]{mailTo.getCc()});
        intent.setType("message/rfc822");
        return intent;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static void shareText(Context context, String title, String text) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Title and text are joined by a newline, so a null title is sent as the text "null".
        sendIntent.putExtra(Intent.EXTRA_TEXT, title + "\n" + text);
        context.startActivity(sendIntent);
    }

    /**
     * Only this setter is synchronized; the getter reads the field directly.
     */
    public synchronized static void setInitialized(boolean isInitialized) {
        initialized = isInitialized;
    }

    public static void setPaused(boolean isPaused) {
        paused = isPaused;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setDebugging(boolean debug) {
        debugging = debug;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static boolean isDebugging() {
        return debugging;
    }
}
