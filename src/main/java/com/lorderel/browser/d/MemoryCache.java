package com.lorderel.browser.d;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Values are soft references, so get returns null once the collector has cleared a bitmap, even
 * though its key remains.
 */
public class MemoryCache {

	private Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	public Bitmap get(String key) {
		if (!this.cache.containsKey(key)) {
			return null;
		}

		return this.cache.get(key).get();
	}

	public void put(String key, Bitmap value) {
		this.cache.put(key, new SoftReference<Bitmap>(value));
	}
}
