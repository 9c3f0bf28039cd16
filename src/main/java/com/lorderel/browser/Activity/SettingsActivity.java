/*
 * Settings screen: it places the preference fragment in the activity's root content view and has
 * no layout of its own.
 */
package com.lorderel.browser.Activity;

import android.app.Activity;
import android.os.Bundle;

import com.lorderel.browser.c.BrowserFragment;

public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new BrowserFragment()).commit();
    }
}
