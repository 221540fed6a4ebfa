/*
 * Receives the outcome of the text editor dialog: submitted text or cancellation.
 */
package com.norvenia.photolab.chooser;

public interface TextEditCallback {

    public void onTextSubmitted(String text);

    public void onCancelled();

}
