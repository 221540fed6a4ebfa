/*
 * Dialog with one single-line text field that reports to a TextEditCallback. OK submits the text,
 * while the cancel button, back or an outside touch all report cancellation. Arguments may give a
 * maximum length under "text_length" and initial text under Intent.EXTRA_TEXT.
 */
package com.norvenia.photolab.chooser;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.view.WindowManager;
import android.widget.EditText;

import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.qtphotolabpro.R;

public class TextEditDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    public static final String TAG = AppUtils.getTag(TextEditDialogFragment.class);

    /**
     * Not saved with the fragment; after recreation it stays null until setCallback is called
     * again, and until then results are not reported.
     */
    private TextEditCallback callback;
    private EditText editText;

    public void setCallback(TextEditCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        editText = new EditText(getActivity());
        // An id lets the field save and restore its text across recreation, which is why the
        // initial text below is applied only when there is no saved state.
        editText.setId(android.R.id.edit);
        editText.setSingleLine(true);

        Bundle args = getArguments();
        if (args != null) {
            int length = args.getInt("text_length", 0);
            // A missing key or a length of 0 leaves the input unlimited.
            if (length > 0) {
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
            }
            String text = args.getString(Intent.EXTRA_TEXT);
            if (savedInstanceState == null && text != null) {
                editText.setText(text);
                // Places the cursor after the prefilled text.
                editText.setSelection(editText.length());
            }
        }

        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.text_editor)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this)
                .create();
        // Shows the soft keyboard together with the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback == null) {
            return;
        }
        if (which == DialogInterface.BUTTON_POSITIVE) {
            callback.onTextSubmitted(editText.getText().toString());
        } else {
            callback.onCancelled();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (callback != null) {
            callback.onCancelled();
        }
    }
}
