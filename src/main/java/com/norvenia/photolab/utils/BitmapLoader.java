/*
 * Decodes images from assets, raw resources, a disk cache or content URIs into RotateBitmap
 * objects, optionally downsampled to a size limit. Every path ends in decodeSource, which builds
 * options in createDecodeOptions (a bounds-only pass, then calculateSampleSize), decodes, and
 * wraps the result. Rotation is then attached, either from the stream source or from EXIF read
 * from the same file descriptor. loadBitmap adds a single-entry cache of the last URI and bitmap,
 * guarded by the class lock. Callers steer decoding with the bit flags below, and getScaledSize
 * predicts the decoded size from the same sampling rules without decoding.
 */
package com.norvenia.photolab.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

import com.drew.imaging.ImageProcessingException;
import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.norvenia.photolab.exceptions.CouldNotOpenImageException;
import com.norvenia.photolab.exceptions.InvalidImageException;
import com.norvenia.photolab.models.DrawableRotateImage;
import com.norvenia.photolab.models.RotateBitmap;
import com.norvenia.photolab.models.RotatedBitmapItem;
import com.norvenia.photolab.models.RotatedDrawableItem;
import com.norvenia.photolab.providers.RotatedImageStreamSource;
import com.norvenia.qtphotolabpro.R;

import java.io.BufferedInputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public class BitmapLoader
{

	/**
	 * If any of the low three bits is set, createDecodeOptions builds options and
	 * decodeWithOptions uses them.
	 */
	static final int DECODE_METHOD_MASK = 0x07;

	/**
	 * Shares bit 0x01 with DECODE_FLAG, so isDensityScaled is true whenever that single bit is
	 * set.
	 */
	static final int DENSITY_SCALING_FLAG = 0x01;

	static final int DECODE_FLAG = 0x01;

	public static final int SAMPLE_FLAG = 0x02;

	/**
	 * Lies outside the low three bits, so on its own it leads to a plain decode; decodeSource uses
	 * it to keep the original size and return a RotatedBitmapItem.
	 */
	static final int SAMPLE_OPTIONS_FLAG = 0x08;

	public static final int RGB_565_FLAG = 0x04;

	/**
	 * One-entry cache read and written under the class lock; volatile keeps the fields visible
	 * across threads.
	 */
	private volatile static Bitmap lastBitmap;

	private volatile static Uri lastUri;

	private BitmapLoader()
	{
		// empty
	}

	/**
	 * Reuses the cached bitmap only for an equal URI whose bitmap is not recycled; otherwise it
	 * decodes with SAMPLE_FLAG at the app's max image size and replaces the cache entry.
	 */
	public static Bitmap loadBitmap(Context context, Uri uri) throws IOException
	{
		synchronized (BitmapLoader.class)
		{
			if (uri.equals(lastUri))
			{
				if (lastBitmap != null && !lastBitmap.isRecycled())
				{
					return lastBitmap;
				}
				// A recycled bitmap cannot be handed out, so the stale entry is dropped before
				// reloading.
				lastUri = null;
				lastBitmap = null;
			}
		}

		final RotateBitmap bm = loadUri(context, uri, AppUtils.getMaxImageSize(context), SAMPLE_FLAG);
		cacheBitmap(uri, bm.getBitmap());
		return bm.getBitmap();
	}

	public static void cacheBitmap(Uri uri, Bitmap bitmap)
	{
		synchronized (BitmapLoader.class)
		{
			lastUri = uri;
			lastBitmap = bitmap;
		}
	}

	public static RotateBitmap loadAsset(Context context, String assetName, int size, int flags) throws IOException
	{
		return loadSource(context, new AssetSource(context, assetName), size, flags);
	}

	public static RotateBitmap loadRawResource(Context context, int resourceId, int size, int flags) throws IOException
	{
		return loadSource(context, new RawResourceSource(context, resourceId), size, flags);
	}

	/**
	 * Sources are tried in a fixed order: the disk cache, then a resource id encoded in the URI,
	 * then the content resolver.
	 */
	public static RotateBitmap loadUri(Context context, Uri uri, int size, int flags) throws IOException
	{
		if (BitmapDiskCache.isCached(context, uri))
		{
			return loadSource(context, BitmapDiskCache.createDataSource(context, uri), size, flags);
		}
		final int resId = AppUtils.getResourceId(uri);
		if (resId > 0)
		{
			return loadRawResource(context, resId, size, flags);
		}

		final ParcelFileDescriptor pfd;
		try
		{
			pfd = context.getContentResolver().openFileDescriptor(uri, "r");
		}
		catch (IllegalStateException e)
		{
			// A resolver error whose message contains "Unknown URL" becomes
			// CouldNotOpenImageException; any other IllegalStateException is rethrown unchanged.
			if (e.getMessage() != null && e.getMessage().contains("Unknown URL"))
			{
				throw new CouldNotOpenImageException();
			}
			else
			{
				throw e;
			}
		}

		try
		{
			final FileDescriptor fd = pfd.getFileDescriptor();
			final RotateBitmap rb = decodeSource(context, new FileDescriptorSource(fd), size, flags);

			FileInputStream fis = null;
			BufferedInputStream bis = null;
			try
			{
				fis = new FileInputStream(fd);
				bis = new BufferedInputStream(fis);

				// Failures while reading EXIF are only logged, so the decoded bitmap is still
				// returned with its default rotation.
				final Integer rotation = readOrientation(bis);
				if (rotation != null)
				{
					rb.setRotation(rotation);
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			finally
			{
				AppUtils.closeQuietly(bis);
				AppUtils.closeQuietly(fis);
			}
			return rb;
		}
		finally
		{
			if (pfd != null)
			{
				pfd.close();
			}
		}
	}

	/**
	 * The wrapper reopens the source stream on each decode pass, and the source is closed in
	 * finally even when decoding throws.
	 */
	public static RotateBitmap loadSource(Context context, RotatedImageStreamSource source, int size, int flags) throws IOException
	{
		final StreamProviderSource wrapper = new StreamProviderSource(source);
		try
		{
			final RotateBitmap rb = decodeSource(context, wrapper, size, flags);
			final Integer rotation = source.getRotation();
			if (rotation != null)
			{
				rb.setRotation(rotation);
			}
			return rb;
		}
		finally
		{
			AppUtils.closeQuietly(source);
		}
	}

	/**
	 * With SAMPLE_OPTIONS_FLAG the original pixel size is taken from the bounds pass; if no bounds
	 * pass ran, the sizes the real decode wrote into the options are used instead.
	 */
	private static RotateBitmap decodeSource(Context context, DecodeSource source, int size, int flags) throws IOException
	{
		final BitmapFactory.Options opt = createDecodeOptions(source, size, flags);

		int densPrevW = 0, densPrevH = 0;
		final boolean densScal = (flags & SAMPLE_OPTIONS_FLAG) != 0;
		if (densScal && opt != null && opt.outWidth > 0 && opt.outHeight > 0)
		{
			densPrevW = opt.outWidth;
			densPrevH = opt.outHeight;
		}

		final Bitmap bitmap = decodeWithOptions(context, source, flags, opt);

		// Example: SAMPLE_OPTIONS_FLAG with RGB_565_FLAG builds options but skips the bounds pass,
		// so the size comes from here. SAMPLE_OPTIONS_FLAG alone leaves opt null and yields a
		// plain RotateBitmap.
		if (densScal && (densPrevW <= 0 || densPrevH <= 0) && opt != null)
		{
			densPrevW = opt.outWidth;
			densPrevH = opt.outHeight;
		}

		final Resources resources = context.getResources();

		if (densScal && densPrevW > 0 && densPrevH > 0)
		{
			return new RotatedBitmapItem(resources, bitmap, densPrevW, densPrevH);
		}

		return new RotateBitmap(resources, bitmap);
	}

	/**
	 * Returns null when no low bit is set, meaning "decode without options". The bounds pass fills
	 * outWidth and outHeight, and inJustDecodeBounds is reset so the next pass decodes pixels.
	 */
	private static BitmapFactory.Options createDecodeOptions(DecodeSource source, int size, int flags)
			throws IOException
	{
		if (!shouldDecode(flags))
		{
			return null;
		}

		final BitmapFactory.Options opt = new BitmapFactory.Options();

		if (shouldSample(flags))
		{
			opt.inJustDecodeBounds = true;
			source.decodeWithOptions(opt);
			opt.inJustDecodeBounds = false;

			calculateSampleSize(opt, size, flags);
		}

		if ((flags & RGB_565_FLAG) != 0)
		{
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
		}

		return opt;
	}

	private static boolean shouldDecode(int flags)
	{
		return (flags & DECODE_METHOD_MASK) != 0;
	}

	private static boolean shouldSample(int flags)
	{
		return (flags & (DECODE_FLAG | SAMPLE_FLAG)) != 0;
	}

	private static boolean isDensityScaled(int flags)
	{
		return (flags & (DECODE_FLAG | DENSITY_SCALING_FLAG)) == (DECODE_FLAG | DENSITY_SCALING_FLAG);
	}

	/**
	 * Fits the longer side to size, keeps the aspect ratio, and doubles inSampleSize while half
	 * the image still covers the target. Example: 4000x3000, size 1000, SAMPLE_FLAG gives a
	 * 1000x750 target, reduced to 800x600; the loop gives 1 to 2 to 4, since 375 < 600 ends it, so
	 * the decode is 1000x750.
	 */
	public static void calculateSampleSize(BitmapFactory.Options opt, int size, int flags) throws InvalidImageException
	{
		final int or_w = opt.outWidth;
		final int or_h = opt.outHeight;
		if (or_w <= 0 || or_h <= 0)
		{
			throw new InvalidImageException();
		}

		// Zero, negative or Integer.MAX_VALUE means no limit, so inSampleSize keeps its default.
		if (size <= 0 || size == Integer.MAX_VALUE)
		{
			return;
		}

		int des_w, des_h;
		if (or_h > or_w)
		{
			des_w = size * or_w / or_h;
			des_h = size;
		}
		else
		{
			des_h = size * or_h / or_w;
			des_w = size;
		}

		// An image already no larger than the target on either side is left unsampled.
		if (or_h <= des_h || or_w <= des_w)
		{
			return;
		}

		int or_sh = or_h >> 1;
		int or_sw = or_w >> 1;

		boolean densScale = isDensityScaled(flags);
		// Without density scaling, the target shrinks to 80% so sampling can go one step further;
		// with it, the full target is kept and fine scaling follows below.
		if (!densScale)
		{
			des_h *= 0.8f;
			des_w *= 0.8f;
		}

		int scale = 1;
		while (or_sh / scale >= des_h && or_sw / scale >= des_w)
		{
			scale *= 2;
		}

		opt.inSampleSize = scale;

		if (densScale)
		{
			int orDh = Math.round((float) or_h / (float) scale);
			int orDw = Math.round((float) or_w / (float) scale);
			if (orDh > des_h && orDw > des_w)
			{
				// Density scaling is enabled only when the sampled size still exceeds the target
				// and four times the combined pixel count of both sizes stays under the memory
				// threshold; the decoder then scales by des_h over orDh.
				if ((orDw * orDh + des_h * des_w) << 2 < AppUtils.getMemoryThreshold())
				{
					opt.inScaled = true;
					opt.inTargetDensity = des_h;
					opt.inDensity = orDh;
				}
			}
		}
	}

	/**
	 * Predicts the decoded size by running calculateSampleSize on bare options, halving both sides
	 * once per power of two in inSampleSize, then applying any density ratio. For 4000x3000, size
	 * 1000 and SAMPLE_FLAG, the result is 1000x750.
	 */
	public static Point getScaledSize(int or_w, int or_h, int size, int flags) throws InvalidImageException
	{
		Point result = new Point();

		if (!shouldSample(flags))
		{
			result.x = or_w;
			result.y = or_h;
			return result;
		}

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.outWidth = or_w;
		opt.outHeight = or_h;

		calculateSampleSize(opt, size, flags);

		result.x = or_w;
		result.y = or_h;
		while (opt.inSampleSize >= 2)
		{
			opt.inSampleSize >>= 1;
			result.x >>= 1;
			result.y >>= 1;
		}

		if (opt.inScaled && opt.inTargetDensity != opt.inDensity && opt.inDensity != 0)
		{
			float scale = (float) opt.inTargetDensity / (float) opt.inDensity;
			// Compound assignment casts back to int, so the x and y lines truncate the same way.
			result.x *= scale;
			result.y = (int) (scale * result.y);
		}

		return result;
	}

	private static Bitmap decodeWithOptions(Context context, DecodeSource source, int flags, BitmapFactory.Options opt)
			throws IOException
	{
		final Bitmap bitmap;
		// Without options the raw decode result is returned unchecked; with options a null bitmap
		// becomes InvalidImageException.
		if (opt == null || (flags & DECODE_METHOD_MASK) == 0)
		{
			bitmap = source.decode();
		}
		else
		{
			bitmap = source.decodeWithOptions(opt);
			if (bitmap == null)
			{
				throw new InvalidImageException();
			}
			// When the density bit is set without the sample bit, the bitmap is tagged with the
			// display's density.
			if ((flags & DENSITY_SCALING_FLAG) != 0 && (flags & SAMPLE_FLAG) == 0)
			{
				DisplayMetrics metrics = context.getResources().getDisplayMetrics();
				bitmap.setDensity(metrics.densityDpi);
			}
		}
		return bitmap;
	}

	/**
	 * File URIs read EXIF from the path and content URIs query the MediaStore orientation column.
	 * Other schemes, an empty cursor or a query error give null, while a file URI always yields a
	 * number.
	 */
	public static Integer getOrientation(Context context, Uri uri)
	{
		final String scheme = uri.getScheme();
		if ("file".equals(scheme))
		{
			return getExifRotation(uri.getPath());
		}
		if ("content".equals(scheme))
		{
			Cursor cursor = null;
			try
			{
				cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.ORIENTATION},
						null, null, null);
				if (cursor != null && cursor.moveToFirst())
				{
					return cursor.getInt(0);
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
		}
		return null;
	}

	/**
	 * Only the three rotation values are mapped; any other value, including the default and any
	 * read error, gives 0.
	 */
	private static int getExifRotation(String fileName)
	{
		try
		{
			ExifInterface exif = new ExifInterface(fileName);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL))
			{
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns null when there is no IFD0 directory or orientation tag, and 0 for tag values other
	 * than the three rotations.
	 */
	public static Integer readOrientation(InputStream is) throws ImageProcessingException, MetadataException,
			IOException
	{
		final ExifIFD0Directory directory = ImageMetadataReader.readMetadata(is).getFirstDirectoryOfType(ExifIFD0Directory.class);
		// 274 is the EXIF orientation tag
		if (directory == null || !directory.containsTag(ExifIFD0Directory.TAG_ORIENTATION))
		{
			return null;
		}
		final int orientation = directory.getInt(ExifIFD0Directory.TAG_ORIENTATION);
		switch (orientation)
		{
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
		}
	}

	/**
	 * Builds a relative path from the id, for example 42 gives previews/xhdpi/42.jpg.
	 */
	public static String getPreviewPath(long id)
	{
		return "previews/xhdpi/" + String.valueOf(id) + ".jpg";
	}

	public static String getGroupPath(long id)
	{
		return "groups/xhdpi/" + String.valueOf(id) + ".jpg";
	}

	public static Bitmap decodeMutable(InputStream is)
	{
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Decode straight into a mutable bitmap
		options.inMutable = true;
		return BitmapFactory.decodeStream(is, null, options);
	}

	/**
	 * Returns 0 for null or recycled bitmaps. On KitKat and later it calls getAllocationByteCount
	 * by reflection; otherwise, or if that fails, it falls back to getByteCount and then to row
	 * bytes times height.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static int getBitmapByteSize(Bitmap bitmap)
	{
		if (bitmap == null || bitmap.isRecycled())
		{
			return 0;
		}

		if (AppUtils.isKitKat())
		{
			try
			{
				// API level 19
				Method method = Bitmap.class.getMethod("getAllocationByteCount");
				return (Integer) method.invoke(bitmap);
			}
			catch (Throwable e)
			{
				// fall back to the byte count below
			}
		}
		try
		{
			return bitmap.getByteCount();
		}
		catch (Throwable e)
		{
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	}

	/**
	 * Handles only URIs that carry a resource id and returns null for all others. The three sample
	 * previews carry fixed full-size dimensions, and any other resource is wrapped without them.
	 */
	public static DrawableRotateImage getPreviewDrawable(final Context context, final Uri uri)
	{
		final int resId = AppUtils.getResourceId(uri);
		if (resId > 0)
		{
			final Drawable drawable = ContextCompat.getDrawable(context, resId);
			int w, h;
			switch (resId)
			{
				case R.drawable.sample1_preview:
					w = 1000;
					h = 1334;
					break;
				case R.drawable.sample2_preview:
					w = 1456;
					h = 1942;
					break;
				case R.drawable.sample3_preview:
					w = 3008;
					h = 2000;
					break;
				default:
					return new DrawableRotateImage(drawable);
			}
			return new RotatedDrawableItem(drawable, w, h);
		}

		return null;
	}
}
