/*
 * Records named analytics events with string parameters, the screen they came from and a creation
 * time, and queues them in the AnalyticsManager singleton. The public log methods flatten their
 * arguments into alternating key/value strings for log. log builds the Bundle, looks up a screen
 * name only for an Activity context, and adds the event. createEnterBackgroundEvent alone returns
 * its event instead of queueing it.
 */
package com.norvenia.photolab.utils.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class AnalyticsEvent implements Parcelable {

    public static final Parcelable.Creator CREATOR = new AnalyticsEventCreator();

    public enum CategorySelectedFrom {
        CATEGORIES
    }

    public final String eventName;
    public final String screenName;
    public final Bundle params;
    public final long time;

    AnalyticsEvent(String eventName, String screenName, Bundle params) {
        this.eventName = eventName;
        this.screenName = screenName;
        this.params = params;
        // Wall-clock milliseconds at creation, so time marks when the event was logged, not when
        // it is flushed.
        this.time = System.currentTimeMillis();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one side without the
     * other misreads every later field. The class loader lets the Bundle restore Parcelable values
     * held inside it.
     */
    AnalyticsEvent(Parcel parcel) {
        eventName = parcel.readString();
        screenName = parcel.readString();
        params = parcel.readBundle(AnalyticsEvent.class.getClassLoader());
        time = parcel.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eventName);
        dest.writeString(screenName);
        dest.writeBundle(params);
        dest.writeLong(time);
    }

    @Override
    public String toString() {
        return eventName + " screen=" + screenName + " " + params + " at " + time;
    }

    private static void log(Context context, String eventName, String... keysAndValues) {
        // A null context drops the event silently.
        if (context == null) {
            return;
        }
        Bundle params = new Bundle();
        // Pairs are read two at a time, and a trailing odd key is ignored: (a, 1, b) stores only
        // a=1.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        // A non-Activity context, such as the application context, gives a null screen, which also
        // leaves the manager's current screen unchanged.
        String screen = context instanceof Activity
                ? ScreenNameMapper.getScreenName(context, context.getClass().getName()) : null;
        AnalyticsManager.getInstance(context).addEvent(new AnalyticsEvent(eventName, screen, params));
    }

    /**
     * Unlike the log methods, this neither reads the context nor queues the event; the caller gets
     * the event back.
     */
    public static AnalyticsEvent createEnterBackgroundEvent(Context context, String screenName, String reason) {
        Bundle params = new Bundle();
        params.putString("reason", reason);
        return new AnalyticsEvent("app_enter_background", screenName, params);
    }

    public static void logScreenView(Context context) {
        log(context, "screen_view");
    }

    public static void logPhotoSelected(Context context, String templateName, String source) {
        log(context, "photo_selected", "template", templateName, "source", source);
    }

    public static void logTemplateSelected(Context context, String templateName, int groupId, String groupName) {
        // The numeric group id is sent as its decimal string, because every parameter is a string.
        log(context, "template_selected", "template", templateName, "group_id", String.valueOf(groupId), "group", groupName);
    }

    public static void categorySelected(Context context, String categoryName, CategorySelectedFrom from) {
        // A null origin is stored as a null value under from rather than left out.
        log(context, "category_selected", "category", categoryName, "from", from == null ? null : from.name());
    }

    public static void logTemplateBeforeApply(Context context, String templateName) {
        log(context, "template_before_apply", "template", templateName);
    }

    public static void templateProcessed(Context context, String templateName) {
        log(context, "template_processed", "template", templateName);
    }

    public static void logSaveToDisk(Context context, String templateName) {
        log(context, "save_to_disk", "template", templateName);
    }

    public static void logAddText(Context context, String templateName) {
        log(context, "add_text", "template", templateName);
    }

    public static void textStickerAdded(Context context, String templateName) {
        log(context, "text_sticker_added", "template", templateName);
    }

    public static void logAddToFavorites(Context context, String templateName, String from) {
        log(context, "add_to_favorites", "template", templateName, "from", from);
    }

    public static void shareClicked(Context context, String templateName, String packageName) {
        log(context, "share_clicked", "template", templateName, "package", packageName);
    }

    public static void adShown(Context context, String from, String adUnitId) {
        log(context, "ad_shown", "from", from, "ad_unit", adUnitId);
    }

    public static void logAdsClick(Context context, String from, String adUnitId) {
        log(context, "ad_clicked", "from", from, "ad_unit", adUnitId);
    }

    public static void logPleaseRate(Context context, String answer) {
        log(context, "please_rate", "answer", answer);
    }

    public static void logGoStore(Context context, String from) {
        log(context, "go_store", "from", from);
    }

    public static void socialOpened(Context context, String socialType) {
        log(context, "social_opened", "social", socialType);
    }
}
