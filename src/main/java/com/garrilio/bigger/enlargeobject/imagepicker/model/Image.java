/*
 * Holds one photo's file path so it can travel in Intent extras as a Parcelable. The parcel
 * carries just that one string: writeToParcel writes it and the Parcel constructor reads it back
 * in the same order.
 */
package com.garrilio.bigger.enlargeobject.imagepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked photo, handed between screens as a Parcelable.
 */
public class Image implements Parcelable {
    private final String path;

    public Image(String path) {
        this.path = path;
    }

    protected Image(Parcel in) {
        path = in.readString();
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    /**
     * Android finds this public static CREATOR field by name when it rebuilds Image lists, such as
     * the one under EXTRA_SELECTED_IMAGES.
     */
    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
