/*
 * A yes/no dialog preference that clears every stored WebView geolocation permission when the user
 * confirms the dialog for the geolocation-access key.
 */
package com.lorderel.browser.View;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.webkit.GeolocationPermissions;

public class BrowserYesNoPreference extends DialogPreference {
  @Override protected void onDialogClosed(boolean positiveResult) {
    super.onDialogClosed(positiveResult);

    // A negative answer, or the same dialog under any other key, leaves the permissions as they
    // are.
    if (positiveResult && "privacy_clear_geolocation_access".equals(getKey())) {
      GeolocationPermissions.getInstance().clearAll();
    }
  }

  protected BrowserYesNoPreference() {
    super(null);
  }

  public BrowserYesNoPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
