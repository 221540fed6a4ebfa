/*
 * One image input that can be decoded with or without BitmapFactory options, and closed
 * afterwards.
 */
package com.norvenia.photolab.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Closeable;
import java.io.IOException;

public interface DecodeSource extends Closeable
{
	public Bitmap decode() throws IOException;

	public Bitmap decodeWithOptions(BitmapFactory.Options options) throws IOException;
}
