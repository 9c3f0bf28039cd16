/*
 * Loads images into ImageViews through three layers in turn: a soft-reference memory cache, an
 * MD5-named file in DiskCache, and a network download on a pool of five threads, while preloads
 * run on a separate pool of five. The imageViews map holds the URL each view should show now, and
 * a queued load compares against it before downloading, before posting to the UI thread and again
 * there, so a view given a new URL in the meantime never receives the old image. Results reach
 * views through Activity.runOnUiThread, so a view's context must be an Activity.
 */
package com.lorderel.browser.d;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    private int errorResId;

    MemoryCache memoryCache = new MemoryCache();
    DiskCache diskCache;

    // 记录每个ImageView当前应显示的url
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    // 线程池
    ExecutorService loadExecutor;
    ExecutorService preloadExecutor;

    public ImageLoader(Context context) {
        diskCache = new DiskCache(context);
        loadExecutor = Executors.newFixedThreadPool(5);
        preloadExecutor = Executors.newFixedThreadPool(5);
    }

    public void setErrorResId(int resId) {
        this.errorResId = resId;
    }

    /**
     * Downloads only when no disk file exists; the result goes to disk alone, not into memoryCache
     * or any view.
     */
    public void preload(String webUrl) {
        File cacheFile = diskCache.getFile(webUrl);
        if (!cacheFile.exists()) {
            PreloadTask preloadTask = new PreloadTask(webUrl);
            preloadExecutor.submit(preloadTask);
        }
    }

    /**
     * Must run on the UI thread, since cache hits are set on the view directly; a disk hit is
     * decoded here synchronously, downsampled, and is not added to memoryCache.
     */
    public void display(String url, ImageView imageView) {
        // Recording the URL first makes any earlier task still queued for this view see it as
        // reused and drop its result.
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            File imgFile = diskCache.getFile(url);
            bitmap = decodeSampledFile(imgFile);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                queuePhoto(url, imageView);
            }
        }
    }

    /**
     * The asset name is the MD5 hex of assetsUrl, opened at the assets root. imageViews is not
     * updated, so a network load still pending for this view can later replace this image.
     */
    public void displayAssetImage(String assetsUrl, ImageView imageView) {
        String key = Md5Util.md5Hex(assetsUrl.getBytes());
        Bitmap bitmap;
        try {
            bitmap = loadAssetBitmap(imageView.getContext(), key);
            imageView.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            imageView.setImageResource(errorResId);
        }
    }

    private void queuePhoto(String url, ImageView imageView) {
        PhotoToLoad photoToLoad = new PhotoToLoad(url, imageView);
        loadExecutor.submit(new PhotoLoader(photoToLoad));
    }

    // 异步任务，负责下载，解析图片
    class PhotoLoader implements Runnable {
        PhotoToLoad photoToLoad;

        PhotoLoader(PhotoToLoad photoToLoad) {
            this.photoToLoad = photoToLoad;
        }

        @Override
        public void run() {
            // Skips the download entirely if the view already wants another URL.
            if (isPhotoReused(photoToLoad)) return;
            Bitmap bmp = downloadBitmap(photoToLoad.url);
            // A null bitmap from a failed download is stored too. get then returns null, so a
            // later display call tries to load it again.
            memoryCache.put(photoToLoad.url, bmp);
            if (isPhotoReused(photoToLoad)) return;

            BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad);
            Activity a =(Activity) photoToLoad.imageView.getContext();
            a.runOnUiThread(bd); // 于UI线程显示Bitmap
        }

    }

    // 异步任务，负责预下载图片
    class PreloadTask implements Runnable {
        public String url;

        PreloadTask(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            downloadBitmap(url);
        }
    }

    /**
     * 在主UI线程显示图片
     */
    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        PhotoToLoad photoToLoad;

        public BitmapDisplayer(Bitmap bitmap, PhotoToLoad photoToLoad) {
            this.bitmap = bitmap;
            this.photoToLoad = photoToLoad;
        }

        @Override
        public void run() {
            // The view may have been reassigned between posting and running, so the check is
            // repeated on the UI thread.
            if (isPhotoReused(photoToLoad)) return;
            if (bitmap != null) {
                photoToLoad.imageView.setImageBitmap(bitmap);
            } else {
                photoToLoad.imageView.setImageResource(errorResId);
            }
        }
    }

    /**
     * With an existing disk file this returns a downsampled decode; otherwise it downloads the
     * whole body, decodes it at full size, writes it to the file as PNG and returns that full-size
     * bitmap, which is what reaches memoryCache. URLs starting with "R.drawable." are not fetched
     * and yield null.
     */
    private Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;

        // 首先判断硬盘缓存是否有，此处通过MD5加密来处理url，返回的是文件的File
        File file = diskCache.getFile(url);

        if (!file.exists()) {
            if (url == null || !url.startsWith("R.drawable.")) {
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    in = new URL(url).openStream();
                    byte[] buffer = readStream(in);
                    Bitmap downloaded = BitmapFactory.decodeByteArray(buffer , 0 , buffer.length);

                    // 缓存到磁盘
                    out = new FileOutputStream(file);
                    // decodeByteArray returns null for data that is not an image, so compress then
                    // throws and the catch deletes the file; PNG is lossless, so the quality value
                    // 100 has no effect.
                    downloaded.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    bitmap = downloaded;
                } catch (Exception e) {
                    e.printStackTrace();
                    // No empty or partial cache file is left, so the next load downloads again.
                    file.delete();
                } finally {
                    try {
                        if (in != null) in.close();
                        if (out != null) out.close();
                    } catch (IOException e) {
                    }
                }
            }
        } else{
            bitmap = decodeSampledFile(file);
        }

        return bitmap;
    }

    // decodes image and scales it to reduce memory consumption
    private Bitmap decodeSampledFile(File f) {
        try {
            //decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true; //Inspect file size without allocating memory for contents

            // A missing file throws FileNotFoundException, an IOException, so null is returned;
            // display relies on this to fall back to a download.
            FileInputStream boundsStream = new FileInputStream(f);
            BitmapFactory.decodeStream(boundsStream, null, o);
            boundsStream.close();
            int width = o.outWidth, height = o.outHeight;
            int REQUIRED_SIZE = 150;
            int scale = 1;
            while(true){
                // Halves both sides while both halves stay at least 150, so scale is a power of
                // two: 1200x800 goes to 600x400 (scale 2), then 300x200 (scale 4), then stops
                // since 100 < 150, decoding at 300x200. If the bounds decode fails, outWidth is
                // -1, so the loop stops at once with scale 1.
                if((width/2 < REQUIRED_SIZE) || (height/2 < REQUIRED_SIZE)) {
                    break;
                }
                width/=2;
                height/=2;
                scale *= 2;
            }

            // decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            FileInputStream stream = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, o2);
            stream.close();
            return bitmap;
        } catch (IOException e) {
        }
        return null;
    }

    private byte[] readStream(InputStream inStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 4];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }

    boolean isPhotoReused(PhotoToLoad photoToLoad) {
        String tag = imageViews.get(photoToLoad.imageView);
        // True when the view now wants a different URL or has no entry at all.
        return tag == null || !tag.equals(photoToLoad.url);
    }

    private Bitmap loadAssetBitmap(Context context, String key) throws IOException {
        AssetManager am = context.getAssets();
        BitmapFactory.Options options = new BitmapFactory.Options();
        InputStream in = am.open(key);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }

    // 待加载的图片任务
    private class PhotoToLoad {
        public String url;
        public ImageView imageView;

        public PhotoToLoad(String u, ImageView i) {
            url = u;
            imageView = i;
        }
    }
}
