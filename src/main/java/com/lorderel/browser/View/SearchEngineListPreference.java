/*
 * A list preference for choosing a search engine, with an extra dialog for entering a custom
 * domain. onPrepareDialogBuilder adds a neutral button to the standard list dialog, and that
 * button opens an edit dialog filled with the saved custom value. Confirming a valid domain with
 * the Done action writes both the engine choice and the domain to the default shared preferences,
 * then hides the keyboard and closes the dialog.
 */
package com.lorderel.browser.View;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorderel.browser.R;
import com.lorderel.browser.common.DomainUtil;

public class SearchEngineListPreference extends ListPreference {

    public SearchEngineListPreference(Context context) {
        super(context);
    }

    public SearchEngineListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchEngineListPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SearchEngineListPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // The neutral button closes the list dialog as usual and then opens the custom-domain
        // dialog in its place.
        builder.setNeutralButton(R.string.dialog_button_custom, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showCustomEngineDialog();
            }
        });
    }

    private void showCustomEngineDialog() {
        final SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(getContext());
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        LayoutInflater inflater=LayoutInflater.from(getContext());
        FrameLayout frameLayout= (FrameLayout) inflater.inflate(R.layout.dialog_edit,null,false);
        builder.setView(frameLayout);
        final AlertDialog dialog= builder.create();
        // The field is looked up after show, but frameLayout was already inflated, so the lookup
        // does not depend on the dialog being visible.
        dialog.show();
        final EditText editText= (EditText) frameLayout.findViewById(R.id.dialog_edit);
        editText.setHint(R.string.dialog_se_hint);
        String value= sp.getString(getContext().getString(R.string.sp_search_engine_custom),"");
        editText.setText(value);
        // Placing the cursor at value.length puts it after the saved text. For a saved
        // "example.com" the cursor lands at 11.
        editText.setSelection(value.length());
        showKeyboard(editText);
        // A dialog cancelled by a tap outside detaches the field too; the forced keyboard is hidden
        // then, while the field still has its window token.
        editText.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                InputMethodManager imm=(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(),0);
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled= false;
                // Only the empty and invalid-domain paths return true. They consume the Done
                // action and keep the dialog open for correction, while a valid save and any other
                // action return false.
                if(actionId== EditorInfo.IME_ACTION_DONE) {
                    String url=editText.getText().toString().trim();
                    if(url.isEmpty()) {
                        handled=true;
                        ToastUtils.show(getContext(), R.string.toast_input_empty);
                    } else if(!DomainUtil.isValidDomain(url)) {
                        handled=true;
                        ToastUtils.show(getContext(), R.string.toast_invalid_domain);
                    } else {
                        // Each commit writes synchronously and in order, so the engine choice is
                        // saved before the custom domain.
                        sp.edit().putString(getContext().getString(R.string.sp_search_engine),"5").commit();
                        sp.edit().putString(getContext().getString(R.string.sp_search_engine_custom),url).commit();
                        // The keyboard is hidden before dismiss, while the field still has the
                        // window token the hide call needs.
                        hideKeyboard(editText);
                        dialog.hide();
                        dialog.dismiss();
                    }
                }
                return handled;
            }
        });
    }

    private void hideKeyboard(View view) {
        // Clearing focus first stops the field from reopening the keyboard once it is hidden.
        view.clearFocus();
        InputMethodManager imm=(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
    }

    private void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm= (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is explicitly hidden, which is why the save
        // path and the detach listener each hide it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
    }
}
