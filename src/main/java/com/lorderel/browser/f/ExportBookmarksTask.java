/*
 * Exports bookmarks to a given path behind a progress dialog: onPreExecute shows a non-cancelable
 * dialog on the UI thread, doInBackground calls DomainUtil.exportBookmarks, and onPostExecute
 * closes the dialog and toasts the outcome. The returned string is kept in result so the UI thread
 * can append it to the success message.
 */
package com.lorderel.browser.f;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.lorderel.browser.R;
import com.lorderel.browser.View.ToastUtils;
import com.lorderel.browser.common.DomainUtil;

public class ExportBookmarksTask extends AsyncTask<String, Void, Boolean> {
    private Context context;
    private ProgressDialog progressDialog;
    private String result;

    public ExportBookmarksTask(Context context) {
        this.context = context;
        this.progressDialog = null;
        this.result = null;
    }

    protected Boolean exportBookmarks(String... args) {
        // execute must be given the path as its first argument; with no arguments this index
        // throws.
        String path = args[0];
        result = DomainUtil.exportBookmarks(context, path);

        if (isCancelled()) {
            return false;
        } else {
            // A null or empty string from the export counts as failure.
            return (result != null) && !(result.isEmpty());
        }
    }

    protected void showExportResult(Boolean success) {
        progressDialog.hide();
        progressDialog.dismiss();
        if (success) {
            ToastUtils.show(context, context.getString(R.string.toast_export_bookmarks_successful) + result);
        } else {
            ToastUtils.show(context, R.string.toast_export_bookmarks_failed);
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return exportBookmarks(params);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getString(R.string.toast_wait_a_minute));
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showExportResult(result);
    }
}
