/*
 * Carries one reply between Android components as a Parcelable, with its author's UserInfo nested
 * inside as another Parcelable. writeToParcel and CREATOR form a pair that must keep the same
 * field order, and every value is read back into a new Reply.
 */
package com.calterio.wengweng.model.weng;

import android.os.Parcel;
import android.os.Parcelable;

import com.calterio.wengweng.model.userinfo.UserInfo;

/**
 * One reply to a weng; content is weng markup (faces, @mentions, #topics#).
 */
public class Reply implements Parcelable {

    /**
     * The order is id, uid, wengid, content, ctime, userinfo, matching writeToParcel. The longs
     * carry no marker, so one missing or extra field shifts every later value.
     */
    public static final Creator<Reply> CREATOR = new Creator<Reply>() {

        @Override
        public Reply createFromParcel(Parcel source) {
            Reply reply = new Reply();
            reply.id = source.readLong();
            reply.uid = source.readLong();
            reply.wengid = source.readLong();
            reply.content = source.readString();
            reply.ctime = source.readString();
            // UserInfo's class loader is passed so the nested Parcelable's class can be found
            // while reading. A null userinfo written by writeParcelable reads back as null.
            reply.userinfo = source.readParcelable(UserInfo.class.getClassLoader());
            return reply;
        }

        @Override
        public Reply[] newArray(int size) {
            return new Reply[size];
        }
    };

    private long id;
    private long uid;
    private long wengid;
    private String content;
    private String ctime;
    private UserInfo userinfo;

    public long getId() {
        return id;
    }

    public long getUid() {
        return uid;
    }

    public long getWengid() {
        return wengid;
    }

    public String getContent() {
        return content;
    }

    public String getCtime() {
        return ctime;
    }

    public UserInfo getUserinfo() {
        return userinfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(uid);
        dest.writeLong(wengid);
        dest.writeString(content);
        dest.writeString(ctime);
        dest.writeParcelable(userinfo, flags);
    }
}
