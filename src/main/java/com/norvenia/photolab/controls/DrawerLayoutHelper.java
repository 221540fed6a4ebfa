/*
 * Drives one DrawerLayout: content is inflated beneath the drawer, attach wires a toggle and
 * records which drawer view to act on, and open, close and isOpen then operate on that view.
 * attach must run before isOpen, open, close, syncState or setIndicatorResource, because
 * drawerView and toggle stay null until then.
 */
package com.norvenia.photolab.controls;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;

class DrawerLayoutHelper extends DrawerHelper {
    private final DrawerLayout drawerLayout;
    private View drawerView;
    private ActionBarDrawerToggle toggle;

    public DrawerLayoutHelper(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    @Override
    public void inflateContent(Context context, int resId) {
        // Inflated with the layout as parent so its LayoutParams resolve, but not attached;
        // addContentView attaches it.
        View root = LayoutInflater.from(context).inflate(resId, drawerLayout, false);
        addContentView(context, root);
    }

    public void addContentView(Context context, View root) {
        // Index 0 puts the content first, behind the drawer children, and the new MATCH_PARENT
        // params replace the inflated ones.
        drawerLayout.addView(root, 0, new DrawerLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
    }

    @Override
    public void attach(Activity activity, Toolbar toolbar, View drawerView, int openDesc, int closeDesc, DrawerCallbacks callbacks) {
        this.drawerView = drawerView;
        toggle = new ActionBarDrawerAdapter(this, activity, drawerLayout, toolbar, openDesc, closeDesc, callbacks);
        // Hides the built-in drawer icon, so the home button shows the indicator given to
        // setIndicatorResource.
        toggle.setDrawerIndicatorEnabled(false);
        drawerLayout.setDrawerListener(toggle);
    }

    @Override
    public boolean isOpen() {
        return drawerLayout.isDrawerOpen(drawerView);
    }

    @Override
    public void close() {
        drawerLayout.closeDrawer(drawerView);
    }

    @Override
    public void open() {
        drawerLayout.openDrawer(drawerView);
    }

    @Override
    public void syncState() {
        toggle.syncState();
    }

    @Override
    public void postDelayed(Runnable runnable, long delayMillis) {
        drawerLayout.postDelayed(runnable, delayMillis);
    }

    @Override
    public void setIndicatorResource(int resId) {
        toggle.setHomeAsUpIndicator(resId);
    }
}
