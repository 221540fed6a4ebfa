/*
 * Hosts the album grid for a social provider: it builds the RecyclerView, then runs
 * AlbumListLoader through the LoaderManager under one fixed id, and AlbumsLoaderCallbacks writes
 * each result back into albums and the adapter. AlbumsScrollListener calls loadMore at the end of
 * the list, and EmptyViewClickListener clears albums before calling reload so that the first page
 * is fetched again. The cover cache is cleared when the fragment is hidden, stopped or low on
 * memory.
 */
package com.norvenia.photolab.social;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.norvenia.photolab.chooser.BaseFragment;
import com.norvenia.photolab.controls.recycler.EmptyRecyclerView;
import com.norvenia.photolab.controls.recycler.GridSpacingDecoration;
import com.norvenia.photolab.social.data.Album;
import com.norvenia.photolab.social.data.PagedResult;
import com.norvenia.qtphotolabpro.R;

public class AlbumsFragment extends BaseFragment {
    EmptyRecyclerView recyclerView;
    GridLayoutManager layoutManager;
    AlbumAdapter adapter;
    SocialDelegate socialSource;
    boolean loadingMore = false;
    /**
     * Last delivered page; it holds every earlier item too, because the loader prepends the cached
     * list. Its getNext() is the cursor for the following page, and null means no page has loaded
     * yet.
     */
    PagedResult<Album> albums = null;

    private RecyclerView.OnScrollListener scrollListener = new AlbumsScrollListener(this);
    private final LoaderManager.LoaderCallbacks<PagedResult<Album>> loaderCallbacks = new AlbumsLoaderCallbacks(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps albums across configuration changes, so a later reload
        // hands it to AlbumListLoader, which delivers that cached page without a new fetch.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.social_albums, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final SocialMainActivity activity = (SocialMainActivity) getActivity();
        socialSource = activity.getProvider();
        // setupRecycler must run before reload, because reload notifies the adapter that
        // setupRecycler creates.
        setupRecycler(view);
        reload();
        activity.setBackButtonVisible(true);
        activity.setTitle(R.string.social_select_album);
        if (activity.getSelectedCount()>0)
            activity.inflateToolbarMenu(R.menu.social);
        Menu menu = activity.getToolbarMenu();
        if (menu != null) {
            // The lookup keeps a recreated view from adding the logout item a second time.
            if (menu.findItem(4654) == null) {
                MenuItem item = menu.add(Menu.NONE, 4654, Menu.NONE, R.string.social_logout);
                item.setIcon(R.drawable.ic_signout);
                MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }
    }

    /**
     * adapter is null until setupRecycler runs, so calls that arrive before the view exists do
     * nothing.
     */
    public void clearAdapterCache() {
        if(adapter != null)
            adapter.clearCache();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            clearAdapterCache();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        clearAdapterCache();
    }

    @Override
    public void onStop() {
        super.onStop();
        clearAdapterCache();
    }

    private void setupRecycler(View view) {
        final Activity activity = getActivity();
        final Resources res = activity.getResources();
        recyclerView = (EmptyRecyclerView) view.findViewById(android.R.id.list);
        int spanCount = getResources().getInteger(R.integer.grid_col_num);
        layoutManager = new GridLayoutManager(activity, spanCount);

        recyclerView.setLayoutManager(layoutManager);

        final int spacing = res.getDimensionPixelSize(R.dimen.group_grid_divider);
        final int edgePadding = res.getDimensionPixelSize(R.dimen.group_grid_edge);

        GridSpacingDecoration spacingDecoration = new GridSpacingDecoration(spanCount, spacing, true, edgePadding);
        recyclerView.addItemDecoration(spacingDecoration);

        // Only the part of edgePadding beyond spacing is added as left and right margins, e.g.
        // edge 16px and spacing 8px give 8px on each side; nothing changes when the edge is not
        // larger.
        int extraEdgeMargin = edgePadding - spacing;
        if (extraEdgeMargin > 0) {
            ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = ((ViewGroup.MarginLayoutParams) lp);
                marginLayoutParams.rightMargin = extraEdgeMargin;
                marginLayoutParams.leftMargin = extraEdgeMargin;
                recyclerView.setLayoutParams(marginLayoutParams);
            }
        }


        adapter = new AlbumAdapter(activity);
        adapter.setAlbums(null);
        adapter.setItemClickListener(new AlbumItemClickListener(this, activity));

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);

        View empty = view.findViewById(android.R.id.empty);
        empty.setOnClickListener(new EmptyViewClickListener(this));
        recyclerView.setEmptyView(empty);
    }

    public void loadMore() {
        // A new page is requested only when no load is running, a provider exists and the last
        // page has a next cursor; the loader then prepends albums to the new page.
        if (!isLoaderRunning() && socialSource != null && albums != null && albums.getNext() != null) {
            startLoader(true);
        }
    }

    public boolean isAdapterEmpty() {
        return adapter.albums == null || adapter.albums.size() == 0;
    }

    public void reload() {
        // The running check and the restart happen under one lock on the class, shared by every
        // instance; a reload made while a load is running is dropped.
        if (isAdded() && socialSource != null && socialSource.canLoad()) {
            synchronized (AlbumsFragment.class) {
                if (!isLoaderRunning()) {
                    cancelLoader();
                    adapter.notifyDataSetChanged();
                    startLoader(false);
                }
            }
        }
    }

    /**
     * The NEXT flag tells onCreateLoader whether to fetch the page after albums; restartLoader
     * replaces an existing loader, so the new one reads the current albums as its cache.
     */
    private void startLoader(boolean loadNext) {
        final Bundle args = new Bundle();
        args.putBoolean("NEXT", loadNext);

        final LoaderManager lm = getLoaderManager();
        final Loader<PagedResult<Album>> loader = lm.getLoader(112233);
        if (loader != null) {
            lm.restartLoader(112233, args, loaderCallbacks);
        } else {
            lm.initLoader(112233, args, loaderCallbacks);
        }
    }

    private boolean isLoaderRunning() {
        if (isAdded()) {
            final LoaderManager lm = getLoaderManager();
            return lm.hasRunningLoaders()
                    && lm.getLoader(112233) != null
                    && lm.getLoader(112233).isStarted();
        }
        return false;
    }

    /**
     * Destroying the loader resets it, so AlbumListLoader drops any result that arrives later;
     * reload does this before it starts a new loader.
     */
    private void cancelLoader() {
        if (isAdded()) {
            final LoaderManager lm = getLoaderManager();
            if (lm.hasRunningLoaders() && lm.getLoader(112233) != null) {
                lm.destroyLoader(112233);
            }
        }
    }
}
