/*
 * Holds an image's id, name, thumbnail and full-size URLs, and its pixel height and width.
 * Subclasses fill the protected fields. The object is written to a Parcel and read back field by
 * field in one fixed order, so writeToParcel and Photo(Parcel) must change together.
 */
package com.norvenia.photolab.social.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Photo implements Parcelable {
    protected String id;
    protected String name;
    protected String thumbnailUrl;
    protected String sourceUrl;
    protected int height;
    protected int width;

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        // Only id and name appear; the URLs and dimensions are left out.
        final StringBuilder sb = new StringBuilder();
        sb.append("id='").append(id).append('\'');
        sb.append(", name='").append(name).append('\'');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Photo photo = (Photo) o;

        if (id != null ? !id.equals(photo.id) : photo.id != null) return false;
        if (thumbnailUrl != null ? !thumbnailUrl.equals(photo.thumbnailUrl) : photo.thumbnailUrl != null)
            return false;
        if (sourceUrl != null ? !sourceUrl.equals(photo.sourceUrl) : photo.sourceUrl != null)
            return false;

        return true;
    }

    public Photo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match Photo(Parcel): id, name, thumbnailUrl and sourceUrl as strings,
        // then height, then width.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.thumbnailUrl);
        dest.writeString(this.sourceUrl);
        dest.writeInt(this.height);
        dest.writeInt(this.width);
    }

    /**
     * Reads in writeToParcel's order; FbPhoto restores through this constructor via super(in).
     */
    protected Photo(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.thumbnailUrl = in.readString();
        this.sourceUrl = in.readString();
        this.height = in.readInt();
        this.width = in.readInt();
    }

    public static final Parcelable.Creator<Photo> CREATOR = new PhotoCreator();
}
