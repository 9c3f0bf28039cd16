/*
 * Keeps the ordered list of open tabs in one static list shared by the whole process. Removing or
 * replacing an entry that is a BrowserTabView destroys that view first. The exception is
 * closeAlbum with normal set to false, which only drops it from the list. Changes lock on the
 * class, reads do not, and getAlbums returns the live list itself.
 */
package com.lorderel.browser.webclient;

import com.lorderel.browser.View.BrowserTabView;

import java.util.LinkedList;
import java.util.List;

public class AlbumManager {
    private static List<Album> albums = new LinkedList<>();

    public static Album getAlbum(int index) {
        return albums.get(index);
    }

    public static List<Album> getAlbums() {
        return albums;
    }

    public static synchronized void closeAlbum(int index , boolean normal) {
        if (albums.get(index) instanceof BrowserTabView) {
            if(normal) {
                ((BrowserTabView) albums.get(index)).destroy();
            }
        }
        // Entries after index move down by one. An out-of-range index throws on the get above,
        // before anything is destroyed.
        albums.remove(index);
    }

    public static synchronized void addAlbum(Album album) {
        albums.add(album);
    }

    public static synchronized void setAlbum(Album album, int index) {
        if (albums.get(index) instanceof BrowserTabView) {
            ((BrowserTabView) albums.get(index)).destroy();
        }
        albums.set(index, album);
    }

    public static int size() {
        return albums.size();
    }

    public static synchronized void removeAlbum(int index) {
        closeAlbum(index,true);
    }

    public static synchronized void removeAlbum(Album album) {
        if (album instanceof BrowserTabView) {
            ((BrowserTabView) album).destroy();
        }
        // Only the first equal entry is removed. destroy runs even if the album is not in the
        // list.
        albums.remove(album);
    }

    public static synchronized void insertAlbum(Album album, int index) {
        albums.add(index, album);
    }

    public static int indexOfAlbum(Album album) {
        return albums.indexOf(album);
    }

    public static synchronized void clearAlbums() {
        for (Album album : albums) {
            if (album instanceof BrowserTabView) {
                ((BrowserTabView) album).destroy();
            }
        }
        albums.clear();
    }
}
