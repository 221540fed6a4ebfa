/*
 * Tab screen built from a ViewPager backed by MainPagerAdapter and linked to the activity's
 * TabLayout. It tells MainActivity which MainPage is shown. Pages are addressed by their index in
 * MainPage.TAB_PAGES, both for selection and for lookups through the adapter.
 */
package com.norvenia.photolab.chooser;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvenia.photolab.activities.MainActivity;
import com.norvenia.photolab.adapters.MainPagerAdapter;
import com.norvenia.photolab.models.MainPage;
import com.norvenia.qtphotolabpro.R;

public class MainTabsFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private ViewPager pager;
    private MainPagerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_tabs, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        pager = (ViewPager) v.findViewById(R.id.pager);
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        adapter = new MainPagerAdapter(getContext(), getChildFragmentManager());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);
        ((TabLayout) getActivity().findViewById(R.id.tabs)).setupWithViewPager(pager);
        // Applied only on first creation; after a restore the pager keeps the page it had.
        if (savedInstanceState == null) {
            pager.setCurrentItem(MainPage.TAB_PAGES.indexOf(MainPage.Default));
        }
    }

    public void selectPage(MainPage page) {
        pager.setCurrentItem(MainPage.TAB_PAGES.indexOf(page));
    }

    /**
     * The host activity must be a MainActivity; every selected page is forwarded to it.
     */
    @Override
    public void onPageSelected(int position) {
        ((MainActivity) getActivity()).onPageShown(adapter.getTabPage(position));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public MainPage getSelectedPage() {
        return adapter.getTabPage(pager.getCurrentItem());
    }

    public boolean isFragmentSelected(Fragment fragment) {
        // Compares identity with the fragment the adapter has cached for the current page, so a
        // fragment not cached there counts as not selected.
        return adapter.getCachedFragment(pager.getCurrentItem()) == fragment;
    }
}
