package com.lorderel.browser.common;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.lorderel.browser.database.DatabaseHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * File and download work behind the menu and settings tasks. The exporters return the written
 * file's path, or null when it could not be written.
 */
public class DomainUtil {

    public static boolean isValidDomain(String domain) {
        return Patterns.DOMAIN_NAME.matcher(domain).matches();
    }

    /**
     * The file that exportWhitelist writes and the settings' import reads.
     */
    public static File getWhitelistFile() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "whitelist.txt");
    }

    /**
     * Writes the bookmarks of ValueHolder's store as a bookmark HTML file.
     */
    public static String exportBookmarks(Context context, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("<!DOCTYPE NETSCAPE-Bookmark-file-1>\n<DL><p>\n");
            for (String[] bookmark : ValueHolder.getValue().getBookmarks()) {
                writer.write("<DT><A HREF=\"" + TextUtils.htmlEncode(bookmark[1]) + "\">"
                        + TextUtils.htmlEncode(bookmark[0]) + "</A>\n");
            }
            writer.write("</DL><p>\n");
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * One domain a line.
     */
    public static String exportWhitelist(Context context) {
        DatabaseHelper db = new DatabaseHelper(context);
        db.open(true);
        List<String> domains = db.getDomains();
        db.close();

        File file = getWhitelistFile();
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            for (String domain : domains) {
                writer.write(domain + "\n");
            }
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Adds each valid domain of the file that is not listed yet and returns how many were added,
     * or -1 when the file cannot be read.
     */
    public static int importWhitelist(Context context, File file) {
        DatabaseHelper db = new DatabaseHelper(context);
        db.open(false);
        int count = 0;
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            List<String> domains = db.getDomains();
            String line;
            while ((line = reader.readLine()) != null) {
                String domain = line.trim();
                if (isValidDomain(domain) && !domains.contains(domain)) {
                    db.addDomain(domain);
                    domains.add(domain);
                    count++;
                }
            }
        } catch (IOException e) {
            count = -1;
        }
        db.close();
        return count;
    }

    public static String saveScreenshot(Context context, Bitmap bitmap, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Hands the URL to DownloadManager, saved in the public Download folder under the name guessed
     * from the URL, Content-Disposition and MIME type.
     */
    public static void startDownload(Context context, String url, String contentDisposition, String mimetype) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimetype);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                URLUtil.guessFileName(url, contentDisposition, mimetype));
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }
}
