/*
 * Turns a social choice into a SocialMainActivity launch for a result, passing the chosen type,
 * the fragment's free slot count and its title. onDone re-enables clicks on the fragment, and it
 * also serves as the fallback when no activity is attached.
 */
package com.norvenia.photolab.chooser;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.norvenia.photolab.social.SocialMainActivity;
import com.norvenia.photolab.utils.AppUtils;

class SocialSelectionListener implements SocialChoiceCallback {
    final PhotoChooserFragment fragment;

    SocialSelectionListener(PhotoChooserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSocialChosen(int socialTypeOrdinal) {
        FragmentActivity activity = fragment.getActivity();
        // A detached fragment cannot start anything, so the only step is to restore clicking.
        if (activity == null) {
            onDone();
            return;
        }

        Intent intent = new Intent(activity, SocialMainActivity.class);
        intent.putExtra(SocialMainActivity.SOCIAL_TYPE, socialTypeOrdinal);
        intent.putExtra("extra_max_count", fragment.getFreeSlotCount());
        intent.putExtra(Intent.EXTRA_TITLE, fragment.title);
        // Crop arguments are added only when that feature is available and the fragment is not a
        // MultiPhotoChooserFragment.
        if(AppUtils.isCropNRotateAvailable() && !(fragment instanceof MultiPhotoChooserFragment)) {
            intent.putExtra(SocialMainActivity.EXTRA_CROP_N_ROTATE_EXTRA, fragment.buildCropArguments());
        }
        fragment.startActivityForResult(intent, 1002);
    }

    @Override
    public void onDone() {
        fragment.setClickEnabled(true);
    }
}
