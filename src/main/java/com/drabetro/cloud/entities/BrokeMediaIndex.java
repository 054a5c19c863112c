/*
 * Parcelable pair of an int type and a path. It lets picked attachments pass through a Parcel, as
 * Android uses for Intent extras.
 */
package com.drabetro.cloud.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked attachment in the order picked: type (2 image, 3 audio, ...) and path.
 */
public class BrokeMediaIndex implements Parcelable {
    private int type;
    private String path;

    public BrokeMediaIndex() {
    }

    public BrokeMediaIndex(int type, String path) {
        this.type = type;
        this.path = path;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, int then string. Changing one
     * order without the other corrupts the values.
     */
    protected BrokeMediaIndex(Parcel in) {
        type = in.readInt();
        path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android looks this field up by name to rebuild instances, so it must stay public static and
     * named CREATOR.
     */
    public static final Creator<BrokeMediaIndex> CREATOR = new Creator<BrokeMediaIndex>() {
        @Override
        public BrokeMediaIndex createFromParcel(Parcel in) {
            return new BrokeMediaIndex(in);
        }

        @Override
        public BrokeMediaIndex[] newArray(int size) {
            return new BrokeMediaIndex[size];
        }
    };

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
