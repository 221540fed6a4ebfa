/*
 * CoordinatorLayout behavior that hides a floating action button when content scrolls down and
 * shows it again when content scrolls up. The end of each animation is reported to an optional
 * FabVisibilityListener. isVisible, hide and show are public and can be overridden, and
 * onNestedScroll goes through them, so subclasses can change both the check and the animation.
 */
package com.norvenia.photolab.controls.coordinatorlayout;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class PhotoChooserFabBehaviorBase extends CoordinatorLayout.Behavior<FloatingActionButton> {

    private FabVisibilityListener visibilityListener;

    /**
     * Passed to every show and hide call. It reads visibilityListener when the animation ends, so
     * a listener set or cleared mid-animation still takes effect.
     */
    private final FloatingActionButton.OnVisibilityChangedListener changeListener =
            new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onShown(FloatingActionButton fab) {
                    if (visibilityListener != null) {
                        visibilityListener.onFabShown();
                    }
                }

                @Override
                public void onHidden(FloatingActionButton fab) {
                    if (visibilityListener != null) {
                        visibilityListener.onFabHidden();
                    }
                }
            };

    public PhotoChooserFabBehaviorBase() {
    }

    public PhotoChooserFabBehaviorBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVisibilityListener(FabVisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public boolean isVisible(FloatingActionButton fab) {
        return fab.getVisibility() == View.VISIBLE;
    }

    public void hide(FloatingActionButton fab) {
        fab.hide(changeListener);
    }

    public void show(FloatingActionButton fab) {
        fab.show(changeListener);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
                                       View directTargetChild, View target, int nestedScrollAxes) {
        // Only vertical nested scrolls are followed; horizontal ones are declined.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // A positive dyConsumed means the scrolling child moved toward later content, and a
        // negative one means it moved back; zero changes nothing.
        if (dyConsumed > 0 && isVisible(child)) {
            hide(child);
        } else if (dyConsumed < 0 && !isVisible(child)) {
            show(child);
        }
    }
}
