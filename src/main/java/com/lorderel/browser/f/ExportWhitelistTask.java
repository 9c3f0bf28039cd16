/*
 * Exports the whitelist through DomainUtil.exportWhitelist on a background thread while a
 * non-cancelable progress dialog blocks the screen; the returned string is held in result and
 * appended to the success toast, and null or empty means failure.
 */
package com.lorderel.browser.f;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.lorderel.browser.R;
import com.lorderel.browser.View.ToastUtils;
import com.lorderel.browser.common.DomainUtil;

public class ExportWhitelistTask extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    private ProgressDialog progressDialog;
    private String result;

    public ExportWhitelistTask(Context context) {
        this.context = context;
        this.progressDialog = null;
        this.result = null;
    }

    protected Boolean exportWhitelist(Void... params) {
        // Written here off the UI thread and read in showExportWhitelistResult, which AsyncTask
        // runs on the UI thread after this returns.
        result = DomainUtil.exportWhitelist(context);

        if (isCancelled()) {
            return false;
        } else {
            return (result != null) && !(result.isEmpty());
        }
    }

    protected void showExportWhitelistResult(Boolean success) {
        // progressDialog is created only in onPreExecute, which AsyncTask always runs before
        // onPostExecute.
        progressDialog.hide();
        progressDialog.dismiss();
        if (success) {
            ToastUtils.show(context, context.getString(R.string.toast_export_whitelist_successful) + result);
        } else {
            ToastUtils.show(context, R.string.toast_export_whitelist_failed);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return exportWhitelist(params);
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
        showExportWhitelistResult(result);
    }
}
