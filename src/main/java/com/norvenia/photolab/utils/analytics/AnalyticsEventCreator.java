/*
 * Rebuilds AnalyticsEvent objects from a Parcel and allocates typed arrays of them; the untyped
 * Parcelable.Creator methods simply delegate to the typed ones.
 */
package com.norvenia.photolab.utils.analytics;

import android.os.Parcel;
import android.os.Parcelable;

final class AnalyticsEventCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel p) {
        return createEvent(p);
    }

    @Override
    public Object[] newArray(int size) {
        return newEventArray(size);
    }

    public AnalyticsEvent createEvent(Parcel parcel) {
        return new AnalyticsEvent(parcel);
    }

    public AnalyticsEvent[] newEventArray(int size) {
        return new AnalyticsEvent[size];
    }
}
