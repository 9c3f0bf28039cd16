package com.lorderel.browser.common;

/**
 * Holds one shared HistoryStore, which is null until setValue is called.
 */
public class ValueHolder {
	private static com.lorderel.browser.database.HistoryStore value;

	public static com.lorderel.browser.database.HistoryStore getValue() {
		return value;
	}

	public synchronized static void setValue(com.lorderel.browser.database.HistoryStore _value) {
		ValueHolder.value = _value;
	}
}
