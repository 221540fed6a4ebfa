/*
 * Hosts the recent-media grid inside a PhotoChooserFragment. onViewCreated builds the grid and the
 * RecentAdapter, then starts loader 0. onCreateLoader supplies a CollectionCursorLoader over a
 * RecentCache. Results arrive through onLoadFinished in showCursor, which swaps the cursor in,
 * attaches the adapter on the first valid result and picks the parent's tab. onDestroyView and
 * onLoaderReset detach and drop the adapter, so later calls must allow a null adapter.
 */
package com.norvenia.photolab.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvenia.photolab.chooser.ItemSelectListener;
import com.norvenia.photolab.chooser.RecentSelectionCallback;
import com.norvenia.photolab.chooser.PhotoChooserFragment;
import com.norvenia.photolab.controls.recycler.EmptyRecyclerView;
import com.norvenia.photolab.controls.recycler.GridSpacingDecoration;
import com.norvenia.photolab.database.RecentCache;
import com.norvenia.photolab.loader.CollectionCursorLoader;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.qtphotolabpro.R;

public class RecentFragment extends Fragment implements LoaderManager.LoaderCallbacks {

    private RecentCache store;
    private RecentAdapter adapter;
    private EmptyRecyclerView recyclerView;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The cast assumes the loader delivers a Cursor, as the loader from onCreateLoader does.
        showCursor(loader, (Cursor) data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.photo_chooser_tablet_tab_recent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (EmptyRecyclerView) view.findViewById(R.id.recent_list);
        recyclerView.setEmptyView(view.findViewById(R.id.recent_empty));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(true);

        Context context = getContext();
        Resources res = context.getResources();
        // The parent must be a PhotoChooserFragment; it is used without a null check here.
        PhotoChooserFragment parent = (PhotoChooserFragment) getParentFragment();

        int spanCount = parent.getSpanCount(res);
        int dividerSize = res.getDimensionPixelSize(R.dimen.last_used_divider);
        int edgeSize = res.getDimensionPixelSize(R.dimen.last_used_edge);

        recyclerView.setLayoutManager(new GridLayoutManager(context,
                spanCount));
        GridSpacingDecoration decoration = new GridSpacingDecoration(spanCount,
                dividerSize, false, edgeSize);
        recyclerView.addItemDecoration(decoration);
        // The adapter is not set on the list yet; showCursor attaches it once data arrives.
        this.adapter = new RecentAdapter(context,
                savedInstanceState,
                new ItemSelectListener(parent),
                new RecentSelectionCallback(parent));

        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        PhotoChooserFragment parent = (PhotoChooserFragment) getParentFragment();
        if (parent != null) {
            // Runs after onViewCreated, so the parent receives the adapter created there.
            parent.onAdapterReady(adapter);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the multi-selection, so a recreated adapter can restore it from
        // savedInstanceState.
        if(adapter != null) adapter.saveState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Retries failed thumbnail loads only when the adapter is attached and has rows.
        if(recyclerView.getAdapter() != null && adapter.getItemCount() > 0) adapter.refreshMissing();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if(adapter != null) {
            recyclerView.setAdapter(null);
            adapter.swapCursor(null);
            adapter = null;
        }
    }

    public RecentAdapter getAdapter() {
        return adapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Context context = getContext();
        // The store is created once and reused if the loader is created again.
        if(store == null) {
            store = new RecentCache(context);
        }
        return new CollectionCursorLoader(context, store);
    }

    public void showCursor(Loader<Cursor> loader, Cursor data) {
        try {
            // Null or closed cursors, and results that arrive while the activity is finishing or
            // destroyed, are dropped.
            if (data == null || data.isClosed() || AppUtils.isFinishingOrDestroyed(getActivity())) {
                return;
            }

            PhotoChooserFragment parent = (PhotoChooserFragment) getParentFragment();
            if (parent != null) {
                // Selects tab 0 when there are recent items and tab 1 when there are none.
                parent.selectTab(data.getCount() > 0 ? 0 : 1);
            }

            if (adapter != null) adapter.swapCursor(data);
            // Sets the adapter only on the first result; later results just swap the cursor.
            if (recyclerView.getAdapter() != adapter) {
                recyclerView.setAdapter(adapter);
            }
        } catch (Throwable ex) {
            // Any error while showing data is printed and not rethrown.
            ex.printStackTrace();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if(adapter != null) {
            recyclerView.setAdapter(null);
            adapter.swapCursor(null);
            adapter = null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Clears the adapter's bitmap cache; thumbnails reload on their next bind.
        if(adapter != null) adapter.releaseMemory();
    }

}
