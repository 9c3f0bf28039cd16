/*
 * Thin wrapper over one private SharedPreferences file whose name is prefsName. Each put opens an
 * editor, writes one key and commits synchronously, returning commit's success flag; each get
 * returns defValue when the key is absent. Because prefsName is public and not final, reassigning
 * it sends all later reads and writes to a different file.
 */
package com.lorderel.browser.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AdBlockPrefs {
	public static String prefsName = "adblock";

	public static boolean putInt(Context context, String key, int value) {
		SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		// commit writes to disk before returning and gives false if the write fails.
		return editor.commit();
	}

	public static boolean putLong(Context context, String key, long value) {
		SharedPreferences preferences = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, value);
		return editor.commit();
	}

	public static boolean putString(Context context, String key, String value) {
		SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		return editor.commit();
	}

	/**
	 * SharedPreferences throws ClassCastException if the key holds a value of another type.
	 */
	public static int getInt(Context context, String key, int defValue) {
		SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return preferences.getInt(key, defValue);
	}

	public static long getLong(Context context, String key, long defValue) {
		SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return preferences.getLong(key, defValue);
	}

	public static String getString(Context context, String key, String defValue) {
		SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return preferences.getString(key, defValue);
	}
}
