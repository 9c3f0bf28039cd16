/*
 * Passes long presses to the tab view unless a double-tap gesture has been seen since the last
 * show-press.
 */
package com.lorderel.browser.webclient;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.lorderel.browser.View.BrowserTabView;

public class GestureHandler extends GestureDetector.SimpleOnGestureListener {

    private BrowserTabView view;

    /**
     * Cleared by any double-tap event and set again by the next show-press, which comes early in a
     * fresh press.
     */
    private boolean tapPending = true;

    public GestureHandler(BrowserTabView view) {
        super();
        this.view = view;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        tapPending = false;
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if(tapPending) {
            view.handleLongPress();
        }
    }

    @Override
    public void onShowPress(MotionEvent e) {
        tapPending = true;
    }
}
