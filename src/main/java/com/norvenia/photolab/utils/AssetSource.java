/*
 * Supplies an image stream read from the app's assets and always reports zero rotation.
 */
package com.norvenia.photolab.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.norvenia.photolab.providers.RotatedImageStreamSource;

import java.io.IOException;
import java.io.InputStream;

final class AssetSource implements RotatedImageStreamSource
{

	final Context context;

	final String assetPath;

	private final AssetManager assets;

	private InputStream stream;

	AssetSource(Context context, String assetPath)
	{
		this.context = context;
		this.assetPath = assetPath;
		this.assets = context.getAssets();
	}

	@Override
	public InputStream openStream() throws IOException
	{
		// Closing first lets a bounds pass and a later full decode each get a fresh stream from
		// the start, with only the latest one kept open.
		close();
		return stream = assets.open(assetPath);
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
