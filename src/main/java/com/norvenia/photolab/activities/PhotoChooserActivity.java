/*
 * Hosts the photo-picking screen for one template. onCreate reads the template id and photo limit
 * from the launching intent and loads the template through TemplateDao. If no template is found,
 * the activity finishes at once. Otherwise it adds a single-photo or multi-photo chooser fragment
 * under a fixed tag, passing the intent extras as that fragment's arguments. When favorites are
 * enabled, the favorite flag is read from the store, a content observer watches the templates URI,
 * and the toolbar's favorite item mirrors the flag.
 */
package com.norvenia.photolab.activities;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.Toolbar.OnMenuItemClickListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.norvenia.photolab.MarketConfig;
import com.norvenia.photolab.chooser.MultiPhotoChooserFragment;
import com.norvenia.photolab.chooser.PhotoChooserFragment;
import com.norvenia.photolab.database.TemplateDao;
import com.norvenia.photolab.models.TemplateModel;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.LicenseGate;
import com.norvenia.qtphotolabpro.R;

import settings.Market;

public class PhotoChooserActivity
        extends UploaderSensitiveActivity {

    public static final String TAG = AppUtils.getTag(PhotoChooserActivity.class);

    @Override
    protected int getContentContainerLayoutId() {
        return R.layout.photo_chooser_content_container;
    }

    /**
     * Set only on tablet layouts; while it is null, dispatchToToolbar forwards nothing.
     */
    private Toolbar tabletToolbar;

    TemplateModel template;
    TemplateDao templateStore;

    @Override
    protected int getBaseContentLayoutId() {
        return R.layout.photo_chooser_base_content;
    }

    @Override
    protected void initToolbarTitle() {
        final boolean toolbarOnTablet = getResources().getBoolean(R.bool.tablet_layouts);

        if(toolbarOnTablet) {
            setTitleText(null);
            setSubtitleText(null);
            setupBackButton();
        } else {
            super.initToolbarTitle();
        }
    }

   private LicenseGate uploader = null;
    /**
     * Photo limit. It is the intent's "max" extra, or the template's maxPhotos when that extra is
     * 0 or absent. A value above 1 selects the multi-photo fragment.
     */
    private int maxItems;

    private final ContentObserver favoriteObserver = new ContentChangeObserver(this, null);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        templateStore = new TemplateDao(PhotoChooserActivity.this);
        super.onCreate(savedInstanceState);

        final Bundle extras = getIntent().getExtras();

        maxItems = extras.getInt("max");

        // A missing EXTRA_UID gives id 0. If the store returns no template, the activity ends
        // before any fragment is added.
        long id = extras.getLong(Intent.EXTRA_UID, 0L);
        template = templateStore.getTemplate(id);
        if (template == null) {
            finish();
            return;
        }
        if (maxItems == 0) {
            maxItems = template.maxPhotos;
        }
        if (AppUtils.isFavoritesEnabled()) {
            favorite = templateStore.isFavorite(template.id);
            getContentResolver().registerContentObserver(TemplateDao.TEMPLATES_URI, true, favoriteObserver);
        }

        FragmentManager fm = getSupportFragmentManager();
        // The fixed tag lets a recreated activity find the fragment the framework restored. A
        // fragment is added when none exists, and replaced only when one exists but there is no
        // saved state.
        Fragment f = fm.findFragmentByTag("content_fragment_tag");
        if (f == null) {
            fm.beginTransaction().add(R.id.content_frame, createContentFragment(),
                    "content_fragment_tag").commitAllowingStateLoss();
        } else if (savedInstanceState == null){
            fm.beginTransaction().replace(R.id.content_frame, createContentFragment(),
                    "content_fragment_tag").commitAllowingStateLoss();
        }

        final boolean toolbarOnTablet = getResources().getBoolean(R.bool.tablet_layouts);

        if (toolbarOnTablet) {
            tabletToolbar = (Toolbar) findViewById(R.id.toolbar);
        } else {
            super.setTitleText(template.title);
        }

        // With at most one photo, the next button is removed from its parent view, so later
        // getNextFab calls find nothing.
        if (maxItems <= 1) {
            final FloatingActionButton next = getNextFab();
            if (next != null) {
                final ViewParent parent = next.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(next);
                }
            }
        }

        showAd(true);
    }

    public AppBarLayout getAppBarLayout() {
        return (AppBarLayout) findViewById(R.id.app_bar_layout);
    }

    @Override
    public View getToolbarContainer() {
        return findViewById(R.id.toolbar_background_layout);
    }

    public CardView getPreviewContainer() {
        return (CardView) findViewById(R.id.preview_container);
    }

    public ImageView getPreviewLarge() {
        return (ImageView) findViewById(R.id.preview_large);
    }

    public View getFaceDetectionIcon() {
        return findViewById(R.id.icon_face_detection);
    }

    public View getAnimatedIcon() {
        return findViewById(R.id.icon_animated);
    }

    public FloatingActionButton getNextFab() {
        return (FloatingActionButton) findViewById(R.id.next_fab);
    }

    public FloatingActionButton getDeleteFab() {
        return (FloatingActionButton) findViewById(R.id.delete_fab);
    }

    @Override
    public void onNavigateUpPressed() {
        finish();
    }

    /**
     * When "max" is 0, fills the extras with the template title and maxPhotos before handing them
     * to the fragment; for example, a template with maxPhotos 4 gives max 4. The fragment type
     * follows maxItems, which onCreate resolved the same way.
     */
    private PhotoChooserFragment createContentFragment() {
        final Bundle extras = getIntent().getExtras();

        if (extras.getInt("max") == 0) {
            extras.putString(Intent.EXTRA_TITLE, template.title);
            extras.putInt("max", template.maxPhotos);
        }

        if (MarketConfig.market == Market.Play) {
            // On the Play market a LicenseGate is created. Any failure is swallowed and leaves
            // uploader null, which onDestroy checks for.
            try {
                uploader = new LicenseGate(this, null, true);
            } catch (Throwable ignored) {
            }
        }

        PhotoChooserFragment fragment;

        if (maxItems > 1) {
            fragment = new MultiPhotoChooserFragment();
        } else {
            fragment = new PhotoChooserFragment();
        }

        fragment.setArguments(extras);

        return fragment;
    }

    /**
     * Forwards the touch to the tablet toolbar only when the raw position lies strictly inside its
     * bounds. For example, a toolbar at x 0 with width 800 accepts raw x values between 0 and 800,
     * exclusive. Otherwise, including on phone layouts, it returns false.
     */
    public boolean dispatchToToolbar(MotionEvent event) {
        if (tabletToolbar != null) {
            float x = event.getRawX();
            float y = event.getRawY();


            float toolbarX = tabletToolbar.getX();
            float toolbarY = tabletToolbar.getY();
            if (x > toolbarX && x < toolbarX + tabletToolbar.getWidth() &&
                    y > toolbarY && y < toolbarY + tabletToolbar.getHeight()) {
                return tabletToolbar.dispatchTouchEvent(event);
            }
        }

        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any exception thrown during dispatch is printed, and the event is reported as handled.
        try {
            return super.dispatchTouchEvent(event);
        }
        catch (Throwable tr) {
            tr.printStackTrace();
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(favoriteObserver);

        super.onDestroy();

        // Released only after the base class has finished its own teardown.
        if (uploader != null) {
            uploader.destroy();
            uploader = null;
        }
    }

    /**
     * After the base class inflates the menu, finds the favorite item and syncs its icon. It then
     * installs PhotoChooserMenuListener through the base method, because this class's override
     * only stores the listener.
     */
    @Override
    public void inflateToolbarMenu(final int menuRes) {
        super.inflateToolbarMenu(menuRes);

        final Menu menu = getToolbarMenu();

        if(menu != null ) {
            if (AppUtils.isFavoritesEnabled()) {
                favoriteItem = menu.findItem(R.id.favorite);
                updateFavoriteIcon();
            }

            super.setToolbarMenuListener(new PhotoChooserMenuListener(this));
        }
    }

    /**
     * Holds whatever is passed to this class's setToolbarMenuListener; nothing here installs it on
     * the toolbar.
     */
    OnMenuItemClickListener menuItemClickListener;

    @Override
    public void setToolbarMenuListener(final OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    private MenuItem favoriteItem;
    /**
     * Favorite state, read from the store in onCreate and displayed by updateFavoriteIcon.
     */
    boolean favorite;

    /**
     * Does nothing until inflateToolbarMenu has found the favorite item. True shows ic_favorite1
     * and checks the item; false shows ic_favorite0 and unchecks it.
     */
    final void updateFavoriteIcon() {
        if (favoriteItem != null) {
            favoriteItem.setIcon(favorite ? R.drawable.ic_favorite1 : R.drawable.ic_favorite0);
            favoriteItem.setChecked(favorite);
        }
    }

}
