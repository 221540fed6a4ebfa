/*
 * Streams an image from a raw app resource by id and always reports zero rotation.
 */
package com.norvenia.photolab.utils;

import android.content.Context;

import com.norvenia.photolab.providers.RotatedImageStreamSource;

import java.io.InputStream;

final class RawResourceSource implements RotatedImageStreamSource
{

	final Context context;

	final int resourceId;

	private InputStream stream;

	RawResourceSource(Context context, int resourceId)
	{
		this.context = context;
		this.resourceId = resourceId;
	}

	@Override
	public InputStream openStream()
	{
		// Closing the earlier stream first means a bounds pass followed by a full decode never
		// leaves two streams open.
		close();
		return stream = context.getResources().openRawResource(resourceId);
	}

	@Override
	public Integer getRotation()
	{
		return 0;
	}

	@Override
	public void close()
	{
		AppUtils.closeQuietly(stream);
		stream = null;
	}

}
