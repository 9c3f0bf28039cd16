/*
 * Hosts the browser's single screen. It wires the address bar, progress bar, content frame, tab
 * strip, full-screen holder and bottom bar, and implements the controller and bottom-bar callbacks
 * that tabs and buttons call into. Every tab is an Album registered with AlbumManager and
 * mirrored, at the same index, by its small view in the tab strip; currentAlbum is the one placed
 * in the content frame. Typed input and shortcut taps go through loadUrl, which first swaps a home
 * tab for a fresh web tab in the same slot. Pausing posts a notification that resuming cancels,
 * and page requests for a file picker or full-screen view are held in fields until answered.
 */
package com.lorderel.browser.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorderel.browser.R;
import com.lorderel.browser.View.BottomButtonsView;
import com.lorderel.browser.View.BrowserTabView;
import com.lorderel.browser.View.NinjaRelativeLayout;
import com.lorderel.browser.View.ShortcutItem;
import com.lorderel.browser.View.ToastUtils;
import com.lorderel.browser.common.AppState;
import com.lorderel.browser.common.NotificationHelper;
import com.lorderel.browser.common.ValueHolder;
import com.lorderel.browser.d.ImageLoader;
import com.lorderel.browser.database.DatabaseHelper;
import com.lorderel.browser.database.HistoryStore;
import com.lorderel.browser.f.ExportBookmarksTask;
import com.lorderel.browser.f.HomeConfigTask;
import com.lorderel.browser.f.ScreenshotTask;
import com.lorderel.browser.util.HomeLoader;
import com.lorderel.browser.webclient.AdBlocker;
import com.lorderel.browser.webclient.Album;
import com.lorderel.browser.webclient.AlbumManager;
import com.lorderel.browser.webclient.BrowserController;

import java.io.File;
import java.util.List;

/**
 * The start: the address bar, the current tab's view, the tab strip and the bottom bar. Tabs are
 * the albums of AlbumManager; a home tab is replaced by a web tab when it loads a URL.
 */
public class BrowserActivity extends Activity implements BrowserController, BottomButtonsView.ButtonsListener {
    /**
     * Request code that onActivityResult matches to route the picker's answer back to the pending
     * page callback.
     */
    private static final int REQUEST_FILE_CHOOSER = 1;
    /**
     * One ID for the pause notification, so onResume cancels the same notification that onPause
     * posted.
     */
    private static final int NOTIFICATION_ID = 1;

    private EditText omnibox;
    private ProgressBar progressBar;
    private FrameLayout contentFrame;
    private View albumsStrip;
    private LinearLayout albumsLayout;
    private FrameLayout fullscreenHolder;
    private BottomButtonsView bottomButtons;
    private ImageLoader imageLoader;

    /**
     * The album now placed in contentFrame; it is null before the first tab is shown and briefly
     * while tabs are swapped or closed.
     */
    private Album currentAlbum;
    /**
     * Non-null while a page's full-screen view is shown; showCustomView refuses a second one until
     * hideCustomView clears this.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Pending answer for a page's file input, kept from openFileChooser until onActivityResult and
     * cleared after one use.
     */
    private ValueCallback<Uri[]> filePathCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        AppState.setAppContext(this);
        // The rules are read once a process; a second init would add them again.
        if (!AppState.isInitialized()) {
            AdBlocker.getInstance().init(getApplicationContext());
        }
        // The shared HistoryStore is set before any tab exists; the bookmark menu item reads it
        // back through ValueHolder.
        ValueHolder.setValue(new HistoryStore(this));
        HomeLoader.loadHome(this);
        new HomeConfigTask(this).execute();

        omnibox = (EditText) findViewById(R.id.main_omnibox);
        progressBar = (ProgressBar) findViewById(R.id.main_progress_bar);
        contentFrame = (FrameLayout) findViewById(R.id.main_content);
        albumsStrip = findViewById(R.id.main_albums_strip);
        albumsLayout = (LinearLayout) findViewById(R.id.main_albums);
        fullscreenHolder = (FrameLayout) findViewById(R.id.main_fullscreen);
        bottomButtons = (BottomButtonsView) findViewById(R.id.main_bottom_buttons);
        // The activity itself receives the bottom bar's back, next, add, home and menu clicks.
        bottomButtons.setButtonsListener(this);
        imageLoader = new ImageLoader(this);
        imageLoader.setErrorResId(R.drawable.ic_icon_error);

        omnibox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String input = v.getText().toString().trim();
                // Only the Go action with non-blank text loads; returning false leaves every other
                // editor action unconsumed.
                if (actionId != EditorInfo.IME_ACTION_GO || input.isEmpty()) {
                    return false;
                }
                loadUrl(toUrl(input));
                return true;
            }
        });

        // Tabs are views of this activity, so those of an earlier instance are let go.
        AlbumManager.clearAlbums();
        // The first home tab is added and shown; when the launching intent is a VIEW, openAlbum
        // then loads its data URL, which turns this home tab into a web tab.
        openAlbum(newHomeTab(), true, false, true, Intent.ACTION_VIEW.equals(getIntent().getAction()));
        // Marks the process as set up, so a later instance skips the ad-block init above.
        AppState.setInitialized(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored first because openAlbum reads getIntent() for the URL to load.
        setIntent(intent);
        // Each VIEW intent gets its own new tab rather than reusing the current one.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            openAlbum(newHomeTab(), true, false, true, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.setPaused(false);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppState.setPaused(true);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(NOTIFICATION_ID, NotificationHelper.buildNotification(this).build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, or a result with no pending callback, are ignored.
        if (requestCode == REQUEST_FILE_CHOOSER && filePathCallback != null) {
            // A cancelled pick or a result without data is passed on as null.
            boolean picked = resultCode == RESULT_OK && data != null && data.getData() != null;
            filePathCallback.onReceiveValue(picked ? new Uri[]{data.getData()} : null);
            // Cleared so a later result cannot answer the same page request twice.
            filePathCallback = null;
        }
    }

    /**
     * Input with a scheme, or a dot and no space, is an address; anything else is searched with
     * the engine of the settings ("5" is the custom domain).
     */
    private String toUrl(String input) {
        if (URLUtil.isValidUrl(input)) {
            return input;
        }
        if (input.contains(".") && !input.contains(" ")) {
            return "http://" + input;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The engine setting is a string holding an index, default "0", into HomeLoader's search
        // engine list.
        String engine = sp.getString(getString(R.string.sp_search_engine), "0");
        String words = HomeLoader.urlEncode(input);
        // With the custom choice, the stored domain becomes the host and the encoded words follow
        // "/search?q=".
        if ("5".equals(engine)) {
            return "http://" + sp.getString(getString(R.string.sp_search_engine_custom), "") + "/search?q=" + words;
        }
        // Other values index the engine list; that engine's URL is a prefix to which the encoded
        // words are appended.
        return HomeLoader.getSearchEngines(this).get(Integer.parseInt(engine)).getUrl() + words;
    }

    /**
     * Inflates a home tab without attaching it, since the caller adds it, and fills its grid from
     * the shortcuts stored in the database.
     */
    private NinjaRelativeLayout newHomeTab() {
        NinjaRelativeLayout home = (NinjaRelativeLayout) getLayoutInflater().inflate(R.layout.home, contentFrame, false);
        home.setBrowserController(this);

        DatabaseHelper db = new DatabaseHelper(this);
        db.open(true);
        // The list is read once and the database closed; the adapter and the click handler share
        // this same list, so grid positions match list indexes.
        final List<ShortcutItem> shortcuts = db.getShortcuts();
        db.close();

        GridView grid = (GridView) home.findViewById(R.id.home_grid);
        grid.setAdapter(new ArrayAdapter<ShortcutItem>(this, R.layout.home_item, shortcuts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the grid's recycled cell when one is offered and inflates only when there
                // is none.
                View item = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.home_item, parent, false);
                ShortcutItem shortcut = getItem(position);
                ((TextView) item.findViewById(R.id.home_item_title)).setText(shortcut.getTitle());
                ImageView icon = (ImageView) item.findViewById(R.id.home_item_icon);
                String iconUrl = shortcut.getIconUrl();
                // Icons written as "R.drawable.<name>" are looked up by name among the app's
                // drawables; any other value, null included, goes to imageLoader.
                if (iconUrl != null && iconUrl.startsWith("R.drawable.")) {
                    icon.setImageResource(getResources().getIdentifier(
                            iconUrl.substring("R.drawable.".length()), "drawable", getPackageName()));
                } else {
                    imageLoader.display(iconUrl, icon);
                }
                return item;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Goes through loadUrl, which replaces this home tab with a web tab in the same
                // slot.
                loadUrl(shortcuts.get(position).getUrl());
            }
        });
        return home;
    }

    /**
     * Null when the current album is a home tab rather than a web page.
     */
    private BrowserTabView currentTab() {
        return currentAlbum instanceof BrowserTabView ? (BrowserTabView) currentAlbum : null;
    }

    /**
     * Makes the album the only child of contentFrame, closes the tab strip and syncs the bottom
     * bar, address bar and progress with it; home tabs get an empty address bar and progress 100,
     * which hides the bar.
     */
    private void showAlbum(Album album) {
        if (currentAlbum != null) {
            // The old album is told to hide before it is dropped from the frame.
            currentAlbum.hide();
        }
        currentAlbum = album;
        contentFrame.removeAllViews();
        contentFrame.addView((View) album);
        album.show();
        albumsStrip.setVisibility(View.GONE);
        bottomButtons.resetAddPage();
        BrowserTabView tab = currentTab();
        omnibox.setText(tab != null ? album.getAlbumTitle() : "");
        updateProgress(tab != null ? tab.getProgress() : 100);
    }

    /**
     * Puts the album in the current album's place, in the list and in the tab strip.
     */
    private void replaceCurrentAlbum(Album album) {
        // The index is found before setAlbum overwrites the slot, so the strip view and the list
        // entry change at the same position.
        int index = AlbumManager.indexOfAlbum(currentAlbum);
        albumsLayout.removeViewAt(index);
        albumsLayout.addView(album.getAlbumView(), index);
        AlbumManager.setAlbum(album, index);
        // Cleared so showAlbum does not call hide on the replaced album, which is no longer
        // listed.
        currentAlbum = null;
        showAlbum(album);
    }

    @Override
    public void openAlbum(Album album, boolean show, boolean addtohistory, boolean newalbum, boolean initbyintent) {
        // newalbum is false when a tab is reselected from the strip, so an existing tab is only
        // shown, not added again.
        if (newalbum) {
            AlbumManager.addAlbum(album);
            albumsLayout.addView(album.getAlbumView());
            bottomButtons.setPageNum(AlbumManager.size());
        }
        if (show) {
            showAlbum(album);
        }
        // Loads only when the current intent carries a data URI; the URL goes into whichever tab
        // is current, which is the one just shown when show is true.
        if (initbyintent && getIntent().getData() != null) {
            loadUrl(getIntent().getDataString());
        }
    }

    @Override
    public void closeAlbum(Album album, boolean waschanged) {
        // The index is taken before removal so that the left-hand neighbour can be chosen.
        int index = AlbumManager.indexOfAlbum(album);
        albumsLayout.removeView(album.getAlbumView());
        AlbumManager.removeAlbum(album);
        // Closing the last tab never leaves the screen empty: a fresh home tab is opened in its
        // place.
        if (AlbumManager.size() == 0) {
            currentAlbum = null;
            openAlbum(newHomeTab(), true, false, true, false);
        } else if (album == currentAlbum) {
            currentAlbum = null;
            // Example: closing the current tab at index 2 shows the one now at index 1; closing
            // index 0 shows the new first tab. Closing a tab that is not current leaves the screen
            // unchanged.
            showAlbum(AlbumManager.getAlbum(Math.max(0, index - 1)));
        }
        bottomButtons.setPageNum(AlbumManager.size());
    }

    @Override
    public void setTitle(String title) {
        omnibox.setText(title);
    }

    @Override
    public void loadUrl(String url) {
        BrowserTabView tab = currentTab();
        // A home tab is replaced in its strip slot by a new web tab, so the page opens in the same
        // position.
        if (tab == null) {
            tab = new BrowserTabView(this, this);
            replaceCurrentAlbum(tab);
        }
        // The address bar shows the requested URL until the tab reports a title.
        omnibox.setText(url);
        tab.loadUrl(url);
    }

    /**
     * The progress bar shows while a page loads; below 100 the next button stops the load.
     */
    @Override
    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
        progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
        BrowserTabView tab = currentTab();
        // Back and forward are reported as unavailable while a home tab is current.
        bottomButtons.updateNavigation(progress, tab != null && tab.canGoBack(), tab != null && tab.canGoForward());
    }

    @Override
    public void onPageFinished() {
        // Forces 100 so the bar hides even if the last progress report was lower.
        updateProgress(100);
    }

    @Override
    public void onClose() {
        // Closes the current tab by the same path as the close control in its strip entry.
        closeAlbum(currentAlbum, true);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Kept until onActivityResult answers it with the picked file or null.
        this.filePathCallback = filePathCallback;
        startActivityForResult(fileChooserParams.createIntent(), REQUEST_FILE_CHOOSER);
    }

    /**
     * The new window is a new tab, handed to the page through the message's WebViewTransport.
     */
    @Override
    public void onCreateWindow(WebView view, Message resultMsg) {
        BrowserTabView tab = new BrowserTabView(this, this);
        // The new tab is added and shown first; the page's new window then reaches it through the
        // transport.
        openAlbum(tab, true, false, true, false);
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(tab);
        resultMsg.sendToTarget();
    }

    @Override
    public boolean showCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
        // The page's requested orientation is applied before the view shows; hideCustomView resets
        // it to unspecified.
        setRequestedOrientation(requestedOrientation);
        return showCustomView(view, callback);
    }

    @Override
    public boolean showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Only one full-screen view at a time: a second request is ended at once through its own
        // callback and refused.
        if (customView != null) {
            callback.onCustomViewHidden();
            return false;
        }
        customView = view;
        customViewCallback = callback;
        fullscreenHolder.addView(view);
        fullscreenHolder.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public boolean hideCustomView() {
        if (customView == null) {
            return false;
        }
        fullscreenHolder.removeView(customView);
        fullscreenHolder.setVisibility(View.GONE);
        customView = null;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // The page is told the view is gone only after it has been detached and the orientation
        // released.
        customViewCallback.onCustomViewHidden();
        return true;
    }

    @Override
    public void refresh() {
        BrowserTabView tab = currentTab();
        if (tab != null) {
            tab.reload();
        }
    }

    @Override
    public void onPreviousPage() {
        BrowserTabView tab = currentTab();
        if (tab != null) {
            tab.goBack();
        }
    }

    @Override
    public void onNextPage(boolean addPage) {
        BrowserTabView tab = currentTab();
        if (tab == null) {
            return;
        }
        // addPage true means the button currently stops a load in progress (below 100) rather than
        // going forward.
        if (addPage) {
            tab.stopLoading();
        } else {
            tab.goForward();
        }
    }

    @Override
    public void onAddPageClick() {
        // Only reveals the tab strip; showAlbum hides it again when a tab is shown.
        albumsStrip.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAddClick() {
        openAlbum(newHomeTab(), true, false, true, false);
    }

    @Override
    public void onHomeClick() {
        // Home replaces the current tab in place instead of adding a new one.
        replaceCurrentAlbum(newHomeTab());
    }

    @Override
    public void onMenuClick() {
        // The order of R.array.menu_items must match the indexes handled in onMenuItem.
        new AlertDialog.Builder(this).setItems(R.array.menu_items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onMenuItem(which);
            }
        }).show();
    }

    /**
     * Add bookmark, Export bookmarks, Share, Screenshot, Reader view, Settings; the items that
     * need a page do nothing on a home tab.
     */
    private void onMenuItem(int which) {
        String title = currentAlbum.getAlbumTitle();
        String url = currentAlbum.getWebViewUrl();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        switch (which) {
            case 0:
                if (url != null) {
                    ValueHolder.getValue().addBookmark(title, url);
                    ToastUtils.show(this, R.string.toast_bookmark_added);
                }
                break;
            case 1:
                new ExportBookmarksTask(this).execute(new File(downloads, "bookmarks.html").getPath());
                break;
            case 2:
                if (url != null) {
                    AppState.shareText(this, title, url);
                }
                break;
            case 3:
                File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                // Captures whatever album view is current, home tabs included; the millisecond
                // timestamp in the name keeps successive shots from sharing a file name.
                new ScreenshotTask(this, (View) currentAlbum,
                        new File(pictures, "screenshot_" + System.currentTimeMillis() + ".png").getPath()).execute();
                break;
            case 4:
                if (url != null) {
                    // The reader screen receives the page URL under EXTRA_URL.
                    startActivity(new Intent(this, ReadabilityActivity.class).putExtra(ReadabilityActivity.EXTRA_URL, url));
                }
                break;
            case 5:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
        }
    }
}
