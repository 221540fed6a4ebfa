/*
 * Static helpers used across the app: URI tests and parsing, file copying and sharing through
 * FileProvider, package manager and service queries, toasts, typeface spans, fixed build switches,
 * API-level checks and memory-based image limits. The methods keep no state of their own, so they
 * can be called in any order.
 */
package com.norvenia.photolab.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.MetricAffectingSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;

public final class AppUtils {

    private AppUtils() {
    }

    /**
     * Simple class name, e.g. "BitmapCache" for BitmapCache.class, used as a log tag.
     */
    public static String getTag(Class<?> cls) {
        return cls.getSimpleName();
    }

    /**
     * Any Throwable from close is swallowed, Errors included.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * Day of year is 1-based: 1 January gives 1.
     */
    public static int getDayOfYear(Calendar calendar) {
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Each value is trimmed first, so {" 1.5", "2 "} gives [1.5, 2.0]; a non-numeric entry throws
     * NumberFormatException and stops the whole parse.
     */
    public static float[] parseFloats(String[] values) {
        float[] result = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = Float.parseFloat(values[i].trim());
        }
        return result;
    }

    /**
     * Null and empty strings give null rather than Uri.EMPTY.
     */
    public static Uri parseUri(String uri) {
        return TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
    }

    /**
     * Counts null, Uri.EMPTY and any URI whose text is empty as empty.
     */
    public static boolean isEmpty(Uri uri) {
        return uri == null || Uri.EMPTY.equals(uri) || TextUtils.isEmpty(uri.toString());
    }

    /**
     * Local means a file, content or android.resource scheme; null is not local.
     */
    public static boolean isLocalUri(Uri uri) {
        if (uri == null) return false;
        String scheme = uri.getScheme();
        return ContentResolver.SCHEME_FILE.equals(scheme) || ContentResolver.SCHEME_CONTENT.equals(scheme)
                || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme);
    }

    public static int getResourceId(Uri uri) {
        if (uri == null || !ContentResolver.SCHEME_ANDROID_RESOURCE.equals(uri.getScheme())) return 0;
        String id = uri.getLastPathSegment();
        return id != null && TextUtils.isDigitsOnly(id) ? Integer.parseInt(id) : 0;
    }

    /**
     * Throws whether or not JVM assertions are enabled, unlike the assert statement.
     */
    public static void assertTrue(boolean condition) {
        if (!condition) {
            throw new AssertionError();
        }
    }

    /**
     * Overwrites the file with the rest of the input; only the output stream is closed here, so
     * the caller still owns and must close in.
     */
    public static void copyToFile(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Returns a path inside the cache's results folder, creating the folder if needed; the file
     * itself is not created.
     */
    public static String getFilePath(Context context, String fileName) {
        File dir = new File(context.getCacheDir(), "results");
        dir.mkdirs();
        return new File(dir, fileName).getPath();
    }

    /**
     * The authority is the package name plus ".fileprovider"; FileProvider throws
     * IllegalArgumentException for a file outside the paths it is set up to share.
     */
    public static Uri getShareUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * Besides setting the flag on the intent, read access is granted explicitly to every package
     * whose activity matches the intent as a default target.
     */
    public static void grantUriPermissions(Context context, Intent intent, Uri uri) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : list) {
            context.grantUriPermission(info.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /**
     * Returns the package versionCode, or 0 if the package lookup fails.
     */
    public static int getAppId(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * True when at least one activity resolves the intent.
     */
    public static boolean canHandleIntent(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * Compares fully qualified class names against every running service; Integer.MAX_VALUE asks
     * for the full list.
     */
    public static boolean isServiceRunning(Context context, Class<?> service) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void showToast(Context context, int textResId) {
        Toast.makeText(context, textResId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Toast.getView can be null, in which case the toast shows without the icon; otherwise the
     * icon sits left of the message text.
     */
    public static void showToast(Context context, int iconResId, int textResId) {
        Toast toast = Toast.makeText(context, textResId, Toast.LENGTH_SHORT);
        View view = toast.getView();
        TextView text = view != null ? (TextView) view.findViewById(android.R.id.message) : null;
        if (text != null) {
            text.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        }
        toast.show();
    }

    /**
     * The span covers the whole text, so every character is drawn and measured with the given
     * typeface.
     */
    public static CharSequence applyTypeface(String text, Typeface typeface) {
        SpannableString result = new SpannableString(text);
        result.setSpan(new TypefaceSpan(typeface), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    /**
     * Null counts as gone; isDestroyed is checked only on API 17 and later, where the method
     * exists.
     */
    public static boolean isFinishingOrDestroyed(Activity activity) {
        return activity == null || activity.isFinishing()
                || isAtLeastJellyBeanMr1() && activity.isDestroyed();
    }

    /**
     * Build switches with fixed results; shouldShowProLabels and needShareTitle follow
     * isFreeVersion and useFullChooserMenu follows isFavoritesEnabled, so changing one of those
     * changes its dependents.
     */
    public static boolean isDemoVersion(Context context) {
        return false;
    }

    public static boolean isFreeVersion(Context context) {
        return false;
    }

    public static boolean isProAvailable(Context context) {
        return true;
    }

    public static boolean isAdsEnabled(Context context) {
        return false;
    }

    public static boolean shouldShowProLabels(Context context) {
        return isFreeVersion(context);
    }

    public static boolean needShareTitle(Context context) {
        return isFreeVersion(context);
    }

    public static boolean isFavoritesEnabled() {
        return true;
    }

    public static boolean hasMainTabs() {
        return true;
    }

    public static boolean isHomeOnlyMode() {
        return false;
    }

    public static boolean hasHomePage() {
        return false;
    }

    public static boolean canShowMainMenu(Activity activity) {
        return !isFinishingOrDestroyed(activity);
    }

    public static boolean isMenuHidden() {
        return false;
    }

    public static boolean isToolbarMenuEnabled() {
        return true;
    }

    public static boolean useFullChooserMenu() {
        return isFavoritesEnabled();
    }

    public static boolean isCropNRotateAvailable() {
        return true;
    }

    public static boolean isGroupDividerHidden() {
        return false;
    }

    /**
     * Each check compares SDK_INT with a platform version code, so it holds on that version and
     * any later one.
     */
    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isAtLeastJellyBeanMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isTransitionSupported() {
        return hasLollipop();
    }

    public static boolean isMultiSelectSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isOpenDocumentSupported() {
        return isKitKat();
    }

    /**
     * True only below Lollipop, the inverse of hasLollipop.
     */
    public static boolean needsGifThumbnailFix() {
        return !hasLollipop();
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Reads the system configuration, not an app context, and counts a smallest width of 600dp or
     * more as a tablet.
     */
    public static boolean isTablet() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * A quarter of the maximum heap, e.g. 64 MB of a 256 MB limit.
     */
    public static long getMemoryThreshold() {
        return Runtime.getRuntime().maxMemory() / 4;
    }

    /**
     * A heap limit of 64 MiB (67108864 bytes) or less counts as low-end, which halves the limit
     * below from 2048 to 1024.
     */
    public static boolean isLowEndDevice() {
        return Runtime.getRuntime().maxMemory() <= 64 * 1024 * 1024;
    }

    public static int getMaxImageSize(Context context) {
        return isLowEndDevice() ? 1024 : 2048;
    }

    /**
     * Fills a new Point with the default display's size as reported by Display.getSize.
     */
    public static Point getDisplaySize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Span that sets one typeface on the paint for both drawing and measuring text, so widths
     * match what is drawn.
     */
    private static class TypefaceSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        TypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            apply(paint);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            apply(paint);
        }

        private void apply(Paint paint) {
            paint.setTypeface(typeface);
        }
    }
}
