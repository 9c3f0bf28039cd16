/*
 * Runs the browser's start under Robolectric and reports what it shows. It builds BrowserActivity
 * from a MAIN intent, or from a VIEW intent when the url system property is not empty, and lets
 * the main looper run. It then prints the address bar text, the tab count, and either the loading
 * URL or the home shortcut titles. Last, it draws the window's decor view into a bitmap and saves
 * it as a PNG. Native graphics mode and the fixed 360x640 dp xhdpi qualifiers give the drawing a
 * real, known-size screen.
 */
package com.lorderel.browser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lorderel.browser.Activity.BrowserActivity;
import com.lorderel.browser.View.BrowserTabView;
import com.lorderel.browser.webclient.AlbumManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start under Robolectric, its host here (surefire's default includes skip it):
 * mvn -q test -Dtest=BrowserStart [-Durl=ADDRESS]
 * Builds BrowserActivity, with a VIEW intent when a URL is given, prints what the screen shows and
 * writes it to target/browser-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BrowserStart {

    @Test
    public void start() throws Exception {
        // The empty-string default lets the check below use isEmpty without a null test.
        String url = System.getProperty("url", "");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (!url.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        // Runs work posted to the main looper during setup before anything on screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Address bar: \"" + ((EditText) activity.findViewById(R.id.main_omnibox)).getText() + "\"");
        System.out.println("Tabs: " + AlbumManager.size());
        View content = ((android.view.ViewGroup) activity.findViewById(R.id.main_content)).getChildAt(0);
        if (content instanceof BrowserTabView) {
            System.out.println("Web tab loading: " + shadowOf((BrowserTabView) content).getLastLoadedUrl());
        } else {
            GridView grid = (GridView) content.findViewById(R.id.home_grid);
            StringBuilder shortcuts = new StringBuilder();
            // Titles come from the grid's laid-out child views, so only shortcuts that got a view
            // are listed, joined by commas.
            for (int i = 0; i < grid.getChildCount(); i++) {
                shortcuts.append(i == 0 ? "" : ", ")
                        .append(((TextView) grid.getChildAt(i).findViewById(R.id.home_item_title)).getText());
            }
            System.out.println("Home tab shortcuts: " + shortcuts);
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap is sized to the decor view; for a full-screen decor at 360x640 dp and xhdpi's
        // scale of 2, that is 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory. The target folder must already
        // exist, because FileOutputStream does not create folders.
        File png = new File("target/browser-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
