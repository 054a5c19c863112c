/*
 * Carries one stored upload file between Android components by implementing Parcelable.
 * writeToParcel flattens the five String fields into a Parcel, and CREATOR rebuilds an object
 * through the Parcel constructor, which reads them back in the same order. Ordinary getters and
 * setters expose the same fields.
 */
package com.drabetro.cloud.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file the upload server has stored: its id (vid for audio and video), address, local path and
 * the kind of file (file_identifier: image, sound, video).
 */
public class FileEntity implements Parcelable {
    private String id;
    private String vid;
    private String url;
    private String path;
    private String file_identifier;

    /**
     * Leaves every field null; the setters fill them in.
     */
    public FileEntity() {
    }

    /**
     * Reads must follow the exact order of writeToParcel: id, vid, url, path, file_identifier.
     * Because all five are Strings, swapping two lines would silently put values in the wrong
     * fields.
     */
    protected FileEntity(Parcel in) {
        id = in.readString();
        vid = in.readString();
        url = in.readString();
        path = in.readString();
        file_identifier = in.readString();
    }

    /**
     * flags is ignored, since only plain Strings are written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(vid);
        dest.writeString(url);
        dest.writeString(path);
        dest.writeString(file_identifier);
    }

    /**
     * 0 means the object holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static field by name to rebuild objects; newArray only sizes an
     * array of this type.
     */
    public static final Creator<FileEntity> CREATOR = new Creator<FileEntity>() {
        @Override
        public FileEntity createFromParcel(Parcel in) {
            return new FileEntity(in);
        }

        @Override
        public FileEntity[] newArray(int size) {
            return new FileEntity[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFile_identifier() {
        return file_identifier;
    }

    public void setFile_identifier(String file_identifier) {
        this.file_identifier = file_identifier;
    }
}
