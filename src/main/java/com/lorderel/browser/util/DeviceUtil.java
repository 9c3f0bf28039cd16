package com.lorderel.browser.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtil {
	/**
	 * HomeLoader hashes this value with sha1, which throws on null or blank input.
	 */
	public static String getAndroidId(Context context) {
		String androidID = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		return androidID;
	}
}
