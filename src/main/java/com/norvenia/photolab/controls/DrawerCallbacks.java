/*
 * Listener notified when the side drawer finishes opening or closing.
 */
package com.norvenia.photolab.controls;

public interface DrawerCallbacks {
    void onDrawerOpened();
    void onDrawerClosed();
}
