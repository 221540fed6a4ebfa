/*
 * Receives a chosen social type as an ordinal, and a signal when choosing is done.
 */
package com.norvenia.photolab.chooser;

public interface SocialChoiceCallback {
    void onSocialChosen(int socialTypeOrdinal);

    void onDone();
}
