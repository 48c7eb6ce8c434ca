/*
 * Carries one weng picture between Android components as a Parcelable: writeToParcel puts the four
 * strings into a Parcel, and CREATOR reads them back into a new object. Only getters are shown, so
 * within this code the fields are filled only by CREATOR.
 */
package com.calterio.wengweng.model.weng;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture of a weng. w and h are the pixel size as integer text.
 */
public class ImageContent implements Parcelable {

    /**
     * Reads the fields in the same order writeToParcel writes them (purl, turl, w, h). Adding or
     * moving a field must change both methods together, or values land in the wrong fields.
     */
    public static final Creator<ImageContent> CREATOR = new Creator<ImageContent>() {

        @Override
        public ImageContent createFromParcel(Parcel source) {
            ImageContent image = new ImageContent();
            image.purl = source.readString();
            image.turl = source.readString();
            image.w = source.readString();
            image.h = source.readString();
            return image;
        }

        @Override
        public ImageContent[] newArray(int size) {
            return new ImageContent[size];
        }
    };

    /** picture URL */
    private String purl;
    /** thumbnail URL */
    private String turl;
    private String w;
    private String h;

    public String getPurl() {
        return purl;
    }

    public String getTurl() {
        return turl;
    }

    public String getW() {
        return w;
    }

    public String getH() {
        return h;
    }

    @Override
    public int describeContents() {
        // 0 means no flagged special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(purl);
        dest.writeString(turl);
        dest.writeString(w);
        dest.writeString(h);
    }
}
