/*
 * Parcelable pairing an ImageUriPair with a mutable CropNRotateBase. toImageSpec turns both into
 * the ImageSpec type from the imported opeapi package.
 */
package com.norvenia.photolab.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvenia.photo.opeapi.ImageSpec;
import com.norvenia.photolab.utils.AppUtils;

public class CropNRotateModel implements Parcelable {

    public static final String EXTRA = CropNRotateModel.class.getName();

    public final ImageUriPair imageUriPair;

    public CropNRotateBase cropNRotateBase;

    public CropNRotateModel(ImageUriPair imageUriPair) {
        this.imageUriPair = imageUriPair;
        cropNRotateBase = new CropNRotateBase();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The pair is written first, then the crop data; the Parcel constructor reads them back in
        // this same order.
        imageUriPair.writeToParcel(dest, flags);
        cropNRotateBase.writeToParcel(dest, flags);
    }

    public ImageSpec toImageSpec() {
        // Uses the preview Uri, not the local one, and passes rotation 0 when no rotation is set.
        return new ImageSpec(imageUriPair.previewUri, cropNRotateBase.cropRect, cropNRotateBase.rotation != null ? cropNRotateBase.rotation : 0);
    }

    public CropNRotateModel(Parcel parcel) {
        imageUriPair = ImageUriPair.CREATOR.createFromParcel(parcel);
        cropNRotateBase = CropNRotateBase.CREATOR.createFromParcel(parcel);
    }

    public static final Parcelable.Creator<CropNRotateModel> CREATOR
            = new CropNRotateModelCreator();

    public static final String TAG = AppUtils.getTag(CropNRotateModel.class);
}
