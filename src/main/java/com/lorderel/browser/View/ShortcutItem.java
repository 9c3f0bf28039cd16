/*
 * Plain holder for one home-grid shortcut: its title, the URL loaded on tap, and its icon.
 */
package com.lorderel.browser.View;

/**
 * One entry of home.txt's "shorts"; JsonUtils fills it through the setters.
 */
public class ShortcutItem {
    private String title;
    private String url;
    /**
     * Either "R.drawable.<name>", looked up among the app's drawables, or an address handed to the
     * image loader.
     */
    private String iconUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
