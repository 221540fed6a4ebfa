/*
 * Shows one album's photos as a paged grid and runs the loading in a LoaderManager loader under
 * one fixed id. The first page loads when an album is set, or when the fragment resumes with an
 * empty grid; later pages load when scrolling reaches the last cell and the current result has a
 * next page. Loader events go to a PhotoLoaderCallbacks bound to this fragment, and photo taps go
 * to the activity through PhotoClickHandler, after which the Done item is shown only while
 * something is selected. Cached thumbnails are cleared when the fragment stops, is hidden or
 * memory runs low.
 */
package com.norvenia.photolab.social;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.norvenia.photolab.chooser.BaseFragment;
import com.norvenia.photolab.controls.recycler.EmptyRecyclerView;
import com.norvenia.photolab.controls.recycler.GridSpacingDecoration;
import com.norvenia.photolab.social.data.Album;
import com.norvenia.photolab.social.data.PagedResult;
import com.norvenia.photolab.social.data.Photo;
import com.norvenia.qtphotolabpro.R;

public class SocialPhotosFragment extends BaseFragment {
    /**
     * Null until setAlbum; no first page is loaded without it.
     */
    Album album;
    PhotoAdapter adapter;
    /**
     * Checked by the scroll listener before paging, which also clears it on every scroll state
     * change.
     */
    boolean loading = false;
    GridLayoutManager layoutManager;

    SocialDelegate socialSource;
    /**
     * The latest paged result; loadMore needs it non-null with a next page, and setAlbum resets it
     * to null.
     */
    PagedResult<Photo> photos = null;
    EmptyRecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener = new PhotoScrollListener(this);
    /**
     * Created once with the fragment, so the same callbacks object is passed to every init and
     * restart.
     */
    private final LoaderManager.LoaderCallbacks<PagedResult<Photo>> loaderCallbacks = new PhotoLoaderCallbacks(this);

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so album, provider and result survive while the
        // view is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.social_photos, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, so a retained fragment gets a fresh adapter whose list
        // starts null.
        initRecyclerView(view);

        final SocialMainActivity activity = (SocialMainActivity) getActivity();
        activity.setBackButtonVisible(true);
        activity.setTitle(R.string.social_select_photo);
        this.socialSource = activity.getProvider();
        // Inflated before updateMenu so the Done item exists when its visibility is set.
        activity.inflateToolbarMenu(R.menu.social);
        updateMenu();
    }

    final void updateMenu() {
        SocialMainActivity activity = (SocialMainActivity) getActivity();
        if (activity != null) {
            Menu menu = activity.getToolbarMenu();
            if (menu != null) {
                // Done is hidden with 0 selected photos and shown from 1 upward.
                menu.findItem(R.id.done).setVisible(activity.getSelectedCount() > 0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only an empty grid triggers a load on resume, so returning to a filled grid does not
        // fetch again.
        if (isAdapterEmpty()) {
            loadFirstPage();
        }
    }

    /**
     * Does nothing before initRecyclerView has created the adapter.
     */
    public void clearAdapterCache() {
        if (adapter != null) {
            adapter.clearCache();
        }
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only hiding clears the cache; becoming visible reloads nothing here.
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

    private void initRecyclerView(final View view) {
        Activity activity = getActivity();

        Resources res = activity.getResources();

        recyclerView = (EmptyRecyclerView) view.findViewById(R.id.rvPhotos);

        // The same column count goes to the layout manager and the spacing decoration so the gaps
        // match the columns.
        int num = res.getInteger(R.integer.social_grid_col_num);
        layoutManager = new GridLayoutManager(activity, num);
        recyclerView.setLayoutManager(layoutManager);

        final int spacing = res.getDimensionPixelSize(R.dimen.effect_grid_divider);
        final int padding = res.getDimensionPixelSize(R.dimen.effect_grid_edge);
        final GridSpacingDecoration decoration = new GridSpacingDecoration(num, spacing, true, padding);
        recyclerView.addItemDecoration(decoration);

        // The hosting activity must implement SocialListener, since it supplies the selected state
        // for every cell.
        adapter = new PhotoAdapter(activity, (SocialListener) this.getActivity());
        // With no list the item count is 0 until a page arrives, which also makes isAdapterEmpty
        // true.
        adapter.setPhotos(null);
        adapter.setItemClickListener(new PhotoClickHandler(this));

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);

        final View emptyView = view.findViewById(android.R.id.empty);
        // Taps on the empty view go to a ResetOnClickListener bound to this fragment.
        emptyView.setOnClickListener(new ResetOnClickListener(this));
        recyclerView.setEmptyView(emptyView);
    }

    public void loadMore() {
        // Paging needs no running loader, a provider, a current result and a next-page reference;
        // otherwise the call is ignored.
        if (!isLoaderRunning() && socialSource != null && photos != null && photos.getNext() != null) {
            startLoader(true);
        }
    }

    public Album getAlbum() {
        return album;
    }

    public void setAlbum(Album album) {
        // Stopping a running loader first lets the loadFirstPage call below pass its not-running
        // check, and clearing photos makes it start from the first page.
        stopLoader();
        this.album = album;
        this.photos = null;
        loadFirstPage();
    }

    final void loadFirstPage() {
        // Every condition must hold; for instance, a provider whose canLoad is false leaves the
        // grid untouched.
        if (!isLoaderRunning() && album != null && isAdded() && socialSource != null && socialSource.canLoad()) {
            // Notifies before loading so the grid redraws from the adapter's current list.
            adapter.notifyDataSetChanged();
            startLoader(false);
        }
    }

    public boolean isAdapterEmpty() {
        // Assumes the adapter exists, so it must not run before onViewCreated; onResume comes
        // after it.
        return adapter.getItemCount() == 0;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoaderManager lm = getLoaderManager();
        // A loader left under this id after recreation is found by startLoader and restarted with
        // NEXT set to false, attaching it to the current callbacks.
        if(lm != null && lm.getLoader(445566) != null) {
            startLoader(false);
        }
    }

    private void startLoader(boolean loadMore) {
        final Bundle args = new Bundle();
        // True when called from loadMore and false for a first page; the loader receives it in its
        // args.
        args.putBoolean("NEXT", loadMore);

        LoaderManager loaderManager = getLoaderManager();

        Loader loader = loaderManager.getLoader(445566);
        // initLoader would reuse an existing loader with its old args, so restartLoader is used
        // when one exists to apply the new NEXT value.
        if (loader != null) {
            loaderManager.restartLoader(445566, args, loaderCallbacks);
        } else {
            loaderManager.initLoader(445566, args, loaderCallbacks);
        }
    }

    /**
     * True only when the manager has running loaders and the loader under this id is started; a
     * detached fragment always gets false.
     */
    private boolean isLoaderRunning() {
        if (isAdded()) {
            LoaderManager loaderManager = getLoaderManager();
            if (loaderManager.hasRunningLoaders()) {
                Loader loader = loaderManager.getLoader(445566);
                if(loader != null && loader.isStarted()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void stopLoader() {
        if (isAdded()) {
            LoaderManager loaderManager = getLoaderManager();
            // Only a running loader is destroyed; an idle one under this id is kept.
            if (loaderManager.hasRunningLoaders() && loaderManager.getLoader(445566) != null) {
                loaderManager.destroyLoader(445566);
            }
        }
    }
}
