/*
 * Enumerates the main pages, each tying a side-navigation icon source and title string to a
 * Fragment class and optional default arguments. Side-navigation ids are derived from enum
 * ordinals. Category, the last constant, never appears, and outside the Play market PhotoCollada
 * is dropped, so every later id shifts down by one. getSideNavigationPagesCount,
 * getSideNavigationPageId and getSideNavigationPage must agree on this mapping, which depends on
 * the order of the constants. In home-only mode the menu collapses to a single entry, id 0, which
 * is Categories.
 */
package com.norvenia.photolab.models;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.norvenia.photolab.MarketConfig;
import com.norvenia.photolab.chooser.ColladaFragment;
import com.norvenia.photolab.chooser.TemplateGroupListFragment;
import com.norvenia.photolab.chooser.TemplateListFragment;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.qtphotolabpro.R;

import java.util.Arrays;
import java.util.List;

import settings.Market;

public enum MainPage implements Parcelable {
    Seasonal(
            new SeasonalSideIconSource(),
            R.string.page_seasonal,
            TemplateListFragment.class,
            TemplateListFragment.seasonalArguments()),
    Popular(
            new PopularSideIconSource(),
            R.string.page_featured,
            TemplateListFragment.class,
            TemplateListFragment.popularArguments()),
    Favorites(
            new FavoritesSideIconSource(),
            R.string.page_favorites,
            TemplateListFragment.class,
            TemplateListFragment.favoritesArguments()),
    PhotoCollada(
            new PhotoColladaSideIconSource(),
            R.string.page_photo_collada,
            ColladaFragment.class,
            null),
    Categories(
            new HomeCategoriesSideIconSource(),
            R.string.page_categories,
            TemplateGroupListFragment.class,
            null),
    /**
     * Has no icon source and no title and is excluded from side navigation; being the last
     * constant is what lets the count subtract one for it.
     */
    Category(
            null,
            0,
            TemplateListFragment.class,
            null);

    public static MainPage Default = Categories;
    /**
     * Tab order is fixed at class load from MarketConfig.market and differs from declaration
     * order; PhotoCollada is appended only for the Play market.
     */
    public static final List<MainPage> TAB_PAGES =
            Market.Play.equals(MarketConfig.market)
                    ? Arrays.asList(Seasonal, Categories, Popular, Favorites, PhotoCollada)
                    : Arrays.asList(Seasonal, Categories, Popular, Favorites);

    public final int nameResId;

    private final Class<? extends Fragment> fragmentClass;
    private final Bundle fragmentArgs;
    private final SideIconSource mIconProvider;

    private MainPage(
            SideIconSource iconProvider,
            int nameResId,
            Class<? extends Fragment> fragmentClass,
            Bundle fragmentArgs
    ) {
        mIconProvider = iconProvider;
        this.nameResId = nameResId;
        this.fragmentClass = fragmentClass;
        this.fragmentArgs = fragmentArgs;
    }

    public int getSideNavigationTitleResId() {
        // Home-only mode shows the home title for every page instead of the page's own name.
        return AppUtils.isHomeOnlyMode() ? R.string.page_home : nameResId;
    }

    public int getSideNavigationIconResId() {
        // Returns 0, meaning no icon, when there is no icon source, as for Category.
        return mIconProvider == null ? 0 : mIconProvider.getIconRes();
    }

    public Fragment getFragment(Context context, Bundle initArgs) {
        // An explicit initArgs replaces the constant's default arguments entirely; the two are not
        // merged.
        return Fragment.instantiate(context, fragmentClass.getName(), initArgs == null ? fragmentArgs : initArgs);
    }

    public Bundle getFragmentArgs() {
        // Returns a copy so that callers cannot alter the Bundle shared by every use of this
        // constant.
        return fragmentArgs == null ? null : new Bundle(fragmentArgs);
    }

    private static boolean isPlayMarket(Context context) {
        return MarketConfig.market == Market.Play;
    }

    public static int getSideNavigationPagesCount(Context context) {
        int count;
        if (AppUtils.isHomeOnlyMode()) {
            count = 1;
        } else {
            // Six constants minus Category gives 5 pages with the Play market; the next step makes
            // it 4 otherwise.
            count = values().length - 1;
            if (!isPlayMarket(context)) {
                --count;
            }
        }
        return count;
    }

    public static int getSideNavigationPageId(Context context, MainPage page) {
        int id;
        // Home-only mode maps every page, Category included, to the single id 0 without any check.
        if (AppUtils.isHomeOnlyMode()) {
            id = 0;
        } else {
            if (Category.equals(page)) {
                throw new IllegalStateException(TAG + ": Side navigation may not contain TabPage.Category!");
            }

            // Ordinals map directly to ids up to PhotoCollada; outside Play each later page shifts
            // down by one, so Categories, ordinal 4, gets id 3.
            id = page.ordinal();

            final int photoCollageOrdinal = PhotoCollada.ordinal();
            if (id >= photoCollageOrdinal && !isPlayMarket(context)) {
                if (id == photoCollageOrdinal) {
                    throw new IllegalStateException(TAG + ": Side navigation may not contain TabPage.PhotoCollada!");
                }

                --id;
            }
        }

        return id;
    }

    public static MainPage getSideNavigationPage(Context context, int pageId) {
        MainPage page;
        if (AppUtils.isHomeOnlyMode()) {
            if (pageId != 0) {
                throw new IllegalStateException(TAG + ": Invalid page id(" + pageId + ")!");
            }
            page = Categories;
        } else {
            // The bounds come from the count for the current market, so id 4 is rejected outside
            // Play.
            if (pageId < 0 || pageId >= getSideNavigationPagesCount(context)) {
                throw new IllegalStateException(TAG + ": Invalid page id!");
            }

            // Reverses the shift made in getSideNavigationPageId: outside Play, id 3 becomes
            // ordinal 4, which is Categories.
            if (pageId >= PhotoCollada.ordinal() && !isPlayMarket(context)) {
                ++pageId;
            }
            page = values()[pageId];
        }

        return page;
    }

    public static final String EXTRA = MainPage.class.getSimpleName();
    public static final String TAG = AppUtils.getTag(MainPage.class);

    public static final Parcelable.Creator<MainPage> CREATOR
            = new MainPageCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written, so the reader must map it back through the same constant
        // order.
        dest.writeInt(ordinal());
    }
}
