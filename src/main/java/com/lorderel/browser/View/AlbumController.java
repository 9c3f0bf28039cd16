/*
 * Builds and drives one tab's entry in the tab strip, an inflated view showing a cover image and a
 * title. A tap reopens the album through the controller without adding it again, and the close
 * control asks the controller to close it. The owning album forwards its title, cover and
 * show/hide calls here, and the title text view is also where the title is stored.
 */
package com.lorderel.browser.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorderel.browser.R;
import com.lorderel.browser.webclient.Album;
import com.lorderel.browser.webclient.BrowserController;

/**
 * The small view of one album in the tab strip: cover, title and close control. A tap opens the
 * album, the close control closes it, and the current album is shown selected.
 */
public class AlbumController {
    private Album album;
    private BrowserController browserController;
    private View albumView;
    private ImageView coverView;
    private TextView titleView;

    public AlbumController(Context context, Album album, BrowserController controller) {
        this.album = album;
        this.browserController = controller;
        // Inflated with no parent; BrowserActivity adds the view to the strip itself.
        albumView = LayoutInflater.from(context).inflate(R.layout.album, null, false);
        coverView = (ImageView) albumView.findViewById(R.id.album_cover);
        titleView = (TextView) albumView.findViewById(R.id.album_title);
        albumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // newalbum false: the album is already listed, so it is only shown.
                browserController.openAlbum(AlbumController.this.album, true, false, false, false);
            }
        });
        albumView.findViewById(R.id.album_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                browserController.closeAlbum(AlbumController.this.album, true);
            }
        });
    }

    public void setAlbumCover(Bitmap bitmap) {
        coverView.setImageBitmap(bitmap);
    }

    public void setAlbumTitle(String title) {
        titleView.setText(title);
    }

    public String getAlbumTitle() {
        // Read back from the text view, so it returns whatever setAlbumTitle last set.
        return titleView.getText().toString();
    }

    public View getAlbumView() {
        return albumView;
    }

    public void setBrowserController(BrowserController controller) {
        browserController = controller;
    }

    public void show() {
        // The selected state marks the strip entry of the album on screen.
        albumView.setSelected(true);
    }

    public void hide() {
        albumView.setSelected(false);
    }
}
