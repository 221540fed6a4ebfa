/*
 * Dismisses the social chooser dialog and reports the chosen entry to its listener, if one is set.
 */
package com.norvenia.photolab.chooser;

import android.content.DialogInterface;

class ChoiceClickListener implements DialogInterface.OnClickListener {

    final SocialChooserDialog owner;

    ChoiceClickListener(SocialChooserDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        if (owner.listener != null) {
            // The dialog's item index picks a SOCIAL_TYPES entry, and the listener receives that
            // entry's enum ordinal, not the index itself.
            owner.listener.onSocialChosen(SocialChooserDialog.SOCIAL_TYPES[which].ordinal());
        }
    }

}
