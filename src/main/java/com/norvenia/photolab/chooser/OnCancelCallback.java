/*
 * Notified when a ProgressDialogFragment's dialog is cancelled.
 */
package com.norvenia.photolab.chooser;

public interface OnCancelCallback {

    public void onCancelled();

}
