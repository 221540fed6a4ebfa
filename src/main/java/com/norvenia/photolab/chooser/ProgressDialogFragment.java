/*
 * Shows a progress dialog that cannot be cancelled by touch or by the back key, takes an optional
 * message from the Intent.EXTRA_TEXT argument, and forwards cancellation to an OnCancelCallback.
 */
package com.norvenia.photolab.chooser;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.norvenia.photolab.utils.AppUtils;

public class ProgressDialogFragment extends DialogFragment {

    public static final String TAG = AppUtils.getTag(ProgressDialogFragment.class);
    private OnCancelCallback cancelCallback;

    public ProgressDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ProgressDialog dlg = new ProgressDialog(getActivity());

        Bundle args = getArguments();
        if (args != null) {
            String msg = args.getString(Intent.EXTRA_TEXT);
            // A null or empty message leaves the dialog without text.
            if (msg != null && msg.length() > 0) {
                dlg.setMessage(msg);
            }
        }

        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.show();

        return dlg;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The callback is held only in this instance and not in saved state, so it must be set
        // again after the fragment is recreated.
        if (cancelCallback != null) {
            cancelCallback.onCancelled();
        }
    }

    /**
     * Passing null stops cancellation from being reported.
     */
    public void setCancelCallback(OnCancelCallback cb) {
        cancelCallback = cb;
    }

}
