/*
 * A plain two-button prompt whose views come from dialog_prompt and are found once in the
 * constructor. The setters only change text and listeners, so they can be called before or after
 * the dialog is shown.
 */
package com.lorderel.browser.View;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorderel.browser.R;

/**
 * Dialog with a message and two buttons whose clicks go to the given listeners; the listeners
 * dismiss it themselves.
 */
public class PromptDialog extends Dialog {
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;

    public PromptDialog(Context context) {
        super(context);
        // The content is set before the lookups, which would otherwise find no views.
        setContentView(R.layout.dialog_prompt);
        messageView = (TextView) findViewById(R.id.prompt_message);
        positiveButton = (Button) findViewById(R.id.prompt_positive);
        negativeButton = (Button) findViewById(R.id.prompt_negative);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
    }
}
