/*
 * Checks how GroupedRecyclerAdapter lays a header, a category list and a group title end to end as
 * one flat list. It also checks that each flat position maps back to its group, that group's index
 * among the groups, and its position inside the group. With count category items, flat 0 is the
 * header, flats 1 to count are the categories, and count + 1 is the title.
 */
package com.norvenia.photolab.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.Context;

import com.norvenia.photolab.adapters.menu.GroupTitleAdapter;
import com.norvenia.photolab.adapters.menu.HeaderAdapter;
import com.norvenia.photolab.adapters.menu.NotifyingAdapter;
import com.norvenia.photolab.adapters.menu.SideCategoryAdapter;
import com.norvenia.photolab.models.GroupModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GroupedRecyclerAdapterTest {

    @Test
    public void mapsFlatPositionsToGroups() {
        Context context = RuntimeEnvironment.getApplication();
        HeaderAdapter header = new HeaderAdapter(context);
        SideCategoryAdapter pages = new SideCategoryAdapter(context);
        pages.setCategories(new GroupModel[]{new GroupModel(1, "art", false, 0), new GroupModel(2, "filters", true, 2)});
        GroupTitleAdapter title = new GroupTitleAdapter(context);
        GroupedRecyclerAdapter grouped = new GroupedRecyclerAdapter(Arrays.<NotifyingAdapter>asList(header, pages, title));
        int count = pages.getItemCount();

        // The header and the title each add one item, as the +2 expects.
        assertEquals(count + 2, grouped.getItemCount());
        // Flat position count is the last category item: one header item comes first, so it is
        // item count - 1 of group 1.
        AdapterPosition lastPage = grouped.resolveItem(count);
        assertSame(pages, lastPage.group);
        assertEquals(1, lastPage.groupIndex);
        assertEquals(count - 1, lastPage.positionInGroup);
        assertSame(title, grouped.resolveItem(count + 1).group);
        assertEquals(count + 1, grouped.getFlatPosition(title, 0));
        assertEquals(1 << 8, grouped.getItemViewType(1));
        // A position one past the end throws IllegalStateException rather than returning a result.
        try {
            grouped.resolveItem(count + 2);
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
