/*
 * Wraps two View APIs whose method names changed at Jelly Bean, choosing the newer or older call
 * at runtime.
 */
package com.norvenia.photolab.utils;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public class ViewUtils
{
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void setBackground(View view, Drawable drawable)
	{
		if (AppUtils.isJellyBeanOrLater())
		{
			view.setBackground(drawable);
		}
		else
		{
			view.setBackgroundDrawable(drawable);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void removeLayoutListener(View view, ViewTreeObserver observer,
			ViewTreeObserver.OnGlobalLayoutListener listener)
	{
		// A null or dead observer is replaced by the view's current one; if that is unavailable
		// too, the call silently does nothing.
		if (observer == null || !observer.isAlive())
		{
			if (view == null || (observer = view.getViewTreeObserver()) == null || !observer.isAlive())
			{
				return;
			}
		}

		if (AppUtils.isJellyBeanOrLater())
		{
			observer.removeOnGlobalLayoutListener(listener);
		}
		else
		{
			observer.removeGlobalOnLayoutListener(listener);
		}
	}

}
