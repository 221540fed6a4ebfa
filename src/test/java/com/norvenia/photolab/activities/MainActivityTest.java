package com.norvenia.photolab.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvenia.photolab.chooser.TemplateGroupListFragment;
import com.norvenia.photolab.models.MainPage;
import com.norvenia.qtphotolabpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheTabsAndTheCategoryGrid() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(MainPage.TAB_PAGES.size(), tabs.getTabCount());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            assertEquals(activity.getString(MainPage.TAB_PAGES.get(i).nameResId).toUpperCase(),
                    tabs.getTabAt(i).getText().toString());
        }
        assertEquals(MainPage.TAB_PAGES.indexOf(MainPage.Categories), tabs.getSelectedTabPosition());

        String[] names = activity.getResources().getStringArray(R.array.group_names);
        RecyclerView grid = findGrid(activity);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 5000);
        assertEquals(names.length, grid.getAdapter().getItemCount());
        View first = grid.getLayoutManager().findViewByPosition(0);
        assertEquals(names[0], ((TextView) first.findViewById(android.R.id.title)).getText().toString());
    }

    private static RecyclerView findGrid(MainActivity activity) {
        Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
            if (page instanceof TemplateGroupListFragment) {
                return (RecyclerView) page.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("no category grid");
    }
}
