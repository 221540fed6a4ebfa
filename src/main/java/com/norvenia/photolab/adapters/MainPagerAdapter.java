/*
 * Pager adapter whose pages come from MainPage.TAB_PAGES: getItem builds each page's fragment with
 * this context, and titles are the page's name resource upper-cased with the app typeface applied.
 */
package com.norvenia.photolab.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.norvenia.photolab.models.MainPage;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.FontUtils;

public class MainPagerAdapter extends CachedFragmentPagerAdapter {

    private final Context context;

    public MainPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for a fragment only when it has none for this position yet.
        return MainPage.TAB_PAGES.get(position).getFragment(this.context, null);
    }

    public MainPage getTabPage(int position) {
        // Unlike getItem and getPageTitle, this checks bounds and returns null for positions
        // outside TAB_PAGES.
        return position >= 0 && position < MainPage.TAB_PAGES.size() ? MainPage.TAB_PAGES.get(position) : null;
    }

    @Override
    public int getCount() {
        return MainPage.TAB_PAGES.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return AppUtils.applyTypeface(
                context.getString(
                        MainPage.TAB_PAGES.get(position).nameResId)
                        .toUpperCase(),
                FontUtils.getTypeface(context));
    }
}
