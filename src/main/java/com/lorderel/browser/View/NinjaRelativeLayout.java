/*
 * A RelativeLayout that acts as an Album by handing display, title, cover and browser-controller
 * calls to its own AlbumController. It also keeps two plain values, flag and countNum, that
 * callers set and read back.
 */
package com.lorderel.browser.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorderel.browser.R;
import com.lorderel.browser.webclient.Album;
import com.lorderel.browser.webclient.BrowserController;

public class NinjaRelativeLayout extends RelativeLayout implements Album {

    private int flag = 0;
    private BrowserController browserController;
    private AlbumController albumController;
    private Context context;

    private int countNum = 0;

    public NinjaRelativeLayout(Context context) {
        this(context, null);
    }

    public NinjaRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NinjaRelativeLayout(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        // The AlbumController is created once per layout, and every Album method below reaches it,
        // so it must exist before any of them run.
        this.context = context;
        albumController = new AlbumController(context, this, browserController);
        initAlbum();
    }

    private void initAlbum() {
        // A new album has no cover and the untitled string as its title until setAlbumCover or
        // setAlbumTitle replaces them.
        albumController.setAlbumCover(null);
        albumController.setAlbumTitle(context
                .getString(R.string.album_untitled));
        albumController.setBrowserController(browserController);
    }

    @Override
    public void show() {
        albumController.show();
    }

    @Override
    public void hide() {
        albumController.hide();
    }

    @Override
    public String getAlbumTitle() {
        return albumController.getAlbumTitle();
    }

    @Override
    public View getAlbumView() {
        return albumController.getAlbumView();
    }

    @Override
    public int getFlag() {
        return flag;
    }

    public int getNum() {
        return countNum;
    }

    @Override
    public String getWebViewUrl() {
        return null;
    }

    @Override
    public void setAlbumCover(Bitmap bitmap) {
        albumController.setAlbumCover(bitmap);
    }

    public void setAlbumTitle(String title) {
        albumController.setAlbumTitle(title);
    }

    public void setBrowserController(BrowserController controller) {
        // The new controller is both kept here and passed on, so album actions handled by the
        // AlbumController reach the current controller.
        browserController = controller;
        albumController.setBrowserController(browserController);
    }

    public void setCountNum(int number) {
        countNum = number;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

}
