/*
 * Data object for a user that can cross component boundaries as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must handle the same values in the same order, so a field added to one
 * must be added to the other at the same place. Most fields have setters. isfriend, isblack,
 * fansnum, follownum, mileage and userimg can only be filled from outside the class's code or
 * through the parcel.
 */
package com.calterio.wengweng.model.userinfo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user as the server sends it (field names are the JSON keys). The parcel form writes every
 * field in declaration order and reads them back in the same order.
 */
public class UserInfo implements Parcelable {

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {

        @Override
        public UserInfo createFromParcel(Parcel source) {
            // Built with the no-argument constructor and filled field by field. The nested CREATOR
            // can reach the private fields directly.
            UserInfo info = new UserInfo();
            info.uid = source.readLong();
            info.uname = source.readString();
            info.ulogo = source.readString();
            info.ugender = source.readInt();
            info.intro = source.readString();
            info.isfriend = source.readInt();
            info.isblack = source.readInt();
            info.fansnum = source.readInt();
            info.follownum = source.readInt();
            // 1 = a mileage follows, 0 = none
            if (source.readInt() == 1) {
                info.mileage = new Mileage();
                info.mileage.distance = source.readInt();
            }
            info.userimg = source.readString();
            return info;
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    private long uid;
    private String uname;
    /** avatar URL */
    private String ulogo;
    /** 0 female, otherwise male */
    private int ugender;
    private String intro;
    /** 1 = I follow this user */
    private int isfriend;
    /** 1 = on my blacklist */
    private int isblack;
    private int fansnum;
    private int follownum;
    private Mileage mileage;
    /** profile cover URL */
    private String userimg;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUlogo() {
        return ulogo;
    }

    public void setUlogo(String ulogo) {
        this.ulogo = ulogo;
    }

    public int getUgender() {
        return ugender;
    }

    public void setUgender(int ugender) {
        this.ugender = ugender;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getIsfriend() {
        return isfriend;
    }

    public int getIsblack() {
        return isblack;
    }

    public int getFansnum() {
        return fansnum;
    }

    public int getFollownum() {
        return follownum;
    }

    public Mileage getMileage() {
        return mileage;
    }

    public String getUserimg() {
        return userimg;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uid);
        dest.writeString(uname);
        dest.writeString(ulogo);
        dest.writeInt(ugender);
        dest.writeString(intro);
        dest.writeInt(isfriend);
        dest.writeInt(isblack);
        dest.writeInt(fansnum);
        dest.writeInt(follownum);
        // Writes a 1/0 flag before the distance, so a null mileage is still null after the round
        // trip; the reader reads a distance only after a 1.
        dest.writeInt(mileage == null ? 0 : 1);
        if (mileage != null) {
            dest.writeInt(mileage.distance);
        }
        dest.writeString(userimg);
    }
}
