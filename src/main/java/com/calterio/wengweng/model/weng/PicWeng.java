/*
 * Pairs a weng id with its picture for picture-only lists, and holds data only, read through
 * getters.
 */
package com.calterio.wengweng.model.weng;

/**
 * A weng shown as one picture in a grid or strip.
 */
public class PicWeng {

    private long wengid;
    private ImageContent pic;

    public long getWengid() {
        return wengid;
    }

    public ImageContent getPic() {
        return pic;
    }
}
