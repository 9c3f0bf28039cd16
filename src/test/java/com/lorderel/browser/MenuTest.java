package com.lorderel.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorderel.browser.Activity.BrowserActivity;
import com.lorderel.browser.Activity.ReadabilityActivity;
import com.lorderel.browser.View.BrowserTabView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private BrowserActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
    }

    private void open(String url, String title) {
        BrowserTabView tab = TestSupport.go(activity, url);
        shadowOf(tab).getWebChromeClient().onReceivedTitle(tab, title);
    }

    private void menu(int item) {
        activity.findViewById(R.id.ibtn_menus).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        TestSupport.idle();
    }

    private String toastPath(int prefix) throws InterruptedException {
        String toast = TestSupport.waitForToast();
        assertTrue(toast, toast.startsWith(activity.getString(prefix)));
        return toast.substring(activity.getString(prefix).length());
    }

    @Test
    public void screenshotIsSavedAsPng() throws Exception {
        final boolean[] drawnOnMainThread = new boolean[1];
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.main_content)).getChildAt(0)).addView(new View(activity) {
            @Override
            public void draw(Canvas canvas) {
                drawnOnMainThread[0] = Looper.myLooper() == Looper.getMainLooper();
            }
        });
        menu(3);

        File png = new File(toastPath(R.string.toast_screenshot_successful));
        assertTrue(png.getPath().endsWith(".png"));
        byte[] head = Files.readAllBytes(png.toPath());
        assertEquals("PNG", new String(head, 1, 3, StandardCharsets.US_ASCII));
        assertTrue(drawnOnMainThread[0]);
    }

    @Test
    public void pageIsShared() {
        open("example.com", "Example Domain");
        menu(2);

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Example Domain\nhttp://example.com", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void bookmarksAreAddedAndExported() throws Exception {
        open("example.com", "Example");
        menu(0);
        open("example.org/a&b", "Org <A>");
        menu(0);
        ShadowToast.reset();
        menu(1);

        String exported = new String(Files.readAllBytes(new File(toastPath(R.string.toast_export_bookmarks_successful)).toPath()),
                StandardCharsets.UTF_8);
        assertTrue(exported, exported.contains("<DT><A HREF=\"http://example.com\">Example</A>"));
        assertTrue(exported, exported.contains("<DT><A HREF=\"http://example.org/a&amp;b\">Org &lt;A&gt;</A>"));
    }

    @Test
    public void readerViewShowsServiceResultOrFailure() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String page = exchange.getRequestURI().getQuery().substring("url=".length());
            byte[] body = ("{\"title\":\"Read " + page + "\",\"content\":\"<p>Body text</p>\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(activity.getString(R.string.sp_readability_address),
                "http://localhost:" + server.getAddress().getPort() + "/?url=").commit();
        open("example.com/story?id=1", "Story");
        menu(4);
        Intent intent = shadowOf(activity).getNextStartedActivity();

        ReadabilityActivity reader = Robolectric.buildActivity(ReadabilityActivity.class, intent).setup().get();
        TextView title = (TextView) reader.findViewById(R.id.reader_title);
        TestSupport.waitFor(() -> title.getText().toString().startsWith("Read"));
        assertEquals("Read http://example.com/story?id=1", title.getText().toString());
        assertEquals("Body text", ((TextView) reader.findViewById(R.id.reader_content)).getText().toString().trim());

        server.stop(0);
        String failure = activity.getString(R.string.reader_failed);
        reader = Robolectric.buildActivity(ReadabilityActivity.class, intent).setup().get();
        TextView failed = (TextView) reader.findViewById(R.id.reader_title);
        TestSupport.waitFor(() -> failed.getText().toString().equals(failure));
        assertEquals(failure, failed.getText().toString());
    }
}
