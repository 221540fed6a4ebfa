/*
 * Drawer toggle that forwards the drawer's opened and closed events to a DrawerCallbacks listener;
 * DrawerLayoutHelper.attach builds it and registers it on the layout.
 */
package com.norvenia.photolab.controls;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

class ActionBarDrawerAdapter extends ActionBarDrawerToggle {

    final DrawerCallbacks listener;
    final DrawerLayoutHelper owner;

    ActionBarDrawerAdapter(DrawerLayoutHelper owner, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes, DrawerCallbacks listener) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.owner = owner;
        this.listener = listener;
    }

    /**
     * Neither override calls super, so the base toggle's own open and close handling is replaced
     * by a plain forward to the listener.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        listener.onDrawerOpened();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        listener.onDrawerClosed();
    }
}
