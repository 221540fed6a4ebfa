/*
 * Main screen: holds a tabs fragment in content_frame and can replace it with a category fragment
 * pushed on the back stack. The side panel highlight and the tab strip follow the back stack: when
 * it empties, the tabs return, the title resets and the selected page is highlighted again. On a
 * fresh start it also posts the initial page, starts a sync thread and starts a service.
 */
package com.norvenia.photolab.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.norvenia.photolab.chooser.MainTabsFragment;
import com.norvenia.photolab.models.MainPage;
import com.norvenia.photolab.services.OnTerminateAppService;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.qtphotolabpro.R;

public class MainActivity extends ToolbarActivity implements FragmentManager.OnBackStackChangedListener {

    public static final String TAG = AppUtils.getTag(MainActivity.class);

    private FloatingActionButton deleteFab;
    private View tabs;

    /**
     * Both layout ids override the base class so onCreate there inflates this screen's layouts.
     */
    @Override
    protected int getBaseContentLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected int getContentContainerLayoutId() {
        return R.layout.main_content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deleteFab = (FloatingActionButton) findViewById(R.id.delete_fab);
        tabs = findViewById(R.id.tabs);
        tabs.setVisibility(View.VISIBLE);
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        sidePanelAdapter.setViewHolderCallback(new SideMenuClickListener(this));
        // Only on a fresh start; after recreation the fragment manager restores its fragments and
        // the sync and service are not started again.
        if (savedInstanceState == null) {
            // Posted so the fragment is added on a later pass of the main looper, after creation
            // has finished.
            handler.post(new InitialPageRunnable(this));
            new Thread(new SyncRunnable(this)).start();
            startService(new Intent(this, OnTerminateAppService.class));
        }
    }

    @Override
    protected void initToolbarTitle() {
        setTitleText(getString(R.string.app_name));
    }

    public void selectInitialPage() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new MainTabsFragment())
                .commitAllowingStateLoss();
    }

    /**
     * Popping with a null name and INCLUSIVE removes every back stack entry, and doing it
     * immediately means content_frame holds the tabs fragment by the time it is looked up; the
     * cast fails if it holds anything else.
     */
    public void showPage(MainPage page) {
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ((MainTabsFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame)).selectPage(page);
    }

    public void onPageShown(MainPage page) {
        sidePanelAdapter.setSelectedPosition(sidePanelAdapter.getFlatPosition(navigationAdapter, navigationAdapter.getPageId(page)));
    }

    /**
     * Highlights the category in the side panel and pushes its fragment, with the back stack entry
     * named after the group id.
     */
    public void showCategory(int groupId, Bundle args) {
        sidePanelAdapter.setSelectedPosition(sidePanelAdapter.getFlatPosition(categoryAdapter, categoryAdapter.findCategoryPosition(groupId)));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, MainPage.Category.getFragment(this, args))
                .addToBackStack(String.valueOf(groupId))
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackStackChanged() {
        // Tabs are shown only when the back stack is empty, which is when the tabs fragment fills
        // content_frame.
        boolean showTabs = getSupportFragmentManager().getBackStackEntryCount() == 0;
        if (showTabs) {
            setTitleText(getString(R.string.app_name));
            setSubtitleText(null);
            onPageShown(((MainTabsFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame)).getSelectedPage());
        }
        int height = getResources().getDimensionPixelSize(R.dimen.tabs_height);
        // Animates from the current tab height to either tabs_height or 0.
        tabs.startAnimation(new ViewHeightAnimation(this, tabs, showTabs ? height : 0, tabs.getHeight()));
    }

    public FloatingActionButton getDeleteFab() {
        return deleteFab;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        handler.post(new SidePanelRefreshRunnable(this));
    }
}
