package com.lorderel.browser.View;

/**
 * One entry of home.txt's "searchs": the engine's name and the URL the encoded words follow.
 */
public class SearchItem {
    private String name;
    private String url;

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
