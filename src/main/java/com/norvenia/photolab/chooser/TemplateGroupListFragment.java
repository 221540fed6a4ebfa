/*
 * Shows template categories in a grid loaded from TemplateDao through a GroupCursorLoader. The
 * category adapter is wrapped in a GroupedRecyclerAdapter, followed by a DefaultAdapter on the
 * Play market with ads enabled. That wrapper is attached only once the first cursor arrives. Taps
 * go to CategoryClickListener, which reads groupAdapter and categoryAdapter directly, and
 * resetting the loader or destroying the view detaches the adapter and clears the cursor.
 */
package com.norvenia.photolab.chooser;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvenia.photolab.activities.MainActivity;
import com.norvenia.photolab.adapters.GroupedRecyclerAdapter;
import com.norvenia.photolab.adapters.HolderAction;
import com.norvenia.photolab.adapters.menu.DefaultAdapter;
import com.norvenia.photolab.adapters.menu.GroupAdapter;
import com.norvenia.photolab.adapters.menu.NotifyingAdapter;
import com.norvenia.photolab.controls.recycler.GridSpacingDecoration;
import com.norvenia.photolab.database.TemplateDao;
import com.norvenia.photolab.loader.GroupCursorLoader;
import com.norvenia.photolab.MarketConfig;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.ErrorUtils;
import com.norvenia.qtphotolabpro.R;

import java.util.ArrayList;
import java.util.List;

import settings.Market;

public class TemplateGroupListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = AppUtils.getTag(TemplateGroupListFragment.class);

    private RecyclerView recyclerView;
    GroupedRecyclerAdapter groupAdapter;
    GroupAdapter categoryAdapter;
    private TemplateDao dataSource;

    /**
     * Created with the fragment instance so it can read the adapters that onViewCreated builds
     * later.
     */
    private HolderAction itemClickListener = new CategoryClickListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.templ_group_list, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        final Context application = getContext();
        Resources res = getResources();

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        int columnCount = getResources().getInteger(R.integer.grid_col_num);
        int divider = res.getDimensionPixelSize(R.dimen.group_grid_divider);
        int edge = res.getDimensionPixelSize(R.dimen.group_grid_edge);
        recyclerView.setLayoutManager(new GridLayoutManager(application, columnCount, GridLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new GridSpacingDecoration(columnCount, divider, true, edge));
        // Side padding is the edge width minus the divider, e.g. a 16 px edge and an 8 px divider
        // give 8 px. Turning clipToPadding off lets rows scroll through that padding.
        int padding = edge - divider;
        if (padding > 0) {
            recyclerView.setPadding(padding, 0, padding, 0);
            recyclerView.setClipToPadding(false);
        }

        List<NotifyingAdapter> adapters = new ArrayList<>(2);

        // Each item gets an equal share of the display width, e.g. 1080 px over 3 columns is 360
        // px.
        int itemWidth = (int) (AppUtils.getDisplaySize(application).x / (float) columnCount);

        categoryAdapter = new GroupAdapter(application, itemWidth);
        categoryAdapter.setListener(itemClickListener);

        adapters.add(categoryAdapter);

        // The extra adapter is appended after the categories only on the Play market with ads
        // enabled.
        if (AppUtils.isAdsEnabled(application) && MarketConfig.market == Market.Play) {
            adapters.add(new DefaultAdapter(application, itemWidth));
        }

        groupAdapter = new GroupedRecyclerAdapter(adapters);

        // Loader id 99000 must match the check in updateCursor, which ignores cursors from other
        // ids.
        getLoaderManager().initLoader(99000, null, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MainActivity activity = (MainActivity) getActivity();
        // The cast requires a MainActivity host; the main menu and showAd(true) apply only when
        // the main menu may show and is not hidden.
        if (AppUtils.canShowMainMenu(activity) && !AppUtils.isMenuHidden()) {
            activity.inflateToolbarMenu(R.menu.main);
            activity.showAd(true);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final FragmentActivity activity = getActivity();
        if (AppUtils.isFinishingOrDestroyed(activity)) {
            return null;
        }

        // The DAO is created once and reused by later loaders.
        if (dataSource == null) {
            dataSource = new TemplateDao(activity);
        }

        return new GroupCursorLoader(activity, dataSource);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        updateCursor(loader, cursor);
    }

    public void updateCursor(Loader<Cursor> loader, Cursor cursor) {
        try {
            // Cursors that are null, closed or from another loader, or that arrive before the
            // adapters exist, are ignored. The first valid one also attaches groupAdapter, so the
            // grid stays empty until data loads.
            if (categoryAdapter != null && cursor != null && !cursor.isClosed() &&
                    loader.getId() == 99000) {
                categoryAdapter.swapCursor(cursor);
                if (recyclerView.getAdapter() != groupAdapter) {
                    recyclerView.setAdapter(groupAdapter);
                }
            }
        } catch (Throwable tr) {
            // Errors during the swap are shown to the user instead of crashing the screen.
            ErrorUtils.showError(getActivity(), TAG, tr);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter is detached before its cursor is cleared, as in onDestroyView; the next
        // valid cursor reattaches it.
        recyclerView.setAdapter(null);
        categoryAdapter.swapCursor(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView.setAdapter(null);
        categoryAdapter.swapCursor(null);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (groupAdapter != null) {
            groupAdapter.refresh();
        }
    }
}
