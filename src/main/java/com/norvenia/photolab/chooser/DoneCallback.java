/*
 * Receives the result of the licence check started from DoneMenuListener. A true flag opens the
 * result screen; a false flag shows a LicenceException error in the fragment's activity.
 */
package com.norvenia.photolab.chooser;

import com.norvenia.photolab.exceptions.LicenceException;
import com.norvenia.photolab.utils.ErrorUtils;
import com.norvenia.photolab.utils.LicenseListener;

class DoneCallback implements LicenseListener {

    final DoneMenuListener listener;

    DoneCallback(DoneMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLicenseChecked(boolean adsEnabled) {
        if (adsEnabled) {
            listener.fragment.openResult();
        } else {
            ErrorUtils.showError(listener.fragment.getActivity(), CropNRotateFragment.TAG, new LicenceException());
        }
    }
}
