/*
 * Stores bookmarks in their own SQLite file, history.db, as a single table of title and URL.
 * Unlike DatabaseHelper it needs no open call: each method fetches the writable or readable
 * database itself, so a new instance can be used at once.
 */
package com.lorderel.browser.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookmarks, each a title and a URL, in the order they were added.
 */
public class HistoryStore extends SQLiteOpenHelper {

    public HistoryStore(Context context) {
        super(context, "history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE bookmarks (title TEXT, url TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addBookmark(String title, String url) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        // Because url is NOT NULL, a null url makes insert fail and return -1 rather than throw.
        getWritableDatabase().insert("bookmarks", null, values);
    }

    /**
     * Each entry is {title, url}.
     */
    public List<String[]> getBookmarks() {
        List<String[]> bookmarks = new ArrayList<>();
        // rowid order keeps bookmarks in the order they were added. Each row becomes a two-element
        // array, which DomainUtil.exportBookmarks reads as bookmark[0] and bookmark[1].
        Cursor cursor = getReadableDatabase().query("bookmarks", new String[]{"title", "url"},
                null, null, null, null, "rowid");
        while (cursor.moveToNext()) {
            bookmarks.add(new String[]{cursor.getString(0), cursor.getString(1)});
        }
        cursor.close();
        return bookmarks;
    }
}
