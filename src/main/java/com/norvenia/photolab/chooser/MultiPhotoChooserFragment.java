/*
 * Lets the user build an ordered stack of up to maxCount photos, taken from the recent list or
 * from a multi-pick gallery request, and then hands the whole stack to the crop screen.
 * selectedModels and stackAdapter hold the same photos in the same order, and indices from the
 * stack adapter are used directly on selectedModels, so addModels, removeSelected and
 * StackRemoveListener change them together. Only one list holds a selection at a time, because
 * starting a selection in one list clears the other. After selection and FAB changes, updateMenu
 * chooses between the toolbar done item and the next FAB.
 */
package com.norvenia.photolab.chooser;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.norvenia.photolab.activities.CropNRotateActivity;
import com.norvenia.photolab.activities.PhotoChooserActivity;
import com.norvenia.photolab.activities.ToolbarActivity;
import com.norvenia.photolab.adapters.RecentAdapter;
import com.norvenia.photolab.controls.coordinatorlayout.PhotoChooserFabBehaviorBase;
import com.norvenia.photolab.controls.recycler.SmoothScrollerManager;
import com.norvenia.photolab.database.TemplateDao;
import com.norvenia.photolab.exceptions.GalleryAppNotFoundException;
import com.norvenia.photolab.models.CropNRotateModel;
import com.norvenia.photolab.models.ImageUriPair;
import com.norvenia.photolab.models.TemplateModel;
import com.norvenia.photolab.services.CacheAndUpload;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.BitmapCache;
import com.norvenia.photolab.utils.ErrorUtils;
import com.norvenia.photolab.utils.PermissionUtils;
import com.norvenia.photolab.utils.analytics.AnalyticsEvent;
import com.norvenia.qtphotolabpro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class MultiPhotoChooserFragment extends PhotoChooserFragment {

    public static final String TAG = AppUtils.getTag(MultiPhotoChooserFragment.class);

    /**
     * Photos in stack order. StackRemoveListener edits this list, so it is package-visible, and it
     * is saved and restored through the instance state bundle.
     */
    ArrayList<CropNRotateModel> selectedModels;
    private MultiChoiceAdapter stackAdapter;
    RecyclerView imageStackView;
    private PhotoChooserFabBehaviorBase fabBehavior;

    /**
     * Stack capacity read from the "max" argument; it is also the adapter's selection limit and
     * the base for getFreeSlotCount.
     */
    private int maxCount;
    /**
     * Time of the last limit toast, used by showMaxPhotosToast to throttle repeats.
     */
    private long lastToastTime = 0L;

    /**
     * Next FAB owned by the host activity; it may be null, so every use is guarded.
     */
    FloatingActionButton nextFab;
    View previewContainer;

    /**
     * The menu is managed by updateMenu instead, which selection and FAB changes drive.
     */
    @Override
    protected void setupMenu() {
    }

    /**
     * Entry point for the listener classes and overrides; it reads the current recent adapter
     * again on each call.
     */
    final void updateMenuState() {
        updateMenu(getAdapter());
    }

    /**
     * Decides whether the done item should appear and brings the toolbar menu in line with that
     * decision; the host must be a PhotoChooserActivity, or the cast below fails.
     */
    private void updateMenu(RecentAdapter recentAdapter) {
        // "Done" is offered only when nothing is selected and the stack is not empty
        boolean showDone = !((recentAdapter != null && recentAdapter.getSelectedPositions().size() > 0)
                || stackAdapter == null || stackAdapter.getSelectedIndices().size() > 0
                || stackAdapter.getSelectedCount() <= 0);
        // A visible next FAB already starts cropping, just as done does, so done is suppressed;
        // when done is not allowed at all, the next FAB is hidden as well.
        if(showDone) {
            showDone = !isNextFabShown();
        } else {
            hideNextFab();
        }

        PhotoChooserActivity activity = (PhotoChooserActivity) getActivity();
        Menu menu = activity.getToolbarMenu();
        // Short menu: the multi menu is inflated only when done is missing, and the menu is
        // cleared whenever done is not wanted.
        if(!AppUtils.useFullChooserMenu()) {
            if (showDone && (menu == null || menu.findItem(R.id.done) == null)) {
                activity.inflateToolbarMenu(R.menu.photochooser_multi);
            } else if (!showDone && menu != null) {
                activity.clearToolbarMenu();
            }
        } else if((menu == null) || (menu.findItem(R.id.favorite) == null)
                || showDone == (menu.findItem(R.id.done) == null)) {
            activity.inflateToolbarMenu(showDone ? R.menu.photochooser_multi : R.menu.photochooser);
        }
    }

    /**
     * The listener is set only under PhotoChooserActivity; ToolbarDoneListener sends the done item
     * to startCropping.
     */
    private void setupToolbarListener() {
        FragmentActivity activity = getActivity();
        if(activity instanceof PhotoChooserActivity) {
            ((PhotoChooserActivity) activity).setToolbarMenuListener(new ToolbarDoneListener(this));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Arguments are required. A missing "max" reads as 0, which leaves no free slots.
        maxCount = args.getInt("max");

        // A fresh start gets an empty list sized for maxCount; on recreation, the list saved by
        // onSaveInstanceState is restored.
        if (savedInstanceState == null) {
            selectedModels = new ArrayList<>(maxCount);
        } else {
            selectedModels = savedInstanceState.getParcelableArrayList(CropNRotateModel.EXTRA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.photo_chooser_multi, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = getContext();

        // The saved state lets the adapter restore its own state, and its callbacks route stack
        // selection and removal back to this fragment.
        stackAdapter = new MultiChoiceAdapter(context, savedInstanceState,
                new SelectionListener(this), new StackRemoveListener(this));

        stackAdapter.setSelectionLimit(maxCount);
        // Seeds the stack with the restored models, so both containers start in step.
        stackAdapter.addModels(selectedModels);

        imageStackView = (RecyclerView) view.findViewById(R.id.imageStack);
        imageStackView.setAdapter(stackAdapter);
        imageStackView.setItemAnimator(new DefaultItemAnimator());

        final Resources resources = context.getResources();
        // The stack is vertical only on tablet layouts that do not force a horizontal chosen list.
        final boolean isTablet = resources.getBoolean(R.bool.tablet_layouts) && !resources.getBoolean(R.bool.chosen_list_orientation_horizontal);
        imageStackView.setLayoutManager(new SmoothScrollerManager(view.getContext(),
                isTablet ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL, false));

        // On tablets, the stack is resized after each layout to follow the preview container. The
        // offset is the large preview side plus twice the vertical padding, for example 300 + 2 ×
        // 16 = 332 px.
        if(isTablet) {
            imageStackView.setNestedScrollingEnabled(true);
            previewContainer = ((PhotoChooserActivity) getActivity()).getPreviewContainer();
            ViewTreeObserver observer = this.previewContainer.getViewTreeObserver();
            if (observer != null && observer.isAlive()) {
                int offset = resources.getDimensionPixelSize(R.dimen.preview_large_side_size)
                        + (resources.getDimensionPixelSize(R.dimen.photo_chooser_tablet_preview_vertical_padding) << 1);
                observer.addOnGlobalLayoutListener(new StackHeightLayoutListener(this, offset));
            }
        } else {
            imageStackView.setNestedScrollingEnabled(false);
        }

        int edge = resources.getDimensionPixelSize(R.dimen.selected_preview_container_edge_padding);
        int betwen = resources.getDimensionPixelSize(R.dimen.selected_preview_divider);

        imageStackView.addItemDecoration(isTablet
                ? new com.norvenia.photolab.controls.recycler.SpacingItemDecoration(betwen, 0, edge, 0, edge)
                : new com.norvenia.photolab.controls.recycler.SpacingItemDecoration(betwen, edge, 0, edge, 0));

        // Brings the newest photo into view after the stack is filled.
        scrollToLast();
    }

    @Override
    public int getSpanCount(Resources resources) {
        return resources.getInteger(R.integer.recent_tablet_span_count_multi);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        nextFab = ((PhotoChooserActivity) getActivity()).getNextFab();
        if (nextFab != null) {
            nextFab.setOnClickListener(new NextFabClickListener(this));

            ViewGroup.LayoutParams params = nextFab.getLayoutParams();
            // The layout's behavior is reused, and FabBehaviorListener is registered so the menu
            // follows FAB visibility. Otherwise a new behavior is created that is not attached to
            // the view and has no listener, so isNextFabShown and hideNextFab still have a
            // behavior to call.
            if (params instanceof CoordinatorLayout.LayoutParams) {
                CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
                if (behavior instanceof PhotoChooserFabBehaviorBase) {
                    fabBehavior = (PhotoChooserFabBehaviorBase) behavior;
                    fabBehavior.setVisibilityListener(new FabBehaviorListener(this));
                } else {
                    fabBehavior = new PhotoChooserFabBehaviorBase();
                }
            } else {
                fabBehavior = new PhotoChooserFabBehaviorBase();
            }

            // On tablet layouts the FAB is lifted once after layout; see
            // FabPositionLayoutListener.
            if (getResources().getBoolean(R.bool.tablet_layouts)) {
                final ViewTreeObserver observer = nextFab.getViewTreeObserver();
                if (observer != null && observer.isAlive()) {
                    observer.addOnGlobalLayoutListener(new FabPositionLayoutListener(this, observer));
                }
            }
        }

        // Syncs the FAB and menu with the current selection state, then hooks up the toolbar done
        // item.
        onAdapterReady(getAdapter());
        setupToolbarListener();
    }

    @Override
    public void onAdapterReady(RecentAdapter adapter) {
        // When either list has a selection, the base FAB is shown and the menu is checked against
        // the given adapter. Otherwise only the menu is refreshed, which reads the adapter again.
        if(adapter != null) {
            if ((stackAdapter != null && stackAdapter.getSelectedIndices().size() > 0)
                    || adapter.getSelectedPositions().size() > 0) {
                super.showFab();
                updateMenu(adapter);
            } else {
                updateMenuState();
            }
        }
    }


    @Override
    protected boolean dismissSelection() {
        // A stack selection is dismissed first and consumes the call. Otherwise the base class
        // handles it, and the menu is refreshed when the stack holds photos, since done may come
        // back.
        if (stackAdapter != null && stackAdapter.getSelectedIndices().size() > 0) {
            resetSelection();
            updateMenuState();
            return true;
        } else {
            boolean handled = super.dismissSelection();
            if(stackAdapter != null && stackAdapter.getSelectedCount() > 0) {
                updateMenuState();
            }
            return handled;
        }
    }

    /**
     * Keeps selections exclusive by clearing the recent-list selection before showing the FAB; the
     * showFab override also refreshes the menu.
     */
    protected void onStackSelectionStarted() {
        final RecentAdapter adapter = getAdapter();
        if(adapter != null) {
            adapter.clearSelection();
        }
        showFab();
    }

    @Override
    public void onRecentSelectionStarted() {
        // Any stack selection is cleared first. If there was none, the menu is refreshed here
        // before the base class starts the recent selection.
        if (!dismissStackSelection()) {
            updateMenuState();
        }
        super.onRecentSelectionStarted();
    }

    @Override
    public void showFab() {
        super.showFab();
        updateMenuState();
    }

    @Override
    public void resetSelection() {
        // Clears only the stack selection when one exists; the base reset runs only when the stack
        // had none.
        if (!dismissStackSelection()) {
            super.resetSelection();
        }
    }

    /**
     * Returns true if a stack selection was cleared. The FAB is hidden only if the recent list has
     * no selection either, because removeSelected serves both lists.
     */
    protected boolean dismissStackSelection() {
        if (stackAdapter != null && stackAdapter.getSelectedIndices().size() > 0) {
            stackAdapter.clearSelection();
            final RecentAdapter adapter = getAdapter();
            if(adapter == null || adapter.getSelectedPositions().size() <= 0) {
                hideFab();
            }
            return true;
        }
        return false;
    }

    /**
     * Deletes the selected stack photos when a stack selection exists. Otherwise it defers to the
     * base removal for the recent list and refreshes the menu.
     */
    @Override
    public void removeSelected() {
        if (fab != null && stackAdapter != null) {
            final List<Integer> selection = stackAdapter.getSelectedIndices();
            if (selection.size() > 0) {
                int stackSelectedCount = selection.size();

                if (selectedModels != null && stackSelectedCount > 0) {
                    // Indices are sorted ascending and walked from the end, so each removal lies
                    // above every index still to come and those stay valid. For example, selection
                    // [4, 1] removes 4 and then 1, leaving lastIndex at 1.
                    Collections.sort(selection);

                    int lastIndex = 0;
                    for (ListIterator<Integer> iter = selection.listIterator(stackSelectedCount); iter.hasPrevious(); ) {
                        int index = iter.previous();
                        lastIndex = index;
                        // Out-of-range indices and removals the adapter refuses are skipped, which
                        // keeps selectedModels and the adapter in step.
                        if (index >= 0 && index < selectedModels.size()
                                && stackAdapter.removeAt(index)) {
                            selectedModels.remove(index);
                            // A removal at index plus an insertion at the last position leaves the
                            // item count seen by RecyclerView unchanged.
                            stackAdapter.notifyItemRemoved(index);
                            stackAdapter.notifyItemInserted(stackAdapter.getItemCount() - 1);
                        }
                    }

                    // Rebinds from the lowest removed index to the end, where items shifted. For
                    // example, 6 items with lastIndex 1 rebind positions 1 to 5.
                    int count = stackAdapter.getItemCount() - lastIndex;
                    if (count > 0) {
                        stackAdapter.notifyItemRangeChanged(lastIndex, count);
                    }
                    stackAdapter.clearSelection();

                    hideFab();
                }

                // The stack path never falls through to the base removal.
                return;
            }
        }

        super.removeSelected();
        updateMenuState();
    }

    @Override
    public void hideFab() {
        // Every FAB hide also refreshes the menu, since done depends on the selection state.
        super.hideFab();
        updateMenuState();
    }

    private boolean isNextFabShown() {
        return nextFab != null && fabBehavior != null && fabBehavior.isVisible(nextFab);
    }

    private void hideNextFab() {
        if(nextFab != null && fabBehavior != null) {
            fabBehavior.hide(nextFab);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean startCropping() {
        // Clears any pending selection first.
        resetSelection();

        if (selectedModels.size() == 0) {
            Log.e(TAG, "nothing to process!");
            return false;
        }

        FragmentActivity activity = getActivity();
        if (AppUtils.isFinishingOrDestroyed(activity) || !isResumed()) return false;

        BitmapCache cache = BitmapCache.getInstance(activity);
        int selected = selectedModels.size();

        // The bitmap cache is emptied except for the stacked photos: their bitmaps are fetched,
        // the cache is cleared, and the ones found are put back under the same uri. Photos that
        // were not cached stay absent.
        Object bitmaps[] = new Object[selected];
        for (int i = 0; i < bitmaps.length; i++) {
            bitmaps[i] = cache.get(selectedModels.get(i).imageUriPair.localUri);
        }

        cache.clear();

        //re-reference bitmaps
        for (int i = 0; i < bitmaps.length; i++) {
            if (bitmaps[i] == null) continue;

            cache.put(selectedModels.get(i).imageUriPair.localUri, bitmaps[i]);
        }

        final TemplateDao templateDao = new TemplateDao(activity);

        // The template id comes from the EXTRA_UID argument and is passed on together with the
        // title and the session id.
        Bundle arguments = getArguments();
        long templateId = arguments.getLong(Intent.EXTRA_UID);

        TemplateModel model = templateDao.getTemplate(templateId);
        Intent intent = new Intent(activity, CropNRotateActivity.class);
        intent.putExtra("template", model);
        intent.putExtra("count", selected);
        intent.putExtra(CropNRotateModel.EXTRA, selectedModels.toArray(new CropNRotateModel[selected]));
        intent.putExtra("session_id", getSessionId());
        intent.putExtra(Intent.EXTRA_UID, templateId);
        intent.putExtra(Intent.EXTRA_TITLE, arguments.getString(Intent.EXTRA_TITLE));
        // The pro flag is forwarded only when pro is available.
        if (AppUtils.isProAvailable(activity)) {
            intent.putExtra("pro", getArguments().getBoolean("pro"));
        }

        prepareUploader();

        // When transitions are supported, the image stack is the shared element under the
        // transition_image_stack name.
        if (AppUtils.isTransitionSupported()) {
            ActivityCompat.startActivity(activity, intent,
                    ActivityOptionsCompat.makeSceneTransitionAnimation(activity, new Pair<View, String>(imageStackView,
                            getString(R.string.transition_image_stack))).toBundle());
        } else {
            activity.startActivity(intent);
        }
        return true;
    }

    private void showMaxPhotosToast() {
        // Shows the limit toast at most once per 2500 ms: after a toast at t = 0, taps at 1000 and
        // 2400 stay silent and a tap at 2600 shows it again. lastToastTime starts at 0, so the
        // first call always shows the toast.
        if (System.currentTimeMillis() - lastToastTime > 2500) {
            AppUtils.showToast(getActivity(), R.string.maximum_photos_achieved);
            lastToastTime = System.currentTimeMillis();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onClick(View v) {
        // Selections are cleared either way; picking is blocked with the limit toast when the
        // stack is full.
        resetSelection();
        if(getFreeSlotCount() <= 0) {
            showMaxPhotosToast();
        } else {
            super.onClick(v);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected void openGallery() {

        // Uses the base single-photo picker when multi-select is unsupported or at most one slot
        // is free. Otherwise it asks for several images under request 1004.
        if((!AppUtils.isMultiSelectSupported()) || (getFreeSlotCount() <= 1)) {
            super.openGallery();
            return;
        }

        // Stops here when write storage permission is not yet granted; the permission request uses
        // code 12.
        if (!PermissionUtils.ensurePermissions(this, 12,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }

        // Clicks stay disabled after a launch until onActivityResult enables them again, which
        // blocks a second picker.
        if (!isClickAllowed()) return;

        try
        {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, false);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

            try {
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, 1004);
                setClickEnabled(false);
            } catch (ActivityNotFoundException e) {
                if (AppUtils.isOpenDocumentSupported()) {
                    intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                    startActivityForResult(intent, 1004);
                    setClickEnabled(false);
                } else {
                    ErrorUtils.showError(getContext(), TAG, new GalleryAppNotFoundException());
                }
            }
        }
        catch (ActivityNotFoundException e)
        {
            ErrorUtils.showError(getContext(), TAG, new GalleryAppNotFoundException());
        }
        catch (final Throwable e)
        {
            ErrorUtils.showError(getContext(), TAG, e);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1004) {
            Log.w(TAG, "onActivityResult request:" + requestCode + " result:" + resultCode);
            // Clicks are enabled again for every 1004 result, cancelled ones included; only
            // RESULT_OK adds photos.
            setClickEnabled(true);
            if (resultCode == Activity.RESULT_OK) {
                ToolbarActivity activity = (ToolbarActivity) getActivity();

                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    int selected = clipData.getItemCount();
                    if (selected > 0) {
                        int freeSlots = getFreeSlotCount();
                        // Only the first freeSlots items are kept. For example, 5 picked with 3
                        // free keeps items 0 to 2, and selected becomes 3.
                        if (selected > freeSlots) {
                            AppUtils.showToast(activity, R.string.maximum_photos_achieved);

                            ClipData newClipData = ClipData.newUri(activity.getContentResolver(), null, clipData.getItemAt(0).getUri());
                            for (int i = 1; i < freeSlots; i++) {
                                newClipData.addItem(clipData.getItemAt(i));
                            }
                            clipData = newClipData;
                            selected = freeSlots;
                        }

                        // The CacheAndUpload service receives the possibly trimmed clip data and
                        // the session id.
                        Intent intent = new Intent(activity, CacheAndUpload.class);
                        intent.setClipData(clipData);
                        intent.putExtra("session_id", getSessionId());
                        activity.startService(intent);

                        ArrayList<ImageUriPair> pairs = new ArrayList<>(selected);
                        for (int i = 0; i < selected; i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            Uri uri = item.getUri();
                            // Empty uris are logged and skipped, so pairs can hold fewer items
                            // than selected.
                            if (AppUtils.isEmpty(uri)) {
                                Log.e(TAG, "selected uri is empty");
                                continue;
                            }
                            pairs.add(new ImageUriPair(uri, null, null));
                        }

                        addPairs(pairs, "gallery");
                        return;
                    }
                }
                // fallback
                super.onActivityResult(1003, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Scrolls to the last filled slot, max(count, 1) - 1, so an empty stack goes to 0 and three
     * photos go to 2. This is skipped for a vertical stack on tablet layouts.
     */
    private void scrollToLast() {
        Resources resources = getResources();
        if(!resources.getBoolean(R.bool.tablet_layouts)
                || (((LinearLayoutManager)imageStackView.getLayoutManager()).getOrientation() != LinearLayoutManager.VERTICAL)) {
            imageStackView.smoothScrollToPosition(Math.max(stackAdapter.getSelectedCount(), 1) - 1);
        }
    }

    /**
     * A photo picked from the recent list is added to the stack instead of opening the crop
     * screen; the shared-element pairs are ignored.
     */
    @Override
    protected void startCropActivity(CropNRotateModel model, String source, Pair<View, String>... pairs) {
        addModels(new CropNRotateModel[] {model}, source);
    }

    protected void addPairs(ArrayList<ImageUriPair> pairs, String source) {
        // Wraps each pair in a new model, keeping the order, and passes the batch to addModels.
        CropNRotateModel models[] = new CropNRotateModel[pairs.size()];

        int idx = 0;
        for (ImageUriPair pair : pairs) {
            models[idx++] = new CropNRotateModel(pair);
        }

        addModels(models, source);
    }

    /**
     * Appends models until tryAddPair refuses one; it then shows the limit toast and drops the
     * rest of the batch.
     */
    private void addModels(CropNRotateModel models[], String source) {
        resetSelection();

        boolean firstPair = selectedModels.size() == 0;
        // The old count marks where new items start. For example, 2 in the stack plus 3 added
        // refreshes positions 2 to 4 as changes.
        int positionStart = stackAdapter.getSelectedCount();

        int idx = 0;
        for (CropNRotateModel model : models) {
            if (!stackAdapter.tryAddPair(model.imageUriPair)) {
                showMaxPhotosToast();
                break;
            }
            selectedModels.add(model);
            idx++;
        }

        if (idx > 0) {
            stackAdapter.notifyItemRangeChanged(positionStart, idx);
            scrollToLast();

            // Only the first photo into an empty stack refreshes the menu, since that can make
            // done available.
            if (firstPair) {
                updateMenuState();
            }

            ToolbarActivity activity = (ToolbarActivity) getActivity();
            if (activity != null) {
                // Analytics logs the inherited title together with the source, such as "gallery".
                AnalyticsEvent.logPhotoSelected(activity, title, source);
            }

        }
    }

    @Override
    protected int getFreeSlotCount() {
        // Zero before the stack adapter exists. For example, max 10 with 4 photos gives 6.
        return stackAdapter == null ? 0 : maxCount - stackAdapter.getSelectedCount();
    }

    @Override
    public void releaseAdapter() {
        // The stack adapter's cache is freed along with the base adapter.
        super.releaseAdapter();
        if (stackAdapter != null) {
            stackAdapter.clearCache();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the key that onCreate reads back; the adapter state is handed to the
        // adapter's constructor on recreation.
        outState.putParcelableArrayList(CropNRotateModel.EXTRA, selectedModels);

        if (stackAdapter != null) {
            stackAdapter.saveState(outState);
        }
    }

}
