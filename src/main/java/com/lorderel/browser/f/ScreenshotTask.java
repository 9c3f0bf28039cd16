/*
 * Captures a View into a window-sized bitmap and saves it through DomainUtil.saveScreenshot behind
 * a non-cancelable progress dialog. The bitmap and canvas are prepared on the background thread,
 * the drawing itself is posted to the main looper and awaited, and the saved path, or null on any
 * failure, is shown in a toast.
 */
package com.lorderel.browser.f;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lorderel.browser.R;
import com.lorderel.browser.View.ToastUtils;
import com.lorderel.browser.common.DomainUtil;
import com.lorderel.browser.common.ScreenUtils;

import java.util.concurrent.FutureTask;

public class ScreenshotTask extends AsyncTask<Void, Void, String> {
    private Context context;
    private ProgressDialog progressDialog;
    private int width;
    private int height;
    private View view;
    private String path;

    public ScreenshotTask(Context context, View view, String path) {
        this.context = context;
        this.view = view;
        this.path = path;
        // The window size is read once here, on the thread that creates the task.
        this.width = ScreenUtils.getWindowWidth(context);
        this.height = ScreenUtils.getWindowHeight(context);
    }

    protected String captureScreen(Void... params) {
        String screenshotPath = null;
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            final Canvas canvas = new Canvas(bitmap);
            canvas.translate(-view.getScrollX(), -view.getScrollY());
            // The scroll offset is undone so the visible part lands at the origin, and the view is
            // stretched to the window: a 540x960 view on a 1080x1920 window is drawn at scale 2 on
            // both axes.
            canvas.scale((float) width / (float) view.getWidth(), (float) height / (float) view.getHeight());
            // Views draw on the UI thread only; this worker thread waits for the drawing there.
            FutureTask<Void> draw = new FutureTask<>(new Runnable() {
                @Override
                public void run() {
                    view.draw(canvas);
                }
            }, null);
            new Handler(Looper.getMainLooper()).post(draw);
            // Blocks until the UI thread has drawn; an exception in draw comes back as
            // ExecutionException and yields null. Called on the UI thread itself this would wait
            // forever, since the posted task could never run.
            draw.get();
            screenshotPath = DomainUtil.saveScreenshot(context, bitmap, path);
        } catch (Exception ex) {
            screenshotPath = null;
        }

        return screenshotPath;
    }

    protected void showScreenshotResult(String screenshotPath) {
        progressDialog.hide();
        progressDialog.dismiss();
        if (screenshotPath != null) {
            ToastUtils.show(context, context.getString(R.string.toast_screenshot_successful) + screenshotPath);
        } else {
            ToastUtils.show(context, R.string.toast_screenshot_failed);
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        return captureScreen(params);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getString(R.string.toast_wait_a_minute));
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(String result) {
        showScreenshotResult(result);
    }
}
