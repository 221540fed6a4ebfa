/*
 * Robolectric tests of the main screen: its tabs, the category grid, opening a group and going
 * back, the Popular, Seasonal and Favorites lists, the drawer, and the collada store links. Every
 * test builds the activity through start, which prepares storage and sets a server base before
 * setup and then drains the main looper. Lists are read by first waiting for the RecyclerView
 * adapter, then laying the view out at a fixed 1080x5000 so rows are bound, then collecting each
 * row's android.R.id.title text. Most user actions post work to the main looper, so each click is
 * followed by an explicit idle before anything is asserted.
 */
package com.norvenia.photolab.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.StateSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvenia.photolab.chooser.ColladaFragment;
import com.norvenia.photolab.chooser.PhotoChooserFragmentTest;
import com.norvenia.photolab.chooser.TemplateGroupListFragment;
import com.norvenia.photolab.database.TemplateDao;
import com.norvenia.photolab.chooser.TemplateListFragment;
import com.norvenia.photolab.models.MainPage;
import com.norvenia.photolab.utils.ServerSettings;
import com.norvenia.photolab.utils.analytics.AnalyticsEvent;
import com.norvenia.photolab.utils.analytics.AnalyticsManager;
import com.norvenia.qtphotolabpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheTabsAndTheCategoryGrid() throws Exception {
        MainActivity activity = start();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        // There is one tab per MainPage.TAB_PAGES entry, in list order, and each label is that
        // page's name resource upper-cased.
        assertEquals(MainPage.TAB_PAGES.size(), tabs.getTabCount());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            assertEquals(activity.getString(MainPage.TAB_PAGES.get(i).nameResId).toUpperCase(),
                    tabs.getTabAt(i).getText().toString());
        }
        assertEquals(MainPage.TAB_PAGES.indexOf(MainPage.Categories), tabs.getSelectedTabPosition());

        String[] names = activity.getResources().getStringArray(R.array.group_names);
        // groupId 0 makes tabPage accept the first TemplateGroupListFragment without comparing
        // group ids.
        RecyclerView grid = list(tabPage(activity, TemplateGroupListFragment.class, 0));
        assertEquals(names.length, grid.getAdapter().getItemCount());
        // The grid titles must equal R.array.group_names item for item and in the same order, not
        // merely in count.
        assertEquals(Arrays.asList(names), titles(grid));
    }

    @Test
    public void tappingATileShowsTheGroupsTemplatesAndBackReturns() throws Exception {
        MainActivity activity = start();
        RecyclerView grid = list(tabPage(activity, TemplateGroupListFragment.class, 0));

        // Clicking the first tile opens group 1, whose list is expected to hold exactly sketch and
        // posterize.
        grid.getChildAt(0).performClick();
        // The fragment transaction is queued on the main looper, so the new fragment is absent
        // from content_frame until the looper is drained.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(1, ((TemplateListFragment) shown).getGroupId());
        assertEquals(Arrays.asList("sketch", "posterize"), titles(list(shown)));
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals("Art", toolbar.getTitle().toString());
        // The subtitle starts with the plural effects string for a count of 2, which matches the
        // two templates listed above.
        assertTrue(toolbar.getSubtitle().toString().startsWith(
                activity.getResources().getQuantityString(R.plurals.effects, 2, 2)));

        // Back pops the group fragment, leaving an empty back stack, and the toolbar title changes
        // from the group name back to the app title.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Photo Lab PRO", toolbar.getTitle().toString());
    }

    @Test
    public void popularListsTheTemplatesInPopularOrder() throws Exception {
        MainActivity activity = start();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(MainPage.TAB_PAGES.indexOf(MainPage.Popular)).select();
        shadowOf(Looper.getMainLooper()).idle();

        // Popular is page 10001, and its titles must appear in exactly this order.
        assertEquals(Arrays.asList("sketch", "sepia", "grayscale", "animated_glow", "caricature"),
                titles(list(tabPage(activity, TemplateListFragment.class, 10001))));
    }

    @Test
    public void seasonalShowsTheStoredTickerAboveTodaysTemplates() throws Exception {
        // The ticker is written to the seasonal preferences under ETicker before the activity
        // exists, so the page finds it when first shown.
        RuntimeEnvironment.getApplication().getSharedPreferences("seasonal", Context.MODE_PRIVATE).edit()
                .putString("ETicker", "Winter is here").commit();
        MainActivity activity = start();

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(MainPage.TAB_PAGES.indexOf(MainPage.Seasonal)).select();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView seasonal = list(tabPage(activity, TemplateListFragment.class, 10003));
        layout(seasonal);
        // Row 0 is the ticker itself, a TextView placed ahead of the templates.
        View first = seasonal.getLayoutManager().findViewByPosition(0);
        assertEquals("Winter is here", ((TextView) first).getText().toString());
        // Only a lower bound is checked: at least one titled template must follow the ticker.
        assertTrue(titles(seasonal).size() >= 1);
    }

    @Test
    public void drawerOpensFromTheToolbarAndNavigates() throws Exception {
        MainActivity activity = start();
        // Drains the events logged during start, so get(0) below is the first event recorded after
        // the drawer opens.
        AnalyticsManager.getInstance(activity).drainEvents();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The navigation button is an ImageButton child of the toolbar, and clicking every
        // ImageButton found there opens the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        View window = activity.getWindow().getDecorView();
        layout(window);
        // The drawer opens with an animation, so 60 frames of 16 ms each, about one second, are
        // advanced and drawn into an offscreen 1080x5000 canvas before it counts as open.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 5000, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(canvas);
        }
        assertTrue(activity.sidePanel.isOpen());
        // The first event after opening must be a screen_view for the Main screen.
        AnalyticsEvent screenView = AnalyticsManager.getInstance(activity).drainEvents().get(0);
        assertEquals("screen_view", screenView.eventName);
        assertEquals("Main", screenView.screenName);

        RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.side_panel_list);
        layout(drawer);
        // getFlatPosition maps an index within one sub-adapter to its row in the combined drawer
        // list. Index 1 of categoryAdapter is expected to open group 2.
        int filters = activity.sidePanelAdapter.getFlatPosition(activity.categoryAdapter, 1);
        drawer.getLayoutManager().findViewByPosition(filters).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(2, ((TemplateListFragment) shown).getGroupId());
        // The checked state is read from the row's drawable state, which is what the user sees
        // highlighted.
        assertTrue(checked(drawer, filters));

        int popular = activity.sidePanelAdapter.getFlatPosition(activity.navigationAdapter,
                activity.navigationAdapter.getPageId(MainPage.Popular));
        // Choosing Popular from the drawer must select that tab and move the check from the
        // category row to the Popular row.
        drawer.getLayoutManager().findViewByPosition(popular).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainPage.TAB_PAGES.indexOf(MainPage.Popular),
                ((TabLayout) activity.findViewById(R.id.tabs)).getSelectedTabPosition());
        assertTrue(checked(drawer, popular));
        assertFalse(checked(drawer, filters));
    }

    @Test
    public void favoriteToggledOnTheChooserShowsOnTheFavoritesTab() throws Exception {
        // Storage is prepared, then the chooser is opened through PhotoChooserFragmentTest.start
        // for template 201, which Favorites later lists as sepia.
        PhotoChooserFragmentTest.prepareStorage();
        PhotoChooserActivity chooser = PhotoChooserFragmentTest.start(201, 1);
        MenuItem favorite = chooser.getToolbarMenu().findItem(R.id.favorite);

        // The favorite action runs twice in this test: the first run adds the favorite, with the
        // favorite_added toast and a checked item, and the second removes it.
        chooser.getToolbarMenu().performIdentifierAction(R.id.favorite, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(favorite.isChecked());
        assertEquals(chooser.getString(R.string.favorite_added), ShadowToast.getTextOfLatestToast());

        MainActivity activity = start();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(MainPage.TAB_PAGES.indexOf(MainPage.Favorites)).select();
        shadowOf(Looper.getMainLooper()).idle();
        // A MainActivity started after the first toggle must list only sepia on the Favorites
        // page, 10002.
        assertEquals(Arrays.asList("sepia"), titles(list(tabPage(activity, TemplateListFragment.class, 10002))));

        chooser.getToolbarMenu().performIdentifierAction(R.id.favorite, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(chooser.getString(R.string.favorite_removed), ShadowToast.getTextOfLatestToast());
        assertEquals(false, favorite.isChecked());
    }

    @Test
    public void selectedFavoritesAreDeleted() throws Exception {
        PhotoChooserFragmentTest.prepareStorage();
        TemplateDao dao = new TemplateDao(RuntimeEnvironment.getApplication());
        // Three favorites, ids 101, 201 and 401, are stored through TemplateDao before the
        // activity starts, so the Favorites page opens with three rows.
        dao.setFavorite(101, true);
        dao.setFavorite(201, true);
        dao.setFavorite(401, true);
        MainActivity activity = start();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(MainPage.TAB_PAGES.indexOf(MainPage.Favorites)).select();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView favorites = list(tabPage(activity, TemplateListFragment.class, 10002));
        assertEquals(3, titles(favorites).size());

        // A long click starts selection with row 0, and a plain click adds row 1, so two of the
        // three favorites are marked for deletion.
        favorites.getLayoutManager().findViewByPosition(0).performLongClick();
        favorites.getLayoutManager().findViewByPosition(1).performClick();
        activity.getDeleteFab().performClick();
        // Deletion may finish after the click returns, so this polls up to 100 times at 50 ms
        // each, draining the looper, until one title remains.
        for (int i = 0; i < 100 && titles(favorites).size() != 1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, titles(favorites).size());
        // The survivor must be animated_glow, which is id 401 and still a favorite. Any other
        // title queries id -1 instead.
        assertTrue(dao.isFavorite(titles(favorites).get(0).equals("animated_glow") ? 401 : -1));
    }

    @Test
    public void photoColladaPageOpensTheStore() throws Exception {
        MainActivity activity = start();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(MainPage.TAB_PAGES.indexOf(MainPage.PhotoCollada)).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The collada page is a ColladaFragment, and groupId 0 short-circuits tabPage before its
        // TemplateListFragment cast.
        View page = tabPage(activity, ColladaFragment.class, 0).getView();

        // button1 must start a VIEW intent for the collada app's store listing, and text2 a
        // developer page link.
        page.findViewById(android.R.id.button1).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().contains("id=com.norvenia.photocollada"));

        page.findViewById(android.R.id.text2).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("/store/apps/dev?id="));
    }

    /**
     * Prepares storage and sets the server base before Robolectric runs the full
     * create-start-resume setup, then drains pending main-looper work.
     */
    private static MainActivity start() throws Exception {
        PhotoChooserFragmentTest.prepareStorage();
        ServerSettings.setBase("http://127.0.0.1:1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static boolean checked(RecyclerView drawer, int position) {
        int[] state = drawer.getLayoutManager().findViewByPosition(position).getDrawableState();
        // True when the row's drawable state includes state_checked.
        return StateSet.stateSetMatches(new int[]{android.R.attr.state_checked}, state);
    }

    private static Fragment tabPage(MainActivity activity, Class<? extends Fragment> type, int groupId) {
        // Tab pages are child fragments of the fragment in content_frame. This returns the first
        // page of the given type and, unless groupId is 0, with that group id.
        Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page) && (groupId == 0 || ((TemplateListFragment) page).getGroupId() == groupId)) {
                return page;
            }
        }
        // The error names the wanted type and group, so a failing test shows which page was
        // missing.
        throw new AssertionError("no page " + type.getSimpleName() + " " + groupId);
    }

    private static RecyclerView list(Fragment page) throws InterruptedException {
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recyclerView);
        // The adapter can be attached after the view exists. This waits up to 100 passes of 50 ms,
        // draining the looper on each, and returns the list even if it still has no adapter.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    private static void layout(View view) {
        // An exact measure and layout make RecyclerView bind rows up to 5000 pixels tall, so
        // findViewByPosition can return them.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 5000);
    }

    private static List<String> titles(RecyclerView list) {
        layout(list);
        List<String> titles = new ArrayList<>();
        // Rows that are not laid out, or that lack an android.R.id.title view, are skipped, so the
        // result can be shorter than getItemCount.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = list.getLayoutManager().findViewByPosition(i);
            TextView title = item == null ? null : (TextView) item.findViewById(android.R.id.title);
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }
}
