/*
 * Screen that hosts the crop-and-rotate fragment, and picks the multi-image variant when the
 * launching intent's "count" extra is above 1.
 */
package com.norvenia.photolab.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.norvenia.photolab.chooser.CropNRotateFragment;
import com.norvenia.photolab.chooser.MultiCropFragment;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.qtphotolabpro.R;

public class CropNRotateActivity extends UploaderSensitiveActivity {

    public static final String TAG = AppUtils.getTag(CropNRotateActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragment, so one is added
        // only on first creation. Both variants share one tag, so this check finds either.
        if (fm.findFragmentByTag(CropNRotateFragment.TAG) == null) {
            Bundle extras = getIntent().getExtras();
            Fragment fragment = extras.getInt("count") > 1 ? new MultiCropFragment() : new CropNRotateFragment();
            // The intent extras are passed unchanged to the fragment as its arguments.
            fragment.setArguments(extras);
            fm.beginTransaction().add(R.id.content_frame, fragment, CropNRotateFragment.TAG).commit();
        }
    }
}
