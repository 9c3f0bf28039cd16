/*
 * Reads the device's Settings.Secure ANDROID_ID through the given context's content resolver.
 */
package com.lorderel.browser.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtil {
	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
