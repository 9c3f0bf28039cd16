/*
 * Static holder for one shared HistoryStore, null until setValue is first called.
 */
package com.lorderel.browser.common;

import com.lorderel.browser.database.HistoryStore;

public class ValueHolder {
	private static HistoryStore value;

	public static HistoryStore getValue() {
		return value;
	}

	public synchronized static void setValue(HistoryStore value) {
		ValueHolder.value = value;
	}
}
