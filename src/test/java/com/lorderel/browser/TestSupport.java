package com.lorderel.browser;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lorderel.browser.Activity.BrowserActivity;
import com.lorderel.browser.View.BrowserTabView;

import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Shared steps: run the main looper, wait for work of background threads, type into the
 * address bar.
 */
class TestSupport {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    static String waitForToast() throws InterruptedException {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static BrowserTabView go(BrowserActivity activity, String input) {
        EditText omnibox = (EditText) activity.findViewById(R.id.main_omnibox);
        omnibox.setText(input);
        omnibox.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
        return (BrowserTabView) ((ViewGroup) activity.findViewById(R.id.main_content)).getChildAt(0);
    }
}
