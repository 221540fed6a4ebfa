/*
 * Image view that cancels any bitmap load registered for it through AbstractBitmapTask once it is
 * detached from its window, so loads stop when the view is no longer shown.
 */
package com.norvenia.photolab.social;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norvenia.photolab.loader.AbstractBitmapTask;

public class CancelLoadImageView extends ImageView {

    public CancelLoadImageView(Context context) {
        super(context);
    }

    public CancelLoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AbstractBitmapTask.cancelLoad(this);
    }
}
