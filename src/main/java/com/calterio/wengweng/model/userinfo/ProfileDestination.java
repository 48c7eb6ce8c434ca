/*
 * Read-only holder for one visit's data; it has only getters, so its fields are filled from
 * outside its own code.
 */
package com.calterio.wengweng.model.userinfo;

import com.calterio.wengweng.model.weng.PicWeng;

/**
 * One visit of a user's profile: a run of wengs in one destination, with the first page of their
 * pictures (more are fetched while num > next_start).
 */
public class ProfileDestination {

    private long mddid;
    private long uid;
    private String mddname;
    /** id of the destination's country */
    private long cmddid;
    /** wengs of the visit */
    private int num;
    /** offset of the next page of wengs */
    private int next_start;
    /** "yyyy-MM-dd HH:mm:ss" of the first and the last weng */
    private String start_ptime;
    private String end_ptime;
    /**
     * Starts as an empty array rather than null, so getWengs can be iterated when nothing has
     * replaced it.
     */
    private PicWeng[] wengs = new PicWeng[0];

    public long getMddid() {
        return mddid;
    }

    public long getUid() {
        return uid;
    }

    public String getMddname() {
        return mddname;
    }

    public long getCmddid() {
        return cmddid;
    }

    public int getNum() {
        return num;
    }

    public int getNext_start() {
        return next_start;
    }

    public String getStart_ptime() {
        return start_ptime;
    }

    public String getEnd_ptime() {
        return end_ptime;
    }

    public PicWeng[] getWengs() {
        return wengs;
    }
}
