/*
 * Adapts a RotatedImageStreamSource to DecodeSource by opening a new stream on every decode call.
 * close does nothing, because the wrapped source owns the stream and loadSource closes it in its
 * finally block.
 */
package com.norvenia.photolab.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norvenia.photolab.providers.RotatedImageStreamSource;

import java.io.IOException;
import java.io.InputStream;

final class StreamProviderSource implements DecodeSource
{

	final RotatedImageStreamSource source;

	private InputStream stream;

	StreamProviderSource(RotatedImageStreamSource source)
	{
		this.source = source;
	}

	@Override
	public void close()
	{
	}

	@Override
	public Bitmap decode() throws IOException
	{
		return decodeWithOptions(null);
	}

	@Override
	public Bitmap decodeWithOptions(BitmapFactory.Options options) throws IOException
	{
		stream = source.openStream();
		return BitmapFactory.decodeStream(stream, null, options);
	}

}
