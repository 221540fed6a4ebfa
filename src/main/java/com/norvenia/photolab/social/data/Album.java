/*
 * Parcelable holder for an album's identity, texts, cover and photo count, so albums can travel in
 * intents and bundles. writeToParcel and the Parcel constructor must keep the same field order,
 * and CREATOR rebuilds instances when unparcelling.
 */
package com.norvenia.photolab.social.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Album implements Parcelable {
    /**
     * Title, description and cover photo id have no setters here; only subclasses or the parcel
     * constructor fill them.
     */
    protected String id;
    protected String name;
    protected String title;
    protected String description;
    protected String coverPhotoId;
    protected String coverUrl;
    protected int photoCount;

    public Album() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverPhotoId() {
        return coverPhotoId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in exactly the order the Parcel constructor reads them; changing one
        // order without the other shifts every value.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.coverPhotoId);
        dest.writeString(this.coverUrl);
        dest.writeInt(this.photoCount);
    }

    /**
     * Reads the fields back in writeToParcel's order; it is protected so subclasses can chain to
     * it.
     */
    protected Album(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.coverPhotoId = in.readString();
        this.coverUrl = in.readString();
        this.photoCount = in.readInt();
    }

    public static final Parcelable.Creator<Album> CREATOR = new AlbumCreator();
}
