/*
 * Handles WebView download requests. If AppState's context is an Activity, a dialog that cannot be
 * dismissed by back shows the file name guessed from the URL, Content-Disposition and MIME type.
 * The download starts through DomainUtil only when the positive button is pressed. Otherwise the
 * download starts at once with the context passed at construction, with no dialog.
 */
package com.lorderel.browser.webclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.lorderel.browser.R;
import com.lorderel.browser.common.AppState;
import com.lorderel.browser.common.DomainUtil;

public class DownloadHandler implements DownloadListener {

    private Context context;

    public DownloadHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(final String url, String userAgent, final String contentDisposition, final String mimetype, long contentLength) {
        final Context activity = AppState.getAppContext();
        // An AlertDialog needs an Activity context, so anything else goes straight to the
        // download.
        if(activity != null && activity instanceof Activity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setTitle(R.string.dialog_title_download);
            builder.setMessage(URLUtil.guessFileName(url,contentDisposition,mimetype));
            builder.setPositiveButton(R.string.dialog_button_positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DomainUtil.startDownload(activity, url, contentDisposition, mimetype);
                }
            });
            // A null listener means the negative button only closes the dialog, and nothing is
            // downloaded.
            builder.setNegativeButton(R.string.dialog_button_negative,null);
            builder.create().show();
        } else {
            DomainUtil.startDownload(context, url, contentDisposition, mimetype);
        }
    }

}
