/*
 * A tab as other classes see it: title, URL, cover image, view, flag and visibility.
 */
package com.lorderel.browser.webclient;

import android.graphics.Bitmap;
import android.view.View;

public interface Album {

	String getAlbumTitle();

	String getWebViewUrl();

	void setAlbumCover(Bitmap icon);

	View getAlbumView();

	int getFlag();

	void show();

	void hide();
}
