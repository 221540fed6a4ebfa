/*
 * Decodes straight from an already open file descriptor. close does nothing, so the descriptor
 * stays with its opener; loadUri, for example, closes its ParcelFileDescriptor itself.
 */
package com.norvenia.photolab.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileDescriptor;

final class FileDescriptorSource implements DecodeSource
{

	final FileDescriptor fileDescriptor;

	FileDescriptorSource(FileDescriptor fileDescriptor)
	{
		this.fileDescriptor = fileDescriptor;
	}

	@Override
	public void close()
	{
	}

	@Override
	public Bitmap decode()
	{
		return BitmapFactory.decodeFileDescriptor(fileDescriptor);
	}

	@Override
	public Bitmap decodeWithOptions(BitmapFactory.Options options)
	{
		return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
	}

}
