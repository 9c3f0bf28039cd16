/*
 * Preference screen built from the preferences XML. Two items start the whitelist export and
 * import tasks instead of default handling, and refresh re-reads the whitelist size from the
 * database into the summary of the export item.
 */
package com.lorderel.browser.c;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.lorderel.browser.R;
import com.lorderel.browser.common.DomainUtil;
import com.lorderel.browser.database.DatabaseHelper;
import com.lorderel.browser.f.ExportWhitelistTask;
import com.lorderel.browser.f.ImportWhitelistTask;

/**
 * The settings screen; whitelist export and import run as tasks on the one whitelist file.
 */
public class BrowserFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // Fills the export summary at once, so the count is visible on first display.
        refresh(false);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();
        if (getString(R.string.sp_whitelist_export).equals(key)) {
            new ExportWhitelistTask(getActivity()).execute();
            // Returning true marks the click handled, so default preference handling is skipped.
            return true;
        }
        if (getString(R.string.sp_whitelist_import).equals(key)) {
            new ImportWhitelistTask(this, DomainUtil.getWhitelistFile()).execute();
            return true;
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Shows the whitelist's domain count in the export item's summary.
     */
    public void refresh(boolean changed) {
        DatabaseHelper db = new DatabaseHelper(getActivity());
        db.open(true);
        // The database is opened only long enough to count the domains.
        int count = db.getDomains().size();
        db.close();
        findPreference(getString(R.string.sp_whitelist_export))
                .setSummary(getString(R.string.setting_summary_export_whitelist, count));
    }
}
