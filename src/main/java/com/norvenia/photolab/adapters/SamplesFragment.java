/*
 * Inflates the samples tab and lets the parent PhotoChooserFragment wire the click handling on its
 * view.
 */
package com.norvenia.photolab.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvenia.photolab.chooser.PhotoChooserFragment;
import com.norvenia.qtphotolabpro.R;

public class SamplesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.photo_chooser_tablet_tab_samples, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent must be a non-null PhotoChooserFragment, or this line throws.
        final PhotoChooserFragment parent = (PhotoChooserFragment) getParentFragment();
        parent.setupSampleClicks(view);
    }

    @Override
    public void onDestroyView() {
        // Adds nothing beyond the default teardown.
        super.onDestroyView();
    }
}
