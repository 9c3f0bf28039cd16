/*
 * Keeps two SQLite tables in browser.db behind one helper. One holds shortcuts, each with a title,
 * a URL and an icon URL; the other holds whitelist domains. Callers construct the helper, call
 * open in read-only or writable mode, run the add, get or clear calls against the stored handle,
 * and then close it. Both getters build a fresh list from a cursor and close the cursor before
 * returning.
 */
package com.lorderel.browser.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorderel.browser.View.ShortcutItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page's shortcuts and the ad-blocking whitelist's domains. open must be called before
 * the other methods; clear empties the shortcuts only.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "browser.db";
    private static final String TABLE_SHORTCUTS = "shortcuts";
    private static final String TABLE_WHITELIST = "whitelist";

    /**
     * Set by open; every data method goes through it, so calling any of them before open throws a
     * NullPointerException.
     */
    private SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        // Schema version 1; SQLiteOpenHelper runs onCreate only when browser.db does not exist
        // yet.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_SHORTCUTS
                + " (title TEXT, url TEXT NOT NULL, icon_url TEXT)");
        // domain is the primary key, so inserting a domain that is already stored fails.
        // SQLiteDatabase.insert reports this by returning -1 rather than throwing.
        db.execSQL("CREATE TABLE " + TABLE_WHITELIST + " (domain TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open(boolean readOnly) {
        database = readOnly ? getReadableDatabase() : getWritableDatabase();
    }

    public void clear() {
        database.delete(TABLE_SHORTCUTS, null, null);
    }

    public void addShortcut(ShortcutItem item) {
        ContentValues values = new ContentValues();
        values.put("title", item.getTitle());
        values.put("url", item.getUrl());
        values.put("icon_url", item.getIconUrl());
        database.insert(TABLE_SHORTCUTS, null, values);
    }

    public List<ShortcutItem> getShortcuts() {
        List<ShortcutItem> items = new ArrayList<>();
        // Ordering by rowid returns shortcuts in the order they were inserted, so index 1 is the
        // second shortcut added.
        Cursor cursor = database.query(TABLE_SHORTCUTS, new String[]{"title", "url", "icon_url"},
                null, null, null, null, "rowid");
        while (cursor.moveToNext()) {
            ShortcutItem item = new ShortcutItem();
            item.setTitle(cursor.getString(0));
            item.setUrl(cursor.getString(1));
            item.setIconUrl(cursor.getString(2));
            items.add(item);
        }
        cursor.close();
        return items;
    }

    public void addDomain(String domain) {
        ContentValues values = new ContentValues();
        values.put("domain", domain);
        database.insert(TABLE_WHITELIST, null, values);
    }

    public List<String> getDomains() {
        List<String> domains = new ArrayList<>();
        Cursor cursor = database.query(TABLE_WHITELIST, new String[]{"domain"},
                null, null, null, null, "domain");
        while (cursor.moveToNext()) {
            domains.add(cursor.getString(0));
        }
        cursor.close();
        return domains;
    }
}
