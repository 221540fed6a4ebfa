/*
 * Two-page pager: position 0 is RecentFragment and any other position is SamplesFragment, titled
 * by the last_used and samples strings with the app typeface.
 */
package com.norvenia.photolab.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.FontUtils;
import com.norvenia.qtphotolabpro.R;

public class StartPagerAdapter extends CachedFragmentPagerAdapter {

    private final int pageCount = 2;

    private final Context context;
    private final Typeface typeface;

    public StartPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        // The typeface is loaded once here and reused for every title.
        this.typeface = FontUtils.getTypeface(context);
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment on each call; FragmentPagerAdapter calls this only when no
        // fragment exists yet for that page.
        return (position == 0) ? new RecentFragment() : new SamplesFragment();
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int nameResId = (position == 0) ? R.string.last_used : R.string.samples;
        return AppUtils.applyTypeface(
                this.context.getString(nameResId),
                this.typeface);
    }
}
