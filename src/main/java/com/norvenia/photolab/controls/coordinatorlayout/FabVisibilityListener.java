/*
 * Notified when the floating action button has finished showing or hiding.
 */
package com.norvenia.photolab.controls.coordinatorlayout;

public interface FabVisibilityListener {
    void onFabShown();

    void onFabHidden();
}
