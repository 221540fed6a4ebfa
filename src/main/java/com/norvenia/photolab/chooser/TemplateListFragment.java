/*
 * Shows one template group as a grid. The data comes from a cursor loader whose id is the group
 * id, and the grid joins an optional seasonal ticker, the templates and an optional ad carousel
 * into one concatenated adapter. onViewCreated builds the layout, the adapters and the listeners.
 * handleCursor swaps in the data, attaches the adapter, sets the toolbar title and recomputes the
 * carousel, header and footer positions. The favorites group (10002) adds a multi-choice adapter,
 * a delete button, a back-press consumer and a toolbar menu listener; small helper classes in this
 * package act on its package-private fields. Tab and lifecycle visibility changes then drive the
 * button, the menu listener and the carousel position.
 */
package com.norvenia.photolab.chooser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar.OnMenuItemClickListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.norvenia.photolab.activities.MainActivity;
import com.norvenia.photolab.adapters.ConcatGroupAdapter;
import com.norvenia.photolab.adapters.HolderAction;
import com.norvenia.photolab.adapters.cursor.FacebookAdAdapter;
import com.norvenia.photolab.adapters.cursor.EmptyAdapter;
import com.norvenia.photolab.adapters.cursor.PlaceholderAdapter;
import com.norvenia.photolab.adapters.cursor.SeasonalTickerAdapter;
import com.norvenia.photolab.adapters.menu.MultiChoiceAdapter;
import com.norvenia.photolab.adapters.menu.NotifyingAdapter;
import com.norvenia.photolab.adapters.menu.TemplateAdapter;
import com.norvenia.photolab.controls.recycler.EmptyRecyclerView;
import com.norvenia.photolab.controls.recycler.FullSpanGridItemDecoration;
import com.norvenia.photolab.controls.recycler.FullSpanGridLayoutManager;
import com.norvenia.photolab.database.TemplateDao;
import com.norvenia.photolab.loader.TypedCursorLoader;
import com.norvenia.photolab.models.MainPage;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.FontUtils;
import com.norvenia.qtphotolabpro.R;

import java.util.ArrayList;

public class TemplateListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = AppUtils.getTag(TemplateListFragment.class);

    private static final String EXTRA_TITLE = android.content.Intent.EXTRA_TITLE, GROUP_ID = "group_id", NEWS = "news";

    /**
     * Created on first need, either by onCreateLoader or by the favorites delete button.
     */
    TemplateDao database;

    int groupId;

    String groupName;

    /**
     * A MultiChoiceAdapter for the favorites group and a plain TemplateAdapter otherwise; the
     * favorites code paths cast it.
     */
    TemplateAdapter adapter;

    /**
     * Null before onViewCreated and after onDestroyView, and handleCursor and onLoaderReset return
     * early while it is null.
     */
    ConcatGroupAdapter concatAdapter;

    private FacebookAdAdapter carouselAdapter;

    private EmptyAdapter headerAdapter;

    private PlaceholderAdapter footerAdapter;

    private SeasonalTickerAdapter seasonalAdapter;

    private FullSpanGridLayoutManager layoutManager;

    EmptyRecyclerView recyclerView;

    /**
     * Set only for the favorites group, so a non-null value also means the adapter is a
     * MultiChoiceAdapter.
     */
    FloatingActionButton deleteFab;

    /**
     * The carousel position last stored by setSelectedPosition, or NO_POSITION for none. The
     * scroll and touch listeners act only while it is NO_POSITION.
     */
    int selectedPosition = RecyclerView.NO_POSITION;

    private OnMenuItemClickListener menuListener;

    private boolean pendingRefresh = false;

    /**
     * Given to the template adapter as its item listener.
     */
    private HolderAction cursorListener = new TemplateClickListener(this);

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        FragmentActivity activity = getActivity();
        // No loader is created while the activity is finishing or destroyed.
        if (AppUtils.isFinishingOrDestroyed(activity)) return null;
        if (database == null) database = new TemplateDao(activity);
        // The loader id is the group id passed to initLoader, and handleCursor reads it back from
        // the loader.
        return new TypedCursorLoader(activity, database, id);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        handleCursor(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the list from the recycler view before dropping the cursor. It is skipped once
        // the view has been torn down.
        if (concatAdapter != null) {
            recyclerView.setAdapter(null);
            adapter.swapCursor(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.templ_list, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        MainActivity activity = ((MainActivity) getActivity());

        Resources resources = getResources();

        Bundle arguments = getArguments();

        recyclerView = (EmptyRecyclerView) v.findViewById(R.id.recyclerView);

        int spanCount = resources.getInteger(R.integer.grid_col_num);

        layoutManager = new FullSpanGridLayoutManager(activity, spanCount);
        recyclerView.setLayoutManager(layoutManager);

        int divider = resources.getDimensionPixelSize(R.dimen.effect_grid_divider);
        int size = resources.getDimensionPixelSize(R.dimen.effect_grid_edge);
        FullSpanGridItemDecoration itemDecoration = new FullSpanGridItemDecoration(spanCount, divider, true, size);
        recyclerView.addItemDecoration(itemDecoration);

        // Any outer edge wider than the divider becomes equal side margins; for example, a 12 px
        // edge and a 4 px divider give 8 px on the left and the right.
        int margins = size - divider;
        if (margins > 0) {
            final ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).leftMargin = (
                        ((ViewGroup.MarginLayoutParams) params).rightMargin = margins);
                recyclerView.setLayoutParams(params);
            }
        }

        // Adapters are joined in this order: the seasonal ticker (group 10003 only), the
        // templates, then the ad carousel when ads are enabled.
        ArrayList<NotifyingAdapter> list = new ArrayList<>(4);

        groupName = arguments.getString("group_name");
        groupId = arguments.getInt(GROUP_ID);
        // seasonal group
        if (groupId == 10003) {
            seasonalAdapter = new SeasonalTickerAdapter(activity);
            list.add(seasonalAdapter);
        }

        // Each thumbnail gets one column's share of the display width; for example, 1080 px over 3
        // columns gives 360 px.
        int thumbSize = (int) ((float) AppUtils.getDisplaySize(activity).x / spanCount);

        // favorites group
        if (groupId != 10002) {
            adapter = new TemplateAdapter(activity, thumbSize);
        } else {
            // With main tabs the delete button belongs to the activity; otherwise it comes from
            // this layout.
            if (AppUtils.hasMainTabs()) {
                deleteFab = activity.getDeleteFab();
            } else {
                deleteFab = (FloatingActionButton) v.findViewById(R.id.delete_fab);
            }
            deleteFab.setOnClickListener(new FavoriteDeleteClickListener(this));

            // The multi-choice adapter restores its selection from savedInstanceState. The back
            // press, the delete click and the toolbar clicks all act on that selection.
            adapter = new MultiChoiceAdapter(activity, savedInstanceState, thumbSize, new FabController(this));
            activity.setBackPressConsumer(new BackPressListener(this));
            menuListener = new MenuClickListener(this);
        }
        adapter.setListener(cursorListener);
        list.add(adapter);

        if (AppUtils.isAdsEnabled(activity)) {
            // Reads back the carousel state that onPause stored in the arguments, so the state
            // outlives the view.
            Bundle savedCarouselState = arguments.getBundle("saved_instance_state");
            carouselAdapter = new FacebookAdAdapter(activity, savedCarouselState);
            carouselAdapter.setCellListener(new GridSizeCallback(this, itemDecoration, spanCount));

            ViewTreeObserver scrollViewTreeObserver = recyclerView.getViewTreeObserver();
            ScrollWatcher scrollListener = new ScrollWatcher(this, scrollViewTreeObserver);

            // A dead observer gets no listener here; the touch listener registers one on a live
            // observer later.
            if (scrollViewTreeObserver != null && scrollViewTreeObserver.isAlive()) {
                scrollViewTreeObserver.addOnScrollChangedListener(scrollListener);
            }

            recyclerView.setOnTouchListener(new TouchScrollListener(this,
                    scrollViewTreeObserver, scrollListener));

            list.add(carouselAdapter);
        }

        concatAdapter = new ConcatGroupAdapter(list);
        concatAdapter.setHasStableIds(true);

        // For favorites, the empty-view text stands in for the grid while there are no rows.
        if (groupId == 10002) {
            TextView emptyView = (TextView) v.findViewById(R.id.favoriteEmpty);
            emptyView.setTypeface(FontUtils.getTypeface(activity));
            recyclerView.setEmptyView(emptyView);
        }

        // Under main tabs the ordinary groups start with blank titles, and handleCursor fills in
        // the real title once data arrives.
        if (AppUtils.hasMainTabs() && !isSpecialGroup()) {
            activity.setTitleText(null);
            activity.setSubtitleText(null);
        }

        getLoaderManager().initLoader(groupId, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A non-null deleteFab marks the favorites group, whose adapter writes its selection into
        // the saved state.
        if (deleteFab != null) ((MultiChoiceAdapter) adapter).saveState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Special groups under main tabs leave the toolbar menu and the ad as they are. Other
        // groups get the main menu and the ad in the free version, and neither otherwise.
        if (isSpecialGroup()) return;
        MainActivity activity = (MainActivity) getActivity();
        if (AppUtils.isFreeVersion(activity)) {
            activity.inflateToolbarMenu(R.menu.main);
            activity.showAd(true);
        } else {
            activity.clearToolbarMenu();
            activity.showAd(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingRefresh) {
            shouldRefresh();
        }
        onVisibilityChanged(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (carouselAdapter != null) {
            Bundle savedState = new Bundle();
            carouselAdapter.saveState(savedState);
            // Stored in the arguments instead of outState so that onViewCreated finds it when the
            // view is rebuilt for this same instance.
            getArguments().putBundle("saved_instance_state", savedState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Runs before the tear-down so the favorites selection and the toolbar listener are
        // cleared.
        onVisibilityChanged(false);

        if (concatAdapter != null) {
            recyclerView.setAdapter(null);
            adapter.swapCursor(null);

            // Nulling the concatenated adapter makes any later loader callback return early.
            concatAdapter.unregisterAdapter();
            concatAdapter = null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        refreshAdapter();
    }

    /**
     * Ignores null or closed cursors, other loader types, calls after onDestroyView and a
     * finishing activity. Any failure is logged at info level with the group id instead of being
     * thrown.
     */
    public void handleCursor(Loader<Cursor> loader, Cursor cursor) {
        try {
            if (cursor == null || cursor.isClosed()) {
                return;
            }
            if (!(loader instanceof TypedCursorLoader)) {
                return;
            }
            if (concatAdapter == null) {
                return;
            }
            MainActivity activity = (MainActivity) getActivity();
            if (AppUtils.isFinishingOrDestroyed(activity)) return;

            adapter.swapCursor(cursor);
            // The concatenated adapter is attached only once, after the first cursor is in place.
            if (recyclerView.getAdapter() != concatAdapter) {
                recyclerView.setAdapter(concatAdapter);
            }

            // Uses the loader's id, which is the same value as the groupId field, to pick how the
            // title is set.
            int groupId = ((TypedCursorLoader) loader).getId();
            // ordinary template groups have ids below 10000
            if (groupId < 10000) {
                Bundle arguments = getArguments();
                String title = arguments.getString(EXTRA_TITLE);
                Resources resources = activity.getResources();
                // The subtitle counts the cursor's rows, and a positive news count from the
                // arguments adds a second phrase.
                String subtitle = resources.getQuantityString(R.plurals.effects, cursor.getCount(), cursor.getCount());
                int news = arguments.getInt(NEWS);
                if (news > 0) {
                    subtitle += " " + resources.getQuantityString(R.plurals.new_effects, news, news);
                }
                activity.setTitleText(title);
                activity.setSubtitleText(subtitle);
            } else if (groupId == 10003) {
                updateSeasonalTicker();
            }

            updateHeaderPositions();
        } catch (Throwable t) {
            Log.i(TAG, "TemplateGroupId=" + getGroupId(), t);
        }
    }

    /**
     * Reads the ticker text from the seasonal preferences and stops if the adapter reports that it
     * did not accept the text. The ticker is first in the list, so position 0 spans the full width
     * while there is text and loses that span when the text is empty.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void updateSeasonalTicker() {
        Activity activity = getActivity();
        if (AppUtils.isFinishingOrDestroyed(activity) || concatAdapter == null || seasonalAdapter == null) {
            return;
        }

        SharedPreferences prefs = activity.getSharedPreferences("seasonal", Context.MODE_MULTI_PROCESS);
        String text = prefs.getString("ETicker", null);
        if (!seasonalAdapter.setTickerText(text)) {
            return;
        }

        if (TextUtils.isEmpty(text)) {
            layoutManager.removeFullSpan(0);
        } else {
            // Adds the span only when no full-span position is recorded, so it is not added twice.
            if (layoutManager.getFullSpanPositions().size() < 1) {
                layoutManager.addFullSpan(0);
            }
        }
    }

    /**
     * Counts the grid positions and gives each extra adapter its slot. With 10 templates and a
     * header the count is 12, the header gets 12 >> 1 = 6 and a one-item footer gets 11; a
     * carousel that accepts a position adds one before those are set. Without ads, data or the
     * concatenated adapter, every slot is reset to NO_POSITION.
     */
    final void updateHeaderPositions() {
        int totalPages = RecyclerView.NO_POSITION;
        if (AppUtils.isAdsEnabled(getContext()) && concatAdapter != null) {
            int items = adapter.getItemCount();
            if (items > 0) {
                int headerPosition = headerAdapter != null ? 1 : 0;
                totalPages = items + headerPosition + (headerAdapter == null ? 0 : 1);
                // The carousel is placed only without main tabs, or when this fragment is the
                // selected tab.
                if (carouselAdapter != null && (!AppUtils.hasMainTabs() || (getParentFragment() instanceof MainTabsFragment
                        && ((MainTabsFragment) getParentFragment()).isFragmentSelected(this)))) {
                    int position = resolvePosition(totalPages);
                    if (setSelectedPosition(position)) {
                        ++totalPages;
                    }
                }
                if (headerAdapter != null) {
                    headerAdapter.setPosition(totalPages >> 1);
                }
                if (footerAdapter != null) {
                    footerAdapter.setPosition(totalPages - footerAdapter.getItemCount());
                }
                return;
            }
        }
        if (carouselAdapter != null) {
            carouselAdapter.setPosition(RecyclerView.NO_POSITION);
        }
        if (headerAdapter != null) {
            headerAdapter.setPosition(RecyclerView.NO_POSITION);
        }
        if (footerAdapter != null) {
            footerAdapter.setPosition(RecyclerView.NO_POSITION);
        }
    }

    private boolean shouldRefresh() {
        return false;
    }

    private int resolvePosition(int totalPages) {
        return RecyclerView.NO_POSITION;
    }

    /**
     * Stores the requested position even when it will be hidden. Under main tabs an unselected
     * fragment gives the carousel NO_POSITION, and true comes back only when the carousel actually
     * got a position.
     */
    private boolean setSelectedPosition(int position) {
        boolean result = false;
        if (carouselAdapter != null) {
            selectedPosition = position;
            if (position >= 0 && AppUtils.hasMainTabs()) {
                Fragment fragment = getParentFragment();
                if (fragment instanceof MainTabsFragment && !((MainTabsFragment) fragment).isFragmentSelected(this)) {
                    position = RecyclerView.NO_POSITION;
                }
            }
            carouselAdapter.setPosition(position);
            result = position != RecyclerView.NO_POSITION;
        }
        return result;
    }

    public void refreshAdapter() {
        // Also called on low memory.
        if (concatAdapter != null) concatAdapter.refresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Under main tabs, hiding is passed on only when the parent is not on the Favorites page,
        // so in that case the favorites selection is kept; without main tabs hiding does nothing
        // here.
        if (isVisibleToUser) {
            onVisibilityChanged(true);
        } else if (AppUtils.hasMainTabs()) {
            Fragment fragment = getParentFragment();
            if ((fragment instanceof MainTabsFragment) && ((MainTabsFragment) fragment).getSelectedPage() != MainPage.Favorites)
                onVisibilityChanged(false);
        }
    }

    public void onVisibilityChanged(boolean visible) {
        // The delete button shows only when the fragment is visible, resumed and has a selection.
        updateFabVisibility(visible && isResumed());

        if (groupId == 10002) {
            if (AppUtils.hasMainTabs()) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    // Toolbar clicks reach the menu listener only while favorites is visible.
                    activity.setToolbarMenuListener(visible ? menuListener : null);
                }
            }
            if (!visible) {
                resetFavoriteSelection();
            }
        }

        if (pendingRefresh) {
            shouldRefresh();
        }

        // When visible with no carousel position, the layout is recomputed; otherwise the stored
        // position is reapplied, which checks the tab selection again.
        if (visible && selectedPosition < 0) {
            updateHeaderPositions();
        } else {
            setSelectedPosition(selectedPosition);
        }
    }

    public void notifyFavoritesChanged() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            int group = arguments.getInt(GROUP_ID);
            // Only the seasonal group sends a change notice on TEMPLATES_URI.
            if (group == 10003) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.getContentResolver().notifyChange(TemplateDao.TEMPLATES_URI, null);
                }
            }
        }
    }

    public int getGroupId() {
        Bundle arguments = getArguments();
        // Returns -1 when there are no arguments or no group id.
        return arguments != null ? arguments.getInt(GROUP_ID, -1) : -1;
    }

    public static Bundle popularArguments() {
        return buildArguments(10001, "popular");
    }

    public static Bundle seasonalArguments() {
        return buildArguments(10003, "seasonal");
    }

    public static Bundle favoritesArguments() {
        return buildArguments(10002, "favorites");
    }

    public static Bundle createArguments(Context context, int groupId, String groupName, int news) {
        Bundle args = buildArguments(groupId, groupName);
        String[] names = context.getResources().getStringArray(R.array.group_names);
        // Ordinary group ids are 1-based indexes into group_names: id 1 takes the first name, and
        // an id of 0 or one past the array's end throws.
        args.putString(android.content.Intent.EXTRA_TITLE, names[groupId - 1]);
        args.putInt(NEWS, news);
        return args;
    }

    private static Bundle buildArguments(int groupId, String groupName) {
        Bundle args = new Bundle();
        args.putInt(GROUP_ID, groupId);
        args.putString("group_name", groupName);
        return args;
    }

    public static int groupIdOf(Bundle args) {
        return args != null ? args.getInt(GROUP_ID, -1) : -1;
    }

    public boolean isSpecialGroup() {
        Bundle arguments = null;
        // True only under main tabs and only for ids above 10000, which are popular, favorites and
        // seasonal.
        return AppUtils.hasMainTabs() && (arguments = getArguments()) != null
                && arguments.getInt(TemplateListFragment.GROUP_ID) > 10000;
    }

    private void updateFabVisibility(boolean show) {
        if (deleteFab != null) {
            if (show && ((MultiChoiceAdapter) adapter).getSelectedItems().size() > 0) {
                deleteFab.show();
            } else {
                deleteFab.hide();
            }
        }
    }

    final void resetFavoriteSelection() {
        // Relies on deleteFab, which onViewCreated sets for group 10002.
        if (groupId == 10002 && adapter != null) {
            ((MultiChoiceAdapter) adapter).clearSelection();
            deleteFab.hide();
        }
    }
}
