/*
 * Base Drawable that passes its Drawable calls straight through to one wrapped drawable, except
 * mutate and getConstantState, so subclasses override only what they change, such as bounds,
 * drawing or intrinsic size. Bounds, state, tint, alpha and theme land on the delegate, which
 * holds the real drawing state. Invalidation and scheduling also go through the delegate, so
 * redraw requests travel through the delegate's callback. Methods marked with TargetApi call
 * framework methods that exist only from that API level.
 */
package com.norvenia.photolab.controls;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class DelegatingDrawable extends Drawable {
    /**
     * Wrapped drawable that receives the forwarded calls; subclasses use it directly to draw and
     * to set translated bounds.
     */
    protected final Drawable delegate;

    public DelegatingDrawable(Drawable delegate) {
        this.delegate = delegate;
    }

    /**
     * Does not call super, so the wrapper's own getBounds(), which Drawable makes final, keeps its
     * initial empty rectangle while the delegate holds the real bounds.
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        delegate.setBounds(left, top, right, bottom);
    }

    @Override
    public void setBounds(Rect bounds) {
        delegate.setBounds(bounds);
    }

    /**
     * TargetApi only silences lint; the forwarded method exists only from the marked level, so
     * callers must guard by SDK version before reaching it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public Rect getDirtyBounds() {
        return delegate.getDirtyBounds();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        delegate.setHotspotBounds(left, top, right, bottom);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void getHotspotBounds(Rect outRect) {
        delegate.getHotspotBounds(outRect);
    }

    @Override
    public void draw(Canvas canvas) {
        delegate.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        delegate.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        delegate.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return delegate.getOpacity();
    }

    /**
     * Subclasses override the intrinsic size to report a rotated or fixed size in place of the
     * delegate's.
     */
    @Override
    public int getIntrinsicWidth() {
        return delegate.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return delegate.getIntrinsicHeight();
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        return delegate.setVisible(visible, restart);
    }

    @Override
    public void setChangingConfigurations(int configs) {
        delegate.setChangingConfigurations(configs);
    }

    @Override
    public int getChangingConfigurations() {
        return delegate.getChangingConfigurations();
    }

    @Deprecated
    @Override
    public void setDither(boolean dither) {
        delegate.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        delegate.setFilterBitmap(filter);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public boolean isFilterBitmap() {
        return delegate.isFilterBitmap();
    }

    /**
     * Returns the delegate's callback, not the one stored by the final setCallback on this
     * wrapper; invalidateSelf and the scheduling calls below likewise reach only the delegate's
     * callback.
     */
    @Override
    public Callback getCallback() {
        return delegate.getCallback();
    }

    @Override
    public void invalidateSelf() {
        delegate.invalidateSelf();
    }

    @Override
    public void scheduleSelf(Runnable what, long when) {
        delegate.scheduleSelf(what, when);
    }

    @Override
    public void unscheduleSelf(Runnable what) {
        delegate.unscheduleSelf(what);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public int getLayoutDirection() {
        return delegate.getLayoutDirection();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public boolean onLayoutDirectionChanged(int layoutDirection) {
        return delegate.onLayoutDirectionChanged(layoutDirection);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public int getAlpha() {
        return delegate.getAlpha();
    }

    @Override
    public void setColorFilter(int color, PorterDuff.Mode mode) {
        delegate.setColorFilter(color, mode);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setTint(int tintColor) {
        delegate.setTint(tintColor);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setTintList(ColorStateList tint) {
        delegate.setTintList(tint);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        delegate.setTintMode(tintMode);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public ColorFilter getColorFilter() {
        return delegate.getColorFilter();
    }

    @Override
    public void clearColorFilter() {
        delegate.clearColorFilter();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setHotspot(float x, float y) {
        delegate.setHotspot(x, y);
    }

    @Override
    public boolean isStateful() {
        return delegate.isStateful();
    }

    /**
     * Returns the delegate's answer, so a view redraws only when the delegate reports that its
     * appearance changed for the new state set.
     */
    @Override
    public boolean setState(int[] stateSet) {
        return delegate.setState(stateSet);
    }

    @Override
    public int[] getState() {
        return delegate.getState();
    }

    @Override
    public void jumpToCurrentState() {
        delegate.jumpToCurrentState();
    }

    /**
     * Returns the delegate's current drawable rather than this wrapper, so anything drawn from
     * that result skips the wrapper's overrides.
     */
    @Override
    public Drawable getCurrent() {
        return delegate.getCurrent();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void setAutoMirrored(boolean mirrored) {
        delegate.setAutoMirrored(mirrored);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public boolean isAutoMirrored() {
        return delegate.isAutoMirrored();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void applyTheme(Resources.Theme t) {
        delegate.applyTheme(t);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean canApplyTheme() {
        return delegate.canApplyTheme();
    }

    @Override
    public Region getTransparentRegion() {
        return delegate.getTransparentRegion();
    }

    @Override
    public int getMinimumWidth() {
        return delegate.getMinimumWidth();
    }

    @Override
    public int getMinimumHeight() {
        return delegate.getMinimumHeight();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return delegate.getPadding(padding);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void getOutline(Outline outline) {
        delegate.getOutline(outline);
    }

    /**
     * Mutates the delegate in place but returns the wrapper, so callers that keep mutate()'s
     * result keep this wrapper and its overrides.
     */
    @Override
    public Drawable mutate() {
        delegate.mutate();
        return this;
    }

    /**
     * Inflation fills the delegate from XML; the wrapper itself reads no attributes.
     */
    @Override
    public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs) throws XmlPullParserException, IOException {
        delegate.inflate(r, parser, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme) throws XmlPullParserException, IOException {
        delegate.inflate(r, parser, attrs, theme);
    }

    /**
     * With a null constant state the framework cannot make copies of this wrapper through
     * newDrawable.
     */
    @Override
    public ConstantState getConstantState() {
        return null;
    }
}
