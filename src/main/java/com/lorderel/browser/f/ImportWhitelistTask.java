/*
 * Imports a whitelist file through DomainUtil.importWhitelist behind a non-cancelable progress
 * dialog, then on success refreshes the owning BrowserFragment and toasts the imported count. The
 * context comes from the fragment's activity at construction, so the fragment must be attached
 * when the task is created.
 */
package com.lorderel.browser.f;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.lorderel.browser.R;
import com.lorderel.browser.View.ToastUtils;
import com.lorderel.browser.c.BrowserFragment;
import com.lorderel.browser.common.DomainUtil;

import java.io.File;

public class ImportWhitelistTask extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    private BrowserFragment fragment;
    private ProgressDialog progressDialog;
    private File file;
    private int importedCount;

    public ImportWhitelistTask(BrowserFragment fragment, File file) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.progressDialog = null;
        this.file = file;
        this.importedCount = 0;
    }

    protected Boolean importWhitelist(Void... params) {
        importedCount = DomainUtil.importWhitelist(context, file);

        if (isCancelled()) {
            return false;
        } else {
            // Zero imported still counts as success and only a negative count is failure; a count
            // of 0 gives the success toast ending in 0.
            return (importedCount >= 0);
        }
    }

    protected void showImportResult(Boolean success) {
        progressDialog.hide();
        progressDialog.dismiss();
        if (success) {
            // refresh runs here on the UI thread, after the import has finished.
            fragment.refresh(true);
            ToastUtils.show(context, context.getString(R.string.toast_import_whitelist_successful) + importedCount);
        } else {
            ToastUtils.show(context, R.string.toast_import_whitelist_failed);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return importWhitelist(params);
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
        showImportResult(result);
    }
}
