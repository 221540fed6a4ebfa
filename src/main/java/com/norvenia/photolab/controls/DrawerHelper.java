/*
 * Hides a side drawer behind open, close, toggle and indicator calls, with create choosing the
 * DrawerLayout-based implementation when the window has the side panel.
 */
package com.norvenia.photolab.controls;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;

import com.norvenia.qtphotolabpro.R;

public abstract class DrawerHelper {
    /**
     * Returns null when the window has no side_panel view, so callers must check; a side_panel
     * that is not a DrawerLayout throws ClassCastException.
     */
    public static DrawerHelper create(Window window) {
        final View sidePanel = window.findViewById(R.id.side_panel);
        return sidePanel != null ? new DrawerLayoutHelper((DrawerLayout) sidePanel) : null;
    }

    public abstract void inflateContent(Context context, int resId);

    public abstract void attach(Activity activity, Toolbar toolbar, View drawerView,
                                int openDesc, int closeDesc, DrawerCallbacks callbacks);

    public abstract boolean isOpen();

    public abstract void close();

    public abstract void open();

    /**
     * Picks the action from the current isOpen answer.
     */
    public void toggle() {
        if(isOpen())
            close();
        else
            open();
    }

    public abstract void syncState();

    public abstract void setIndicatorResource(int resId);

    public abstract void postDelayed(Runnable runnable, long delayMillis);
}
