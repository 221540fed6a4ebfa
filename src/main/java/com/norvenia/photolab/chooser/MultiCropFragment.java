/*
 * Extends the crop screen to several photos by adding a RecyclerView of crop slots next to the
 * crop view. Tapping an item goes through ImageSelectListener, which changes activeIndex and
 * reloads the crop view. The active index survives recreation through the saved-state bundle.
 * Aspect buttons are never shown; when the template allows several photos, the superclass's
 * onCreate takes each slot's ratio from the template.
 */
package com.norvenia.photolab.chooser;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvenia.photolab.controls.recycler.SpacingItemDecoration;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.qtphotolabpro.R;

public class MultiCropFragment extends CropNRotateFragment {

    public static final String TAG = AppUtils.getTag(MultiCropFragment.class);

    CropMultiAdapter imageAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate and before onViewCreated, where the panel setup and the first
        // load read it.
        this.activeIndex = savedInstanceState == null ? 0 : savedInstanceState.getInt("active_index");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.crop_n_rotate_multi, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Activity activity = getActivity();
        Resources res = activity.getResources();

        RecyclerView rv = (RecyclerView) view.findViewById(R.id.imageStack);
        // A boolean resource picks horizontal or vertical scrolling, and the spacing decoration is
        // built to match that orientation.
        boolean horizontal = res.getBoolean(R.bool.chosen_list_orientation_horizontal);
        rv.setLayoutManager(new LinearLayoutManager(activity,
                horizontal ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL, false));

        int padding = res.getDimensionPixelSize(R.dimen.selected_preview_container_edge_padding);
        int divider = res.getDimensionPixelSize(R.dimen.selected_preview_divider);
        SpacingItemDecoration itemDecoration = horizontal ?
                new SpacingItemDecoration(divider, padding, 0, padding, 0) :
                new SpacingItemDecoration(divider, 0, padding, 0, padding);
        rv.addItemDecoration(itemDecoration);

        // The adapter receives the fragment's own crops array and starts with the restored active
        // position selected.
        imageAdapter = new CropMultiAdapter(activity, crops);
        imageAdapter.setItemListener(new ImageSelectListener(this));
        imageAdapter.setSelectedPosition(activeIndex);
        rv.setAdapter(imageAdapter);
    }

    /**
     * Left empty so no aspect button is ever made visible.
     */
    @Override
    protected void setupAspectButtons(View panel) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        imageAdapter = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored before the superclass saves the crops; onCreate reads it back.
        outState.putInt("active_index", activeIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The adapter is null after onDestroy, hence the check.
        if(imageAdapter != null) {
            imageAdapter.clearCache();
        }
    }
}
