/*
 * Carries one picked local photo between activities as a Parcelable: file path, time text,
 * latitude, longitude, GPS flag, batch number and identifier. writeToParcel and the private Parcel
 * constructor handle the same seven fields in the same order, and CREATOR connects them for
 * unparceling.
 */
package com.calterio.wengweng.activity.photoalbum;

import android.os.Parcel;
import android.os.Parcelable;

import com.fo.export.model.ModelItem;

public class LocalImageItem extends ModelItem implements Parcelable{
	public LocalImageItem() {
		super();
	}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them; changing one order without
	 * the other mixes the fields up.
	 */
	private LocalImageItem(Parcel source) {
		mFilePath = source.readString();
		mPtiem = source.readString();
		mLat = source.readString();
		mLon = source.readString();
		isGPS = source.readInt();
		mBatch = source.readInt();
		mIdentifying = source.readString();
	}
	
	public int isGPS;
	public int mBatch;
	public String mFilePath;
	public String mPtiem;
	/**
	 * Empty-string defaults keep the coordinates non-null when they are never set.
	 */
	public String mLat = "";
	public String mLon = "";
	public String mIdentifying;
	public static final Parcelable.Creator<LocalImageItem> CREATOR = new Creator<LocalImageItem>() {

		@Override
		public LocalImageItem[] newArray(int size) {
			return new LocalImageItem[size];
		}

		@Override
		public LocalImageItem createFromParcel(Parcel source) {
			return new LocalImageItem(source);
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mFilePath);
		dest.writeString(mPtiem);
		dest.writeString(mLat);
		dest.writeString(mLon);
		dest.writeInt(isGPS);
		dest.writeInt(mBatch);
		dest.writeString(mIdentifying);
	}
}
