/*
 * Lets the user pick a photo from the camera, a gallery app, a social chooser, built-in samples or
 * a list of recently used photos, and then opens the crop-and-rotate screen for it. The phone
 * layout fills a horizontal recent list from loader 0 over a RecentCache. The tablet layout takes
 * its recent adapter from the first cached page of a tab pager. Selecting recent items shows the
 * activity's delete button, and clicks or a back press clear that selection. Camera, gallery and
 * social results come back through onActivityResult as request codes 1001, 1003 and 1002; the
 * fields cameraFile, clickEnabled and the session id tie those round trips together.
 */
package com.norvenia.photolab.chooser;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvenia.photolab.activities.CropNRotateActivity;
import com.norvenia.photolab.activities.PhotoChooserActivity;
import com.norvenia.photolab.activities.UploaderSensitiveActivity;
import com.norvenia.photolab.adapters.RecentAdapter;
import com.norvenia.photolab.adapters.RecentFragment;
import com.norvenia.photolab.adapters.StartPagerAdapter;
import com.norvenia.photolab.controls.coordinatorlayout.ColorTransitionDrawable;
import com.norvenia.photolab.controls.recycler.SpacingItemDecoration;
import com.norvenia.photolab.database.RecentCache;
import com.norvenia.photolab.database.TemplateDao;
import com.norvenia.photolab.events.Event;
import com.norvenia.photolab.exceptions.CameraAppNotFoundException;
import com.norvenia.photolab.exceptions.ExternalStorageAbsent;
import com.norvenia.photolab.exceptions.GalleryAppNotFoundException;
import com.norvenia.photolab.loader.CollectionCursorLoader;
import com.norvenia.photolab.models.CropNRotateModel;
import com.norvenia.photolab.models.ImageUriPair;
import com.norvenia.photolab.models.RotateDrawableSpec;
import com.norvenia.photolab.models.RotatedBitmapItem;
import com.norvenia.photolab.models.RotatedDrawableItem;
import com.norvenia.photolab.models.TemplateModel;
import com.norvenia.photolab.services.CacheAndUpload;
import com.norvenia.photolab.social.SocialMainActivity;
import com.norvenia.photolab.social.SocialType;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.BitmapCache;
import com.norvenia.photolab.utils.BitmapLoader;
import com.norvenia.photolab.utils.ErrorUtils;
import com.norvenia.photolab.utils.FontUtils;
import com.norvenia.photolab.utils.PermissionUtils;
import com.norvenia.photolab.utils.ViewUtils;
import com.norvenia.photolab.utils.analytics.AnalyticsEvent;
import com.norvenia.qtphotolabpro.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

/**
 * Serves both as the cursor callback for the recent list and as the click listener for the camera,
 * gallery and social buttons; subclasses can override the protected launch helpers and
 * getFreeSlotCount.
 */
public class PhotoChooserFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener {
    public static final String TAG = AppUtils.getTag(PhotoChooserFragment.class);

    /**
     * Assigned only in the phone branch of onViewCreated and cleared in onDestroy; on tablets it
     * stays null and getAdapter falls back to the pager page.
     */
    private RecentAdapter recentAdapter;
    /**
     * Created lazily by whichever of onCreateLoader or removeFromRecent runs first, so hiding
     * entries and loading the list share one cache object.
     */
    private RecentCache imageStore;
    /**
     * Target file for the camera capture; it is written to saved state as "camera_file" and read
     * back in onCreate, so a 1001 result that reaches a recreated fragment can still find the
     * photo.
     */
    protected File cameraFile;
    private View recentGroup;
    private RecyclerView recentList;
    /**
     * Time of the last accepted click, in milliseconds; it starts at 0, so the first click always
     * passes isClickAllowed.
     */
    private long lastClickTime;
    /**
     * Turned off while an external camera, gallery or social screen is open and turned back on in
     * onActivityResult, so repeated taps cannot launch a second picker.
     */
    private boolean clickEnabled = true;
    /**
     * Template id from the EXTRA_UID argument; onViewCreated uses it to find the preview image
     * path.
     */
    protected long uid;
    protected String title;
    protected FloatingActionButton fab;

    ViewPager tabsPager;
    private StartPagerAdapter tabsAdapter;
    TabLayout tabLayout;
    /**
     * -1 means no tab has been chosen yet; selectTab only takes effect while it is negative, and
     * onResume applies it when it is 0 or more.
     */
    int currentTab = -1;
    protected NestedScrollView scrollView;

    /**
     * One shared listener, attached to every direct child of the sample group by
     * setupSampleClicks.
     */
    private final View.OnClickListener sampleClickListener =
            new SampleClickListener(this);
    /**
     * Also attached in onActivityCreated to a SocialChooserDialog found by its tag, so a dialog
     * that survives recreation reports to the current fragment.
     */
    private final SocialChoiceCallback socialListener =
            new SocialSelectionListener(this);

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        try {
            // A cursor that is already closed cannot be read or swapped in, so the result is
            // ignored.
            if (cursor.isClosed())
                return;

            Activity activity = getActivity();
            // No UI updates once the activity is finishing or destroyed, because the views below
            // may be gone.
            if (AppUtils.isFinishingOrDestroyed(activity))
                return;

            Resources res = activity.getResources();
            int count = cursor.getCount();

            // On phone layouts the whole recent section is hidden when the cursor has no rows; for
            // example, a count of 0 gives GONE and a count of 3 gives VISIBLE.
            if (null != recentGroup && !res.getBoolean(R.bool.tablet_layouts))
                recentGroup.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

            if (null != recentAdapter)
                recentAdapter.swapCursor(cursor);

            // The adapter is attached only the first time, or again after onLoaderReset detached
            // it, and only then are scroll resets scheduled. Posts at 0 and 250 ms (plus 500 ms
            // before Lollipop) repeat the reset, so a layout pass that arrives after the first
            // post is still followed by one.
            if (recentList.getAdapter() != recentAdapter) {
                recentList.setAdapter(recentAdapter);
                if (scrollView != null) {
                    ScrollResetRunnable runnable = new ScrollResetRunnable(this);
                    scrollView.post(runnable);
                    scrollView.postDelayed(runnable, 250);
                    if (!AppUtils.hasLollipop()) {
                        scrollView.postDelayed(runnable, 500);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only loader id 0 is ever started here; the list is detached before the cursor is
        // dropped, so it never binds rows from a cursor that is going away.
        if (loader.getId() == 0 && null != recentAdapter) {
            recentList.setAdapter(null);
            recentAdapter.swapCursor(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored here because a camera result can reach a newly created instance, and
        // onActivityResult needs cameraFile for request 1001.
        if (null != savedInstanceState) {
            String path = savedInstanceState.getString("camera_file");
            if (!TextUtils.isEmpty(path)) {
                cameraFile = new File(path);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        PhotoChooserActivity activity = (PhotoChooserActivity) getActivity();
        if (null != activity) {
            // A chooser dialog may still be in the fragment manager from before recreation; it
            // gets the listener so its choice reaches this instance.
            Fragment d = activity.getSupportFragmentManager().findFragmentByTag(SocialChooserDialog.TAG);
            if (d instanceof SocialChooserDialog) {
                ((SocialChooserDialog)d).setListener(socialListener);
            }
            // The delete button belongs to the activity; its click handler and the back-press
            // consumer both route to this fragment's selection methods.
            this.fab = activity.getDeleteFab();
            fab.setOnClickListener(new DeleteFabClickListener(this));
            activity.setBackPressConsumer(new BackPressHandler(this));
        }
        // On tablets getAdapter can return null here if the pager has not yet built page 0, and
        // then no button is shown.
        onAdapterReady(getAdapter());
        setupMenu();

        if (getResources().getBoolean(R.bool.tablet_layouts)) {
            // Pager setup on tablets is posted so it runs after the tab layout's next layout pass.
            tabLayout.post(new PagerSetupRunnable(this));
        }
    }

    public void onAdapterReady(RecentAdapter adapter) {
        // The adapter is built with the saved state, so a selection restored after rotation shows
        // the delete button again.
        if (adapter != null && adapter.getSelectedPositions().size() > 0) {
            showFab();
        }
    }

    /**
     * @return current adapter, on tablets it's from {@link #tabsAdapter}
     */
    protected RecentAdapter getAdapter() {
        // The phone adapter takes precedence; the pager lookup is used only when recentAdapter is
        // null.
        if (recentAdapter != null) {
            return recentAdapter;
        }

        if (tabsAdapter != null) {
            // Page 0 of the tablet pager is expected to be the recent page; the method returns
            // null if that page has not been created or is of another type.
            Fragment fragment = tabsAdapter.getCachedFragment(0);
            if (fragment instanceof RecentFragment) {
                return ((RecentFragment) fragment).getAdapter();
            }
        }

        return null;
    }

    /**
     * Returns true only when a non-empty selection was cleared, so a caller can tell whether
     * anything was dismissed.
     */
    protected boolean dismissSelection() {
        RecentAdapter adapter = getAdapter();
        boolean selected = false;
        if (null != adapter) {
            List<Integer> positions = adapter.getSelectedPositions();
            if (positions.size() > 0) {
                adapter.clearSelection();
                hideFab();
                selected = true;
            }
        }
        return selected;
    }

    public void showFab() {
        if (null != fab) {
            // An INVISIBLE button is first turned GONE, so show() always starts from either GONE
            // or VISIBLE.
            if (fab.getVisibility() == View.INVISIBLE) {
                fab.setVisibility(View.GONE);
            }
            fab.show();
        }
    }

    public void hideFab() {
        if (null != fab) {
            fab.hide();
        }
    }

    /**
     * Unlike dismissSelection, this needs the delete button to be present and returns nothing;
     * onClick calls it before opening any photo source.
     */
    public void resetSelection() {
        RecentAdapter adapter = getAdapter();
        if (null != fab && null != adapter) {
            List<Integer> positions = adapter.getSelectedPositions();
            if (positions.size() > 0) {
                adapter.clearSelection();
                hideFab();
            }
        }
    }

    /**
     * Deletes the selected recent items from the button's action: the button hides first, and
     * removeFromRecent reads the selected positions before clearSelection runs.
     */
    public void removeSelected() {
        RecentAdapter adapter = getAdapter();
        if (null != fab && null != adapter) {
            List<Integer> positions = adapter.getSelectedPositions();
            if (positions.size() > 0) {
                hideFab();
                removeFromRecent(adapter, positions);
                adapter.clearSelection();
            }
        }
    }

    protected void setupMenu() {
        // Casts the host to PhotoChooserActivity, so this fragment must be hosted there when the
        // toolbar menu is enabled.
        if (AppUtils.isToolbarMenuEnabled()) {
            PhotoChooserActivity activity = (PhotoChooserActivity) getActivity();
            activity.inflateToolbarMenu(R.menu.photochooser);
        }
    }

    /**
     * Inside an UploaderSensitiveActivity all callers share the activity's current id; elsewhere
     * each call gets a fresh value from Event.nextRandom, so two calls give separate ids.
     */
    protected double getSessionId() {
        Activity activity = getActivity();
        return activity instanceof UploaderSensitiveActivity
                ? ((UploaderSensitiveActivity) activity).getSessionId()
                : Event.nextRandom();
    }

    /**
     * Gives the activity a new session id; startCropActivity calls it after buildCropArguments has
     * already read the current id.
     */
    protected void prepareUploader() {
        Activity activity = getActivity();
        if (activity instanceof UploaderSensitiveActivity) {
            ((UploaderSensitiveActivity) activity).renewSessionId();
        }
    }

    /**
     * Convenience overload that wraps the URIs as ImageUriPair(localUri, null, oldUri) before
     * delegating.
     */
    protected void startCrop(Uri localUri, Uri oldUri, String analyticsSource, Pair<View, String>... sharedElements) {
        startCrop(new ImageUriPair(localUri, null, oldUri), analyticsSource, sharedElements);
    }

    protected void startCrop(ImageUriPair imageUriPair, String analyticsSource, Pair<View, String>... sharedElements) {
        startCropActivity(new CropNRotateModel(imageUriPair), analyticsSource, sharedElements);
    }

    /**
     * Builds the crop intent from the template arguments and a one-element model array, logs the
     * selection, renews the session, and then starts the screen either plainly or with a
     * shared-element transition.
     */
    protected void startCropActivity(CropNRotateModel model, String analyticsSource, Pair<View, String>... sharedElements) {
        try {
            Activity activity = getActivity();
            Intent intent = new Intent(activity, CropNRotateActivity.class);
            intent.putExtras(buildCropArguments());
            intent.putExtra(CropNRotateModel.EXTRA, new CropNRotateModel[] { model });
            intent.putExtra("image_source", analyticsSource);
            AnalyticsEvent.logPhotoSelected(activity, title, analyticsSource);
            // Trace from onActivityResult: the upload service and buildCropArguments both read the
            // same session id, and only then is it renewed, so the next pick gets a new one.
            prepareUploader();

            BitmapCache bitmapCache = BitmapCache.getInstance(activity);
            // Without transition support or shared views, the bitmap cache is emptied and the
            // activity starts with no animation.
            if (!AppUtils.isTransitionSupported() || sharedElements == null || sharedElements.length <= 0) {
                bitmapCache.clear();
                activity.startActivity(intent);
                return;
            }

            // Only the entry for the image being opened is kept: it is read, the cache is cleared,
            // and the entry is put back.
            Object cachedItem = bitmapCache.get(model.imageUriPair.localUri);
            bitmapCache.clear();
            if (cachedItem != null) {
                bitmapCache.put(model.imageUriPair.localUri, cachedItem);
            } else {
                // With no cached entry, one is built from the first shared view's drawable, so the
                // crop screen can show the preview at once.
                View v = sharedElements[0].first;
                if (v instanceof ImageView) {
                    Drawable previewDrawable = ((ImageView) v).getDrawable();
                    // A TransitionDrawable is searched from its top layer down; if no layer is a
                    // RotateDrawableSpec, previewDrawable ends as layer 0 and fails the check
                    // below.
                    if (previewDrawable instanceof TransitionDrawable) {
                        TransitionDrawable transitionDrawable = (TransitionDrawable) previewDrawable;
                        // pick the topmost layer that holds a rotatable image
                        for (int i = transitionDrawable.getNumberOfLayers() - 1; i >= 0; i--) {
                            previewDrawable = transitionDrawable.getDrawable(i);
                            if (previewDrawable instanceof RotateDrawableSpec) {
                                break;
                            }
                        }
                    }
                    // Only rotatable, bitmap-backed previews are cached, stored with the full
                    // image width and height; any other drawable leaves the cache empty for this
                    // URI.
                    if (previewDrawable instanceof RotateDrawableSpec) {
                        RotatedDrawableItem drawable = ((RotateDrawableSpec) previewDrawable).toRotateImage();
                        Drawable rsDrawable = drawable.getDrawable();
                        if (rsDrawable instanceof BitmapDrawable) {
                            bitmapCache.put(model.imageUriPair.localUri,
                                    new RotatedBitmapItem(activity.getResources(),
                                            ((BitmapDrawable) rsDrawable).getBitmap(),
                                            drawable.getFullWidth(),
                                            drawable.getFullHeight()));
                        }
                    }
                }
            }

            // The scene transition animates the shared views into the crop screen.
            ActivityCompat.startActivity(activity, intent,
                    ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedElements).toBundle());
        } catch (Throwable e) {
            // Any failure here is only logged under "onImageSelected"; the user sees no message.
            Log.e(TAG, "onImageSelected", e);
        }
    }

    /**
     * Requires non-null fragment arguments. The template is looked up by the EXTRA_UID argument,
     * and "pro" is copied only when pro is available, so without it the key is absent rather than
     * false.
     */
    Bundle buildCropArguments() {
        Activity activity = getActivity();
        Bundle args = getArguments();
        long templateId = args.getLong(Intent.EXTRA_UID);
        TemplateDao dao = new TemplateDao(activity);
        TemplateModel template = dao.getTemplate(templateId);
        Bundle params = new Bundle();
        params.putParcelable("template", template);
        params.putLong(Intent.EXTRA_UID, templateId);
        params.putString(Intent.EXTRA_TITLE, title);
        // The count is fixed at 1 here no matter what getFreeSlotCount returns.
        params.putInt("count", 1);
        params.putDouble("session_id", getSessionId());
        if (AppUtils.isProAvailable(activity)) {
            boolean isPro = args.getBoolean("pro");
            params.putBoolean("pro", isPro);
        }

        return params;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.photo_chooser, container, false);
    }

    public int getSpanCount(Resources res) {
        return res.getInteger(R.integer.recent_tablet_span_count);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        PhotoChooserActivity activity = (PhotoChooserActivity) getActivity();
        Bundle args = getArguments();
        Resources res = activity.getResources();
        title = args.getString(Intent.EXTRA_TITLE);
        // The scroll reset is posted once now and passed to LayoutHeightListener, which receives
        // each global layout of the scroll view.
        scrollView = (NestedScrollView) view.findViewById(R.id.main_scroll_view);
        if (scrollView != null) {
            ScrollResetRunnable runnable = new ScrollResetRunnable(this);
            scrollView.post(runnable);
            ViewTreeObserver vto = scrollView.getViewTreeObserver();
            if (vto != null && vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new LayoutHeightListener(this, runnable));
            }
        }

        if (res.getBoolean(R.bool.tablet_layouts)) {
            TextView text1 = (TextView) view.findViewById(R.id.text_select_photo);
            text1.setTypeface(FontUtils.getSelectPhotoTypeface(activity));
            // A "max" argument greater than 1 switches the heading to the plural text; the default
            // of 1 keeps the singular one.
            if (getArguments().getInt("max", 1) > 1) {
                text1.setText(R.string.select_photos);
            }
            tabLayout = (TabLayout) view.findViewById(R.id.tabs_header);

            if (scrollView != null) {
                scrollView.setOnTouchListener(new TouchListener(this, activity));

                // pad the last child by the container's top margin minus its bottom padding
                ViewGroup container = (ViewGroup) scrollView.getChildAt(0);
                ViewGroup.LayoutParams params = container.getLayoutParams();
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    // Worked example: a top margin of 24 px and a bottom padding of 8 px give the
                    // last child a bottom padding of 16 px. Its other three paddings are set to 0.
                    int bottomMargin = ((ViewGroup.MarginLayoutParams) params).topMargin
                            - container.getPaddingBottom();
                    container.getChildAt(container.getChildCount() - 1).
                            setPadding(0, 0, 0, bottomMargin);
                }

                ViewTreeObserver vto = scrollView.getViewTreeObserver();
                if (vto != null && vto.isAlive()) {
                    vto.addOnGlobalLayoutListener(new PagerHeightLayoutListener(this));
                }
            }

            tabsPager = (ViewPager) view.findViewById(R.id.tabs_pager);
            // The child fragment manager nests the pager pages inside this fragment, which is
            // where getAdapter looks for page 0.
            tabsAdapter = new StartPagerAdapter(getContext(), getChildFragmentManager());

            tabsPager.setAdapter(tabsAdapter);

            tabLayout.setOnTabSelectedListener(new TabSelectedListener(this));

            // A restored tab index wins; only when none is set (-1) does PageChangeListener start
            // listening for page changes.
            if (savedInstanceState != null) {
                currentTab = savedInstanceState.getInt("tabs_current_item", -1);
            }
            if (currentTab < 0) {
                tabsPager.addOnPageChangeListener(new PageChangeListener(this));
            }

            view.findViewById(R.id.icon_face_detection)
                    .setVisibility(args.getBoolean("is_face_detect", false)
                            ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.icon_animated)
                    .setVisibility(args.getBoolean("is_animated", false)
                            ? View.VISIBLE : View.GONE);

            TextView effectName = (TextView) view.findViewById(R.id.effect_name);
            effectName.setText(args.getString(Intent.EXTRA_TITLE));
            effectName.setTypeface(FontUtils.getEffectNameTypeface(activity));
        } else {
            // On phones the preview, app bar and icons live in the activity, so this fragment
            // sizes those views.
            View previewContainer = activity.getPreviewContainer();

            if (previewContainer != null) {
                // Worked example: top and bottom paddings of 16 px, a preview side of 200 px and a
                // toolbar of 56 px give 232 px, and the app bar and toolbar container both become
                // 288 px tall.
                int height = previewContainer.getPaddingTop() +
                        previewContainer.getPaddingBottom() +
                        res.getDimensionPixelSize(R.dimen.preview_large_side_size);
                int toolbarHeight = activity.getToolbarMaxHeight();
                int appbarHeight = height + toolbarHeight;
                View appbar = activity.getAppBarLayout();
                ViewGroup.LayoutParams params = appbar.getLayoutParams();
                if (params == null) {
                    // When a view has no layout params yet, new CoordinatorLayout params are
                    // created with the computed height.
                    params = new android.support.design.widget.CoordinatorLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, appbarHeight);
                } else {
                    params.height = appbarHeight;
                }
                appbar.setLayoutParams(params);

                View toolbar = activity.getToolbarContainer();
                params = toolbar.getLayoutParams();
                if (params == null) {
                    params = new android.support.design.widget.CoordinatorLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, appbarHeight);
                } else {
                    params.height = appbarHeight;
                }
                toolbar.setLayoutParams(params);

                // The toolbar background gets the primary and default background colors together
                // with the toolbar height.
                ViewUtils.setBackground(toolbar, new ColorTransitionDrawable(
                        ContextCompat.getColor(activity, R.color.colorPrimary),
                        ContextCompat.getColor(activity, R.color.default_background),
                        toolbarHeight));

                activity.getFaceDetectionIcon().setVisibility(args.getBoolean("is_face_detect", false)
                        ? View.VISIBLE : View.GONE);
                activity.getAnimatedIcon().setVisibility(args.getBoolean("is_animated", false)
                        ? View.VISIBLE : View.GONE);
            }

            recentList = (RecyclerView) view.findViewById(R.id.recent_list);
            // Nested scrolling is turned off so the NestedScrollView alone handles vertical
            // scrolling around the horizontal list.
            recentList.setNestedScrollingEnabled(false);
            recentList.setItemAnimator(new DefaultItemAnimator());
            Typeface tf = FontUtils.getRecentTypeface(activity);
            ((TextView) view.findViewById(android.R.id.text1)).setTypeface(tf);
            ((TextView) view.findViewById(android.R.id.text2)).setTypeface(tf);
            recentGroup = view.findViewById(R.id.recent_group);
            // The adapter receives the saved state, which lets it restore a selection; selection
            // starts and item taps route back to this fragment.
            recentAdapter = new RecentAdapter(activity, savedInstanceState,
                    new ItemSelectListener(this), new RecentSelectionCallback(this));
            recentList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

            // The same divider dimension is passed to SpacingItemDecoration in three of its five
            // arguments, with 0 in the other two.
            int space = res.getDimensionPixelSize(R.dimen.last_used_divider);
            recentList.addItemDecoration(
                    new SpacingItemDecoration(space, space, 0, space, 0));

            setupSampleClicks(view);
            // Loader 0 runs only on phones; on tablets the recent items come from the pager page.
            getLoaderManager().initLoader(0, null, this);
        }

        view.findViewById(R.id.gallery).setOnClickListener(this);
        view.findViewById(R.id.from_fb).setOnClickListener(this);
        View cameraButton = view.findViewById(R.id.camera);

        PackageManager pm = activity.getPackageManager();
        // The camera button is hidden only when the device has neither a back nor a front camera.
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) && !pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            cameraButton.setVisibility(View.GONE);
        } else {
            cameraButton.setOnClickListener(this);
        }

        uid = args.getLong(Intent.EXTRA_UID);

        ImageView previewLarge;
        if (res.getBoolean(R.bool.tablet_layouts)) {
            previewLarge = (ImageView) view.findViewById(R.id.preview_large);
        } else {
            previewLarge = activity.getPreviewLarge();
        }
        if (previewLarge != null) {
            // The preview path is derived from the template uid, and the image loads in a
            // background task into whichever preview view this layout provides.
            final String path = BitmapLoader.getPreviewPath(uid);
            new PreviewLoadTask(this, previewLarge).execute(new String[] { path });
        }
    }

    /**
     * Only the first call has an effect while currentTab is negative; if the fragment is not
     * resumed yet, onResume posts the change instead.
     */
    public void selectTab(int position) {
        if (currentTab < 0) {
            currentTab = position;
            if (isResumed()) {
                tabsPager.setCurrentItem(position, false);
            }
        }
    }

    public void onRecentSelectionStarted() {
        showFab();
    }

    @Override
    public void onStart() {
        super.onStart();
        RecentAdapter adapter = getAdapter();
        // Missing entries are refreshed only when the list has rows, each time the fragment
        // becomes visible again.
        if (adapter != null && adapter.getItemCount() > 0) {
            adapter.refreshMissing();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // currentTab leaves -1 in the tablet branch of onViewCreated, where tabsPager is also
        // assigned, or through selectTab.
        if (currentTab >= 0) {
            tabsPager.post(new PendingPageRunnable(this));
        }
    }

    /**
     * Hides the selected recent entries in the cache rather than deleting files. The position list
     * is sorted in place and walked from the end; for example, [4, 1, 2] becomes [1, 2, 4] and is
     * visited as 4, 2, 1. Null or out-of-range positions are skipped, and column 0 is the local
     * URI.
     */
    public void removeFromRecent(RecentAdapter adapter, List<Integer> positions) {
        if (adapter == null || positions == null || positions.size() <= 0)
            return;

        if (imageStore == null) {
            imageStore = new RecentCache(getContext());
        }

        Cursor cursor;
        Uri uri;

        Collections.sort(positions);
        ListIterator iterator = positions.listIterator(positions.size());

        Integer pos;
        while (iterator.hasPrevious()) {
            pos = (Integer) iterator.previous();

            if (pos == null || pos < 0 || pos >= adapter.getItemCount()) {
                continue;
            }

            cursor = adapter.getCursorAt(pos);
            if (cursor != null) {
                uri = AppUtils.parseUri(cursor.getString(0));

                if (!AppUtils.isEmpty(uri)) {
                    imageStore.hide(uri);
                }
            }
        }
    }

    public void openRecent(ImageView imageView, RecentAdapter adapter, int pos) {
        // A null adapter or a click within the debounce window is ignored without any message.
        if (adapter == null || !isClickAllowed()) {
            return;
        }

        if (adapter.isSelectable(pos)) {
            Cursor cursor = adapter.getCursorAt(pos);
            if (cursor != null) {
                // Cursor columns are read as 0 local, 1 URI and 2 old, and they are passed to
                // ImageUriPair as (local, old, uri).
                String local = cursor.getString(0);
                String uri = cursor.getString(1);
                String old = cursor.getString(2);
                ImageUriPair pair = new ImageUriPair(Uri.parse(local),
                        AppUtils.parseUri(old), AppUtils.parseUri(uri));
                // A shared-element pair is passed only when transitions are supported; otherwise
                // the array is null and startCropActivity takes the plain start path.
                startCrop(pair, "last_used",
                        !AppUtils.isTransitionSupported() ? null : new Pair<View, String>(
                                imageView, getString(R.string.transition_image_name)));
            }
        } else {
            AppUtils.showToast(getActivity(), R.string.error_io_could_not_open_photo);
        }
    }

    public void setupSampleClicks(View view) {
        ViewGroup container = (ViewGroup) view.findViewById(R.id.sampleGroup);
        // Every direct child of the sample group gets the same listener; nested children do not.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            View child = container.getChildAt(i);
            child.setOnClickListener(sampleClickListener);
        }
    }

    /**
     * Debounce of 300 ms: a click at t=1000 is accepted, one at 1200 is rejected (200 is not over
     * 300), and one at 1301 is accepted. The time is stored only for accepted clicks, and nothing
     * passes while clicks are disabled.
     */
    protected boolean isClickAllowed() {
        if (clickEnabled) {
            final long t = System.currentTimeMillis();
            if (t - lastClickTime > 300) {
                lastClickTime = t;
                return true;
            }
        }
        return false;
    }

    protected void setClickEnabled(boolean enabled) {
        this.clickEnabled = enabled;
    }

    @Override
    @TargetApi(19)
    public void onClick(View v) {
        // Any recent selection is cleared first, whichever source button was pressed.
        resetSelection();

        switch (v.getId()) {
            case R.id.camera:
                openCamera();
                break;
            case R.id.gallery:
                openGallery();
                break;
            case R.id.from_fb:
                // The social button is debounced here; camera and gallery are debounced inside
                // their methods, after the permission check.
                if (!isClickAllowed())
                    return;
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    SocialChooserDialog chooserDialog = new SocialChooserDialog();
                    chooserDialog.setListener(socialListener);
                    activity.getSupportFragmentManager().beginTransaction().add(
                            chooserDialog, SocialChooserDialog.TAG
                    ).commit();
                    // Clicks stay disabled until setClickEnabled(true) runs; onActivityResult does
                    // this for request codes 1001, 1002 and 1003.
                    setClickEnabled(false);
                }
                break;
        }
    }

    protected void openCamera() {
        // When ensurePermissions returns false, only a log line is written here; a grant that
        // arrives with code 11 in onRequestPermissionsResult calls openCamera again.
        if (!PermissionUtils.ensurePermissions(this, 11,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.i(TAG, "captureImage() NO");
        } else if (isClickAllowed()) {
            Log.i(TAG, "captureImage() OK");
            try {
                cameraFile = createCameraFile();
                if (cameraFile == null) {
                    throw new IOException("Photo file is not created.");
                }
                Uri uri = Build.VERSION.SDK_INT >= 24 ? AppUtils.getShareUri(getContext(), cameraFile) : Uri.fromFile(cameraFile);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // Request code 1001 pairs with the camera case in onActivityResult, which reads
                // the stored cameraFile.
                startActivityForResult(intent, 1001);
                setClickEnabled(false);
            } catch (ActivityNotFoundException notFound) {
                ErrorUtils.showError(getContext(), TAG, new CameraAppNotFoundException());
            } catch (Throwable exception) {
                ErrorUtils.showError(getContext(), TAG, exception);
            }
        }
    }

    protected void openGallery() {
        if (!PermissionUtils.ensurePermissions(this, 12,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.i(TAG, "selectImage() NO");
        } else if (isClickAllowed()) {
            Log.i(TAG, "selectImage() OK");
            try {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // With EXTRA_LOCAL_ONLY set to false, pickers may offer images that are not stored
                // on the device.
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, false);
                try {
                    // GET_CONTENT is tried first; if no app handles it and OPEN_DOCUMENT is
                    // supported, the same intent is resent with that action, otherwise a
                    // gallery-not-found error is shown.
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, 1003);
                    setClickEnabled(false);
                } catch (ActivityNotFoundException e) {
                    if (AppUtils.isOpenDocumentSupported()) {
                        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                        startActivityForResult(intent, 1003);
                        setClickEnabled(false);
                    } else {
                        ErrorUtils.showError(getContext(), TAG, new GalleryAppNotFoundException());
                    }
                }
            } catch (ActivityNotFoundException notFound) {
                ErrorUtils.showError(getContext(), TAG, new GalleryAppNotFoundException());
            } catch (Throwable exception) {
                ErrorUtils.showError(getContext(), TAG, exception);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult: code: " + requestCode + ", p: " +
                permissions.toString() + ", r: " + grantResults.toString());
        // Only the first permission and first result are checked; a grant for code 11 or 12 reruns
        // the camera or gallery path that asked for it.
        if ((requestCode == 11 ||
                requestCode == 12) &&
                permissions.length > 0 &&
                Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0]) &&
                grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 11) {
                openCamera();
            } else {
                openGallery();
            }
        }
    }

    protected int getFreeSlotCount() {
        // The base chooser reports one free photo slot.
        return 1;
    }

    private File createCameraFile() throws IOException {
        if (!AppUtils.isExternalStorageAvailable()) {
            throw new ExternalStorageAbsent();
        }
        // Worked example: a clock reading ending in 1234567 ms gives 234567, so the file is
        // photolab234567.jpg; the same name comes up again every 1000 seconds.
        int i = (int) (System.currentTimeMillis() % 1000000);
        File directory = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "PhotoLab");
        if (!directory.isDirectory()) {
            // If mkdirs fails, the second isDirectory check still accepts a directory that came
            // into being by other means.
            if (!directory.mkdirs() && !directory.isDirectory()) {
                throw new IOException("Photo file is not created.");
            }
        }
        // Also stored in the field, so onSaveInstanceState can persist the path before the camera
        // app returns.
        cameraFile = new File(directory, File.separator + "photolab" + i + ".jpg");
        return cameraFile;
    }

    @Override
    @TargetApi(19)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.w(TAG, "onActivityResult request:" + requestCode + " result:" + resultCode);
        Context context = getContext();
        // A detached fragment has no context to start services or read the image with, so the
        // result is dropped.
        if (context == null) {
            return;
        }

        CropNRotateModel model = null;
        String analyticsEvent = null;

        Uri imageUri;
        switch (requestCode) {
            case 1001:
                // Clicks are re-enabled before the result code is checked, so a cancelled capture
                // also unlocks the buttons.
                setClickEnabled(true);
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                if (cameraFile == null) {
                    Log.e(TAG, "camera file is null");
                    return;
                }
                analyticsEvent = "camera";
                imageUri = Uri.fromFile(cameraFile);
                // When the image's orientation can be read, a model carrying that rotation is
                // built; otherwise model stays null and the plain startCrop path is used below.
                Integer rotateDegree = BitmapLoader.getOrientation(context, imageUri);

                if (null != rotateDegree) {
                    ImageUriPair imageUriPair = new ImageUriPair(imageUri, null, null);
                    model = new CropNRotateModel(imageUriPair);
                    model.cropNRotateBase.rotation = rotateDegree;
                }
                break;

            case 1003:
                setClickEnabled(true);
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return;
                }
                imageUri = data.getData();
                analyticsEvent = "gallery";
                break;

            case 1002:
                setClickEnabled(true);
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return;
                }
                // The social type is taken by ordinal from the result, with 0 used when the extra
                // is missing.
                SocialType type = SocialType.values()[data.getIntExtra(
                        SocialMainActivity.SOCIAL_TYPE, 0)];
                ArrayList<ImageUriPair> pairs =
                        data.getParcelableArrayListExtra(ImageUriPair.EXTRA);

                if (pairs == null || pairs.size() < 1)
                    return;

                // Every returned pair is added to the recent cache before any branch, including
                // the branches that return early.
                RecentCache.putAll(context, pairs);

                // A multi-photo chooser takes all pairs and opens no crop screen from here.
                if (this instanceof MultiPhotoChooserFragment) {
                    ((MultiPhotoChooserFragment) this).addPairs(pairs,
                            type.toString());
                    return;
                }

                // When transitions are supported, this path only renews the uploader session and
                // returns without opening a crop screen.
                if (AppUtils.isTransitionSupported()) {
                    prepareUploader();
                    return;
                }

                // Otherwise only the first returned pair is opened.
                ImageUriPair imageUriPair = pairs.get(0);
                startCrop(imageUriPair, type.toString());
                return;

            default:
                // Request codes other than 1001, 1002 and 1003 are passed to the parent fragment.
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }

        // A null or empty URI, for example a gallery result with no data URI, stops the flow
        // before any upload starts.
        if (AppUtils.isEmpty(imageUri)) {
            Log.e(TAG, "selected uri is empty");
            return;
        }

        // The upload service starts with the same session id that the crop arguments will read
        // next.
        Intent intent = new Intent(context, CacheAndUpload.class);
        intent.setData(imageUri);
        intent.putExtra("session_id", getSessionId());
        context.startService(intent);
        // Gallery results and camera photos with no readable orientation go through startCrop;
        // camera photos with a known rotation use the prebuilt model.
        if (model == null) {
            startCrop(imageUri, null, analyticsEvent);
        } else {
            startCropActivity(model, analyticsEvent);
        }
    }

    public void releaseAdapter() {
        RecentAdapter adapter = getAdapter();
        if (null != adapter) {
            // Resets whichever adapter getAdapter finds, phone or tablet; the callers here are
            // loss of visibility and low memory.
            adapter.reset();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a change to not visible releases the adapter; becoming visible does nothing extra
        // here.
        if (!isVisibleToUser) {
            releaseAdapter();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        releaseAdapter();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Context context = getContext();
        if (null == imageStore) {
            imageStore = new RecentCache(context);
        }
        // The loader reads from the same RecentCache that removeFromRecent hides entries in.
        return new CollectionCursorLoader(context, imageStore);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera path is saved only while a capture file exists, pairing with the restore in
        // onCreate.
        if (null != cameraFile) {
            outState.putString("camera_file", cameraFile.getAbsolutePath());
        }
        if (tabsPager != null) {
            // The current tab is saved only on tablets, where tabsPager exists; onViewCreated
            // reads it back into currentTab.
            outState.putInt("tabs_current_item", tabsPager.getCurrentItem());
        }
        RecentAdapter adapter = getAdapter();
        if (null != adapter) {
            // The adapter writes its own state, such as the selection it restores when built with
            // the saved bundle.
            adapter.saveState(outState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the phone adapter is torn down here: the list is detached, the cursor dropped and
        // the field cleared.
        if (null != recentAdapter) {
            recentList.setAdapter(null);
            recentAdapter.swapCursor(null);
            recentAdapter = null;
        }
    }
}
