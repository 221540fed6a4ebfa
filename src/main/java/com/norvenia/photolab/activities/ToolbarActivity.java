/*
 * Base activity providing a toolbar, an optional side drawer, back-press routing and a banner ad.
 * onCreate sets the base layout and asks DrawerHelper for a drawer; a drawer inflates the content
 * container itself, and without one the container is inflated into content_container. Only then
 * are the toolbar, side panel and title set up. Subclasses change behaviour through the layout id
 * methods, initToolbarTitle and restoreFragment.
 */
package com.norvenia.photolab.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.norvenia.photolab.adapters.GroupedRecyclerAdapter;
import com.norvenia.photolab.adapters.menu.GroupTitleAdapter;
import com.norvenia.photolab.adapters.menu.HeaderAdapter;
import com.norvenia.photolab.adapters.menu.NotifyingAdapter;
import com.norvenia.photolab.adapters.menu.SideCategoryAdapter;
import com.norvenia.photolab.adapters.menu.SideNavigationAdapter;
import com.norvenia.photolab.controls.DrawerHelper;
import com.norvenia.photolab.models.MainPage;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.analytics.AnalyticsEvent;
import com.norvenia.qtphotolabpro.R;

import java.util.Arrays;
import java.util.Timer;

public class ToolbarActivity extends AppCompatActivity {

    public static final String TAG = AppUtils.getTag(ToolbarActivity.class);

    Toolbar toolbar;
    DrawerHelper sidePanel;
    GroupedRecyclerAdapter sidePanelAdapter;
    SideNavigationAdapter navigationAdapter;
    SideCategoryAdapter categoryAdapter;

    PublisherAdView adView;
    Runnable adReloadRunnable;
    long adReloadScheduledTime;
    /**
     * Created with the activity, so it posts to the thread that constructed it, the main thread.
     */
    final Handler handler = new Handler();

    private BackPressConsumer backPressConsumer;
    private Timer refreshTimer;

    protected int getBaseContentLayoutId() {
        return R.layout.activity_base_content;
    }

    /**
     * 0 means no separate content container, and onCreate then inflates nothing extra when there
     * is no drawer.
     */
    protected int getContentContainerLayoutId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getBaseContentLayoutId());
        sidePanel = DrawerHelper.create(getWindow());
        // A null helper means no side panel: the side panel fields stay null and initToolbarTitle
        // shows a back button instead.
        if (sidePanel != null) {
            sidePanel.inflateContent(this, getContentContainerLayoutId());
        } else if (getContentContainerLayoutId() != 0) {
            getLayoutInflater().inflate(getContentContainerLayoutId(), (ViewGroup) findViewById(R.id.content_container), true);
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (sidePanel != null) {
            setupSidePanel();
        }
        initToolbarTitle();
    }

    /**
     * The four adapters are flattened in the order header, navigation, group title, categories,
     * and every flat position used elsewhere depends on that order. Categories are filled by the
     * loader, and a timer task refreshes the seasonal item.
     */
    private void setupSidePanel() {
        RecyclerView list = (RecyclerView) findViewById(R.id.side_panel_list);
        navigationAdapter = new SideNavigationAdapter(this);
        categoryAdapter = new SideCategoryAdapter(this);
        GroupTitleAdapter titleAdapter = new GroupTitleAdapter(this);
        sidePanelAdapter = new GroupedRecyclerAdapter(Arrays.<NotifyingAdapter>asList(
                new HeaderAdapter(this), navigationAdapter, titleAdapter, categoryAdapter));
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new SidePanelDividerDecoration(this, LinearLayoutManager.VERTICAL,
                getResources().getDrawable(R.drawable.side_divider), titleAdapter));
        list.setAdapter(sidePanelAdapter);
        sidePanel.attach(this, toolbar, list, R.string.drawer_open, R.string.drawer_close, new SidePanelListener(this));
        sidePanel.setIndicatorResource(R.drawable.ic_menu);
        sidePanel.syncState();
        toolbar.setNavigationOnClickListener(new ToolbarClickListener(this));
        getLoaderManager().initLoader(R.id.side_panel, null, new CategoryLoaderCallbacks(this));
        refreshTimer = new Timer();
        // First run after one hour, then every hour, on the timer's own thread; onDestroy cancels
        // it.
        refreshTimer.schedule(new SeasonalRefreshTimerTask(this), DateUtils.HOUR_IN_MILLIS, DateUtils.HOUR_IN_MILLIS);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        restoreFragment();
    }

    /**
     * Hook run from onPostCreate, after onCreate has finished; empty by default.
     */
    protected void restoreFragment() {
    }

    /**
     * The title comes from the intent's EXTRA_TITLE and is null if absent; the back button is only
     * set when there is no drawer, since the drawer uses the navigation icon.
     */
    protected void initToolbarTitle() {
        setTitleText(getIntent().getStringExtra(Intent.EXTRA_TITLE));
        if (sidePanel == null) {
            setupBackButton();
        }
    }

    protected void onNavigateUpPressed() {
        onBackPressed();
    }

    public void setupBackButton() {
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new ToolbarActionClickListener(this));
    }

    public void hideNavButton() {
        toolbar.setNavigationIcon(null);
    }

    public void setContentFrameBackground(int colorRes) {
        findViewById(R.id.content_frame).setBackgroundResource(colorRes);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Also mirrors the title onto the toolbar, which is what is displayed.
        super.setTitle(title);
        setTitleText(title);
    }

    public void setTitleText(CharSequence title) {
        toolbar.setTitle(title);
    }

    public void setSubtitleText(CharSequence subtitle) {
        toolbar.setSubtitle(subtitle);
    }

    public void refreshToolbar() {
        setTitleText(getTitle());
        // Start and end heights are both the maximum, so the toolbar animates from its current
        // height to full height.
        toolbar.startAnimation(new ToolbarHeightAnimation(this, getToolbarMaxHeight(), getToolbarMaxHeight(), toolbar.getHeight()));
    }

    public void inflateToolbarMenu(int menuRes) {
        // Cleared first so inflating again does not add duplicate items.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(menuRes);
    }

    public void clearToolbarMenu() {
        toolbar.getMenu().clear();
    }

    public Menu getToolbarMenu() {
        return toolbar.getMenu();
    }

    public void setToolbarMenuListener(Toolbar.OnMenuItemClickListener listener) {
        toolbar.setOnMenuItemClickListener(listener);
    }

    public int getToolbarMaxHeight() {
        return getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
    }

    public View getToolbarContainer() {
        return findViewById(R.id.toolbar_container);
    }

    public void setProgressVisible(boolean visible) {
        findViewById(R.id.toolbar_progress).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBackPressConsumer(BackPressConsumer consumer) {
        backPressConsumer = consumer;
    }

    /**
     * An open drawer is closed first; otherwise the consumer may take the press, and the default
     * behaviour runs only if there is no consumer or it returns false.
     */
    @Override
    public void onBackPressed() {
        if (sidePanel != null && sidePanel.isOpen()) {
            sidePanel.close();
        } else if (backPressConsumer == null || !backPressConsumer.consumeBackPress()) {
            super.onBackPressed();
        }
    }

    public void updateSeasonalItem() {
        // Without a side panel there is nothing to refresh.
        if (sidePanelAdapter != null) {
            sidePanelAdapter.notifyItemChanged(sidePanelAdapter.getFlatPosition(navigationAdapter, navigationAdapter.getPageId(MainPage.Seasonal)));
        }
    }

    public void trackScreenView() {
        AnalyticsEvent.logScreenView(this);
    }

    public void onContentReady() {
    }

    /**
     * The ad view is created once and reused while shown; a false flag or ads being disabled
     * removes it. The first id is loaded first and the listener gets the full id list;
     * banner_ad_ids must not be empty.
     */
    public void showAd(boolean show) {
        if (show && AppUtils.isAdsEnabled(this)) {
            if (adView == null) {
                String[] adIds = getResources().getStringArray(R.array.banner_ad_ids);
                PublisherAdView view = createAdView(adIds[0]);
                view.setAdListener(new SmartAdListener(this, adIds));
                attachAdView(view);
            }
        } else {
            removeAdView();
        }
    }

    public PublisherAdView createAdView(String adId) {
        PublisherAdView view = new PublisherAdView(this);
        view.setAdUnitId(adId);
        return view;
    }

    public void attachAdView(PublisherAdView view) {
        // Removing first keeps at most one ad view in the container.
        removeAdView();
        adView = view;
        ((ViewGroup) findViewById(R.id.ad_container)).addView(view);
        handler.post(new AdLoadRunnable(this));
    }

    public void removeAdView() {
        // The pending reload is cancelled so it cannot run against a destroyed view.
        if (adReloadRunnable != null) {
            handler.removeCallbacks(adReloadRunnable);
            adReloadRunnable = null;
        }
        if (adView != null) {
            ((ViewGroup) findViewById(R.id.ad_container)).removeView(adView);
            adView.destroy();
            adView = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the hourly task so it cannot fire after the activity is gone.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        removeAdView();
        super.onDestroy();
    }
}
