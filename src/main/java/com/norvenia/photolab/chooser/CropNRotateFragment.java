/*
 * Shows one crop slot at a time in a CropImageView and lets the user rotate it, choose an aspect
 * ratio and confirm. The crops array holds one CropNRotateModel per photo and is restored from
 * saved state or arguments in onCreate; activeIndex picks the slot shown in the view. That slot's
 * settings are copied back from the view before saving state or opening the result. Images arrive
 * through CropImageLoadTask, which loadCropImage starts from onViewCreated and onStart and onStop
 * cancels. The done toolbar item is shown only while an image is loaded and leads through
 * DoneMenuListener to openResult, which starts ResultActivity with all crops.
 */
package com.norvenia.photolab.chooser;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norvenia.photolab.activities.ResultActivity;
import com.norvenia.photolab.activities.ToolbarActivity;
import com.norvenia.photolab.activities.UploaderSensitiveActivity;
import com.norvenia.photolab.controls.imagecrop.CropImageView;
import com.norvenia.photolab.events.Event;
import com.norvenia.photolab.models.CropNRotateModel;
import com.norvenia.photolab.models.TemplateModel;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.ArrayUtils;
import com.norvenia.photolab.utils.AsyncTask;
import com.norvenia.photolab.utils.LicenseGate;
import com.norvenia.qtphotolabpro.R;

public class CropNRotateFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    public static final String TAG = AppUtils.getTag(CropNRotateFragment.class);

    protected CropImageView cropView;

    /**
     * Per-photo crop and rotate settings; the view holds the live state of crops[activeIndex]
     * until it is copied back.
     */
    protected CropNRotateModel[] crops;
    /**
     * Never assigned in this class, so it stays 0 unless a subclass changes it, as
     * MultiCropFragment does.
     */
    protected int activeIndex;

    protected TemplateModel template;

    /**
     * Id of the aspect radio button to check, restored from saved state or set by
     * CropImageLoadTask when it picks the closest ratio.
     */
    int selectedAspectId;
    RadioGroup aspectRadioGroup;
    /**
     * True only while initCropPanel re-checks a restored button for a slot that already has a crop
     * rectangle, so that check does not replace the rectangle with a new highlight.
     */
    private boolean suppressHighlight;

    LicenseGate adLoader;

    private CropImageLoadTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        args.setClassLoader(TemplateModel.class.getClassLoader());
        // Arguments must hold the template and the crops array; a missing crops array throws.
        template = args.getParcelable("template");

        if (savedInstanceState != null) {
            selectedAspectId = savedInstanceState.getInt("aspect_selection");
            Parcelable[] crops = savedInstanceState.getParcelableArray(CropNRotateModel.EXTRA);
            if (crops == null) {
                throw new IllegalStateException("savedInstanceState field '" + CropNRotateModel.EXTRA + "' = null!");
            }
            this.crops = ArrayUtils.copyOf(crops, crops.length, CropNRotateModel[].class);
        } else {
            Parcelable[] crops = args.getParcelableArray(CropNRotateModel.EXTRA);
            if (crops == null) {
                throw new IllegalArgumentException("argument '" + CropNRotateModel.EXTRA + "' = null!");
            }
            this.crops = ArrayUtils.copyOf(crops, crops.length, CropNRotateModel[].class);
            // Multi-photo templates give slot i the i-th ratio and slots past the end the last
            // one; e.g. three crops with ratios {1.0, 0.75} get 1.0, 0.75, 0.75. Single-photo
            // slots get 0, and CropImageLoadTask picks their ratio from the image.
            if (template.maxPhotos > 1) {
                for (int i = 0; i < this.crops.length; i++) {
                    CropNRotateModel crop = this.crops[i];
                    crop.cropNRotateBase.scale = i < template.aspectRatios.length ? template.aspectRatios[i] : template.aspectRatios[template.aspectRatios.length - 1];
                }
            } else {
                for (CropNRotateModel crop : this.crops) {
                    crop.cropNRotateBase.scale = 0;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.crop_n_rotate, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cropView = (CropImageView) view.findViewById(android.R.id.primary);
        // initCropPanel runs here for the layout's own panel and again for the toolbar panel in
        // setupToolbar.
        initCropPanel(view.findViewById(R.id.crop_n_rotate_root));

        setupToolbar();

        boolean animate = false;
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            if (args != null) {
                String source = args.getString("image_source");
                // Only a fresh start from a source other than camera or gallery animates the first
                // load; a missing source does not.
                animate = source != null && !"camera".equals(source) && !"gallery".equals(source);
            }
        }

        loadCropImage(animate);
    }

    private void initCropPanel(final View panel) {
        if (panel == null) {
            return;
        }

        panel.findViewById(R.id.rotateRight).setOnClickListener(new RotateClickListener(this));

        // All three buttons are hidden first, and setupAspectButtons shows only those that get a
        // ratio.
        panel.findViewById(R.id.asp1).setVisibility(View.GONE);
        panel.findViewById(R.id.asp2).setVisibility(View.GONE);
        panel.findViewById(R.id.asp3).setVisibility(View.GONE);

        setupAspectButtons(panel);

        if (crops != null && crops[activeIndex] != null && crops[activeIndex].cropNRotateBase != null) {
            suppressHighlight = crops[activeIndex].cropNRotateBase.hasCropRect();
        }

        if (selectedAspectId != 0) {
            RadioButton old = (RadioButton) panel.findViewById(selectedAspectId);
            if (old != null) {
                old.setChecked(true);
            }
        }
        suppressHighlight = false;

        // Set on each call, so the panel initialized last decides which group CropImageLoadTask
        // and onSaveInstanceState use, or null if that panel has no group.
        aspectRadioGroup = (RadioGroup) panel.findViewById(R.id.asp_radio_group);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Without a loaded image the slot keeps its stored settings instead of taking the empty
        // view's.
        if (cropView.hasImage()) {
            crops[activeIndex].cropNRotateBase = cropView.getCropNRotate();
        }

        outState.putParcelableArray(CropNRotateModel.EXTRA, crops);
        if (aspectRadioGroup != null) {
            // getCheckedRadioButtonId returns -1 when no button is checked.
            outState.putInt("aspect_selection", aspectRadioGroup.getCheckedRadioButtonId());
        }

        super.onSaveInstanceState(outState);
    }

    protected void setupAspectButtons(View panel) {
        // Multi-photo templates get no aspect buttons; a single ratio also shows none, two show
        // asp1 and asp2, and three or more add asp3.
        if (this.template.maxPhotos > 1) {
            return;
        }

        int scaleCount = template.aspectRatios.length;
        if (scaleCount > 1) {
            setupAspectButton(panel, R.id.asp1, this.template.aspectRatios[0]);
            setupAspectButton(panel, R.id.asp2, this.template.aspectRatios[1]);
        }
        if (scaleCount > 2) {
            setupAspectButton(panel, R.id.asp3, this.template.aspectRatios[2]);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts the load after onStop cancelled it; loadCropImage ignores the call when an
        // image is shown or a task for the active slot is already held.
        loadCropImage(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelLoader();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adLoader != null) {
            adLoader.destroy();
            adLoader = null;
        }
    }

    protected void setupAspectButton(View panel, int buttonId, final float scale) {
        CompoundButton button = (CompoundButton) panel.findViewById(buttonId);
        // The ratio is stored as a Float tag, which onCheckedChanged reads back.
        button.setTag(scale);
        int resId;
        // Ratios above 1.1 get the horizontal icon, ratios below 0.9 the vertical one, and 0.9 to
        // 1.1 the square one; e.g. 1.5, 0.75 and 1.0 in that order.
        if (scale > 1.1f) {
            resId = R.drawable.push_button_crop_hor;
        } else if (scale < 0.9f) {
            resId = R.drawable.push_button_crop_vert;
        } else {
            resId = R.drawable.push_button_crop_square;
        }

        button.setButtonDrawable(resId);

        button.setOnCheckedChangeListener(this);
        button.setVisibility(View.VISIBLE);
    }

    protected double getSessionId() {
        FragmentActivity activity = getActivity();
        if (activity instanceof UploaderSensitiveActivity) {
            return ((UploaderSensitiveActivity) activity).getSessionId();
        }
        // Without an UploaderSensitiveActivity host, a fresh value from Event.nextRandom is used.
        return Event.nextRandom();
    }

    protected void prepareUploader() {
        FragmentActivity activity = getActivity();
        if (activity instanceof UploaderSensitiveActivity) {
            ((UploaderSensitiveActivity) activity).renewSessionId();
        }
    }

    public void setupToolbar() {
        ToolbarActivity activity = (ToolbarActivity) getActivity();
        if (activity == null) {
            return;
        }
        activity.inflateToolbarMenu(R.menu.crop_n_rotate);
        Menu menu = activity.getToolbarMenu();
        if(menu != null) {
            MenuItem cropPanelitem = menu.findItem(R.id.crop_panel);
            if(cropPanelitem != null) {
                // The crop panel layout becomes the action view of the crop_panel item and is
                // wired like the layout's own panel.
                MenuItemCompat.setActionView(cropPanelitem, R.layout.crop_n_rotate_panel);
                initCropPanel(MenuItemCompat.getActionView(cropPanelitem));
            }
        }
        updateDoneMenu();

        activity.setToolbarMenuListener(new DoneMenuListener(this));
    }

    public void updateDoneMenu() {
        ToolbarActivity activity = (ToolbarActivity) getActivity();
        if(activity == null){
            return;
        }

        Menu menu = activity.getToolbarMenu();
        if(menu == null) {
            return;
        }

        MenuItem menuItem = menu.findItem(R.id.done);
        if(menuItem != null) {
            // The done item is shown only while the crop view holds an image.
            menuItem.setVisible(cropView != null && cropView.hasImage());
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    final void openResult() {
        if (AppUtils.isFinishingOrDestroyed(getActivity()) || !isResumed()) {
            return;
        }

        // The arguments are copied so the fragment's own bundle stays unchanged while crops and
        // the session id are added.
        Bundle args = new Bundle(getArguments());
        // The live view state is written into the active slot first, so the result receives the
        // current crop and rotation.
        crops[activeIndex].cropNRotateBase = cropView.getCropNRotate();
        args.putParcelableArray(CropNRotateModel.EXTRA, crops);
        args.putDouble("session_id", getSessionId());

        Intent intent = new Intent(getActivity(), ResultActivity.class);
        intent.putExtras(args);

        // Runs after getSessionId has been read, so the intent holds the id from before any
        // renewal.
        prepareUploader();

        startActivity(intent);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecked events and checks made while suppressHighlight is set are ignored.
        if (!isChecked || suppressHighlight) {
            return;
        }

        Object scale = buttonView.getTag();
        if (scale instanceof Float) {
            if (cropView != null && cropView.hasImage()) {
                // Highlights with the button's ratio, animated, but only once an image is loaded.
                cropView.setHighlightView((float) scale, true, true);
            }
        }
    }

    protected void loadCropImage(boolean animate) {
        // Nothing loads when there are no crops, no view, or when the view already shows an image.
        if (crops == null || crops.length <= 0 || cropView == null || cropView.hasImage()) {
            return;
        }

        // Locking on the class object makes the check and replacement of loadTask a single step
        // across all instances.
        synchronized (CropNRotateFragment.class) {
            if (loadTask != null) {
                // A task already loading the active slot is kept; a task for another slot is
                // cancelled and replaced.
                if (loadTask.getIndex() == activeIndex) {
                    return;
                }

                cancelLoader();
            }

            int dims = AppUtils.getMaxImageSize(getActivity());
            loadTask = new CropImageLoadTask(this, activeIndex, dims, animate);
            loadTask.execute();
        }
    }

    private void cancelLoader() {
        synchronized (CropNRotateFragment.class) {
            if (loadTask == null) {
                return;
            }

            // A task that finished after being cancelled only needs to be forgotten.
            if (loadTask.getStatus() == AsyncTask.Status.FINISHED && loadTask.isCancelled()) {
                loadTask = null;
                return;
            }

            // Once the task is cancelled, its isCancelled checks make doInBackground return null
            // and make onPostExecute recycle any bitmap it produced.
            loadTask.cancel(false);
            loadTask = null;
        }
    }
}
