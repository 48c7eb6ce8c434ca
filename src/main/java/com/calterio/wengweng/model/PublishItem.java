package com.calterio.wengweng.model;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.HashSet;

/**
 * State of one post being prepared: image, filter, watermark and event names, location, sharing
 * flags and mentions. Accessors store and return values as given, with no checks or copies.
 */
public class PublishItem implements Serializable {

    @SuppressWarnings("unused")
    private static final long serialVersionUID = 1257542056292606947L;
    private transient Bitmap imageData;
    /**
     * These three start non-null; flashMode and the other String fields stay null until set.
     */
    private String eventName = "";
    private String waterName = "";
    private String filterName = "";
    private String flashMode;
    private long imageWidth;
    private long imageHeight;
    /**
     * Any int is accepted; nothing here keeps the angle within a range.
     */
    private int imageRotationAngle;
    private boolean isCut;
    private int cameraStatus;
    private String wengContent;
    private String poiName;
    /**
     * poiId is 0 until a place is set. lng and lat are kept as text, so no numeric range check
     * applies to them.
     */
    private long poiId = 0;
    private String lng = "";
    private String lat = "";
    /**
     * Plain long with no unit or range enforced here.
     */
    private long ptime;
    /**
     * Plain ints rather than booleans; any value is stored.
     */
    private int sinaSync;
    private int wechatSync;
    private String filterImagePath;
    private String originImagePath;
    private boolean mDefault;
    private boolean mGPS;
    private boolean mIsModGps;
    /**
     * A set, so adding the same entry twice keeps it once. It starts non-null.
     */
    private HashSet<String> mAt = new HashSet<String>();
    
    
    private int mPoiType;

    /**
     * @return the eventName
     */
    public String getEventName() {
        return eventName;
    }
    /**
     * @param eventName the eventName to set
     */
    public void setEventName(String eventName) {
        this.eventName = eventName;
    }
    /**
     * @return the imageWidth
     */
    public long getImageWidth() {
        return imageWidth;
    }
    /**
     * @param imageWidth the imageWidth to set
     */
    public void setImageWidth(long imageWidth) {
        this.imageWidth = imageWidth;
    }
    /**
     * @return the imageHeight
     */
    public long getImageHeight() {
        return imageHeight;
    }
    /**
     * @param imageHeight the imageHeight to set
     */
    public void setImageHeight(long imageHeight) {
        this.imageHeight = imageHeight;
    }
    /**
     * @return the flashMode
     */
    public String getFlashMode() {
        return flashMode;
    }
    /**
     * @param flashMode the flashMode to set
     */
    public void setFlashMode(String flashMode) {
        this.flashMode = flashMode;
    }
    /**
     * @return the cameraStatus
     */
    public int getCameraStatus() {
        return cameraStatus;
    }
    /**
     * @param cameraStatus the cameraStatus to set
     */
    public void setCameraStatus(int cameraStatus) {
        this.cameraStatus = cameraStatus;
    }
    /**
     * @return the imageData
     */
    public Bitmap getImageData() {
        return imageData;
    }
    /**
     * @param imageData the imageData to set
     */
    public void setImageData(Bitmap imageData) {
        // Keeps the caller's Bitmap reference; this class neither copies nor recycles it.
        this.imageData = imageData;
    }
    /**
     * @return the waterName
     */
    public String getWaterName() {
        return waterName;
    }
    /**
     * @param waterName the waterName to set
     */
    public void setWaterName(String waterName) {
        this.waterName = waterName;
    }
    /**
     * @return the filterName
     */
    public String getFilterName() {
        return filterName;
    }
    /**
     * @param filterName the filterName to set
     */
    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }
    /**
     * @return the imageRotationAngle
     */
    public int getImageRotationAngle() {
        return imageRotationAngle;
    }
    /**
     * @param imageRotationAngle the imageRotationAngle to set
     */
    public void setImageRotationAngle(int imageRotationAngle) {
        this.imageRotationAngle = imageRotationAngle;
    }
    /**
     * @return the isCut
     */
    public boolean isCut() {
        return isCut;
    }
    /**
     * @param isCut the isCut to set
     */
    public void setCut(boolean isCut) {
        this.isCut = isCut;
    }
    /**
     * @return the wengContent
     */
    public String getWengContent() {
        return wengContent;
    }
    /**
     * @param wengContent the wengContent to set
     */
    public void setWengContent(String wengContent) {
        this.wengContent = wengContent;
    }
    /**
     * @return the poiName
     */
    public String getPoiName() {
        return poiName;
    }
    /**
     * @param poiName the poiName to set
     */
    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }
    /**
     * @return the poiId
     */
    public long getPoiId() {
        return poiId;
    }
    /**
     * @param poiId the poiId to set
     */
    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }
    /**
     * @return the lng
     */
    public String getLng() {
        return lng;
    }
    /**
     * @param lng the lng to set
     */
    public void setLng(String lng) {
        this.lng = lng;
    }
    /**
     * @return the lat
     */
    public String getLat() {
        return lat;
    }
    /**
     * @param lat the lat to set
     */
    public void setLat(String lat) {
        this.lat = lat;
    }
    /**
     * @return the ptime
     */
    public long getPtime() {
        return ptime;
    }
    /**
     * @param ptime the ptime to set
     */
    public void setPtime(long ptime) {
        this.ptime = ptime;
    }
    /**
     * @return the sinaSync
     */
    public int getSinaSync() {
        return sinaSync;
    }
    /**
     * @param sinaSync the sinaSync to set
     */
    public void setSinaSync(int sinaSync) {
        this.sinaSync = sinaSync;
    }
    /**
     * @return the wechatSync
     */
    public int getWechatSync() {
        return wechatSync;
    }
    /**
     * @param wechatSync the wechatSync to set
     */
    public void setWechatSync(int wechatSync) {
        this.wechatSync = wechatSync;
    }
    /**
     * @return the filterImagePath
     */
    public String getFilterImagePath() {
        return filterImagePath;
    }
    /**
     * @param filterImagePath the filterImagePath to set
     */
    public void setFilterImagePath(String filterImagePath) {
        this.filterImagePath = filterImagePath;
    }
    /**
     * @return the originImagePath
     */
    public String getOriginImagePath() {
        return originImagePath;
    }
    /**
     * @param originImagePath the originImagePath to set
     */
    public void setOriginImagePath(String originImagePath) {
        this.originImagePath = originImagePath;
    }
    public boolean ismDefault() {
        return mDefault;
    }
    public void setmDefault(boolean mDefault) {
        this.mDefault = mDefault;
    }
    public boolean ismGPS() {
        return mGPS;
    }
    public void setmGPS(boolean mGPS) {
        this.mGPS = mGPS;
    }
    public boolean ismIsModGps() {
        return mIsModGps;
    }
    public void setmIsModGps(boolean mIsModGps) {
        this.mIsModGps = mIsModGps;
    }
    /**
     * Returns the live set, so a caller's changes alter this item directly.
     */
    public HashSet<String> getmAt() {
        return mAt;
    }
    /**
     * Stores the given set itself, so later changes by the caller show here. Null is accepted, and
     * getmAt then returns null.
     */
    public void setmAt(HashSet<String> mAt) {
        this.mAt = mAt;
    }
    public int getmPoiType() {
        return mPoiType;
    }
    public void setmPoiType(int mPoiType) {
        this.mPoiType = mPoiType;
    }
}
