/*
 * Read-only holder for a destination and its picture wengs; its fields are set outside its own
 * code.
 */
package com.calterio.wengweng.model;

import com.calterio.wengweng.model.weng.PicWeng;

/**
 * A destination (mdd) with its latest picture wengs.
 */
public class Mdd {

    private long mddid;
    private String mddname;
    /** name of the parent destination */
    private String pmddname;
    /**
     * Has no default, so getWeng returns null when no array was set; check before iterating.
     */
    private PicWeng[] weng;
    /** new wengs since the last visit */
    private long unread;
    /** time of the latest weng */
    private String weng_mtime;

    public long getMddid() {
        return mddid;
    }

    public String getMddname() {
        return mddname;
    }

    public String getPmddname() {
        return pmddname;
    }

    public PicWeng[] getWeng() {
        return weng;
    }

    public long getUnread() {
        return unread;
    }

    public String getWeng_mtime() {
        return weng_mtime;
    }
}
