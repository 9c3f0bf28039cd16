/*
 * Maps a URL to a cache file named by the MD5 hex of the URL's bytes, inside a browser-img folder
 * on external storage when it is mounted, otherwise in the app's internal cache directory.
 */
package com.lorderel.browser.d;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DiskCache {

    private File cacheDir;

    // 缓存文件夹的名字
    private static String cacheDirName = "browser-img";

    public DiskCache(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(Environment.getExternalStorageDirectory(), cacheDirName);
        } else {
            cacheDir = context.getCacheDir();
        }
        if (!cacheDir.exists()) cacheDir.mkdirs();
    }

    public File getFile(String url) {
        // The returned File is only a path and may not exist yet; callers check exists() or let a
        // read fail.
        String fileName = Md5Util.md5Hex(url.getBytes());
        return new File(cacheDir, fileName);
    }
}
