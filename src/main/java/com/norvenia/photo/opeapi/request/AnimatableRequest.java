/*
 * Request base holding an animated flag, fixed at construction, which subclasses read when
 * building their name and params.
 */
package com.norvenia.photo.opeapi.request;

public abstract class AnimatableRequest extends Request {

    public final boolean animated;

    protected AnimatableRequest(boolean animated) {
        this.animated = animated;
    }

}
