package com.norvenia.photolab.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvenia.photolab.utils.AppUtils;

public class TemplateModel implements Parcelable {

    public final long id;
    public final String name;
    public final boolean isPremium;
    public final boolean enabled;
    public final float[] weights;
    public final boolean isNew;
    public final int order;

    public TemplateModel(long id, String name, boolean isPremium, boolean enabled, int order, float[] weights, boolean isNew) {
        AppUtils.assertTrue(weights.length > 0);
        this.id = id;
        this.name = name;
        this.isPremium = isPremium;
        this.enabled = enabled;
        this.weights = weights;
        this.isNew = isNew;
        this.order = order;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeInt(isPremium ? 1 : 0);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeInt(order);
        dest.writeFloatArray(weights);
        dest.writeInt(isNew ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public TemplateModel(Parcel parcel) {
        id = parcel.readLong();
        name = parcel.readString();
        isPremium = parcel.readInt() == 1;
        enabled = parcel.readInt() == 1;
        order = parcel.readInt();
        weights = parcel.createFloatArray();
        isNew = parcel.readInt() == 1;

        AppUtils.assertTrue(weights.length > 0);
    }

    public static final Parcelable.Creator<TemplateModel> CREATOR
            = new TemplateModelCreator();
}
