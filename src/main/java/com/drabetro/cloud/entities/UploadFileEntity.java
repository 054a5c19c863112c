/*
 * Carries one pending upload between Android components as a Parcelable: writeToParcel writes
 * path, type and index in that order, and CREATOR rebuilds the object through the Parcel
 * constructor, which reads them back in the same order.
 */
package com.drabetro.cloud.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A local file waiting for upload: path, kind (image, sound, video) and its place among the
 * attachments of its kind.
 */
public class UploadFileEntity implements Parcelable {
    private String path;
    private String type;
    private int index;

    public UploadFileEntity() {
    }

    public UploadFileEntity(String path, String type, int index) {
        this.path = path;
        this.type = type;
        this.index = index;
    }

    /**
     * Must read in exactly the order writeToParcel writes: two strings, then one int; changing one
     * side without the other mixes up the fields.
     */
    protected UploadFileEntity(Parcel in) {
        path = in.readString();
        type = in.readString();
        index = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(type);
        dest.writeInt(index);
    }

    @Override
    public int describeContents() {
        // 0: the object puts no file descriptors or other special objects into the parcel.
        return 0;
    }

    public static final Creator<UploadFileEntity> CREATOR = new Creator<UploadFileEntity>() {
        @Override
        public UploadFileEntity createFromParcel(Parcel in) {
            return new UploadFileEntity(in);
        }

        @Override
        public UploadFileEntity[] newArray(int size) {
            return new UploadFileEntity[size];
        }
    };

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
