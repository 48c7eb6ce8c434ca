/*
 * Plain data holder for one image. Some fields are copied from the media store's images table and
 * describe the original, others come from its thumbnails table, and two flags carry selection and
 * cutting state. MediaThumbAsyncTask fills the original fields for every image but the thumb
 * fields only when a thumbnail row exists, so thumbId and thumbData may be null and the sizes
 * zero. Setters store values as given, with no checks.
 */
package com.calterio.app.pickmultyimg.model;

public class Thumbnail {

	//缩略图属性
	//属性来源于媒体数据库缩略图表_id,_data,kind,width,height,
	private String thumbId;
	/**
	 * File path from the thumbnails table's _data column; null when the image had no thumbnail
	 * row.
	 */
	private String thumbData;
	/**
	 * Not filled by MediaThumbAsyncTask; only setThumbImageId sets it.
	 */
	private String thumbImageId;
	/**
	 * Raw kind column value, stored without mapping to any constant.
	 */
	private int thumbKind;
	private int thumbWidth;
	private int thumbHeight;
	
	//原图属性来源于媒体数据库图表_id,_data,_display_name,title,latitude,longitude,date_added,date_modified,description
	private String originalData;
	private String originalName;
	private String originalTitle;
	private double originalLat;
	private double originalLon;
	/**
	 * date_added value as kept by the media store, in seconds since the epoch.
	 */
	private long originalAdded;
	private long originalModified;
	private String originalDes;
	
	/**
	 * Starts false, so a freshly loaded list has nothing selected until setSelected is called.
	 */
	private boolean selected = false;
	/**
	 * Defaults to false like any unset boolean field; only setCutting changes it.
	 */
	private boolean isCutting;

	public String getThumbId() {
		return thumbId;
	}

	public void setThumbId(String thumbId) {
		this.thumbId = thumbId;
	}

	public String getThumbData() {
		return thumbData;
	}

	public void setThumbData(String thumbData) {
		this.thumbData = thumbData;
	}

	/**
	 * Returns null unless a caller has set it, since the thumbnail task never does.
	 */
	public String getThumbImageId() {
		return thumbImageId;
	}

	public void setThumbImageId(String thumbImageId) {
		this.thumbImageId = thumbImageId;
	}

	public int getThumbKind() {
		return thumbKind;
	}

	public void setThumbKind(int thumbKind) {
		this.thumbKind = thumbKind;
	}

	public int getThumbWidth() {
		return thumbWidth;
	}

	public void setThumbWidth(int thumbWidth) {
		this.thumbWidth = thumbWidth;
	}

	public int getThumbHeight() {
		return thumbHeight;
	}

	public void setThumbHeight(int thumbHeight) {
		this.thumbHeight = thumbHeight;
	}

	public String getOriginalData() {
		return originalData;
	}

	public void setOriginalData(String originalData) {
		this.originalData = originalData;
	}

	public String getOriginalName() {
		return originalName;
	}

	public void setOriginalName(String originalName) {
		this.originalName = originalName;
	}

	public String getOriginalTitle() {
		return originalTitle;
	}

	public void setOriginalTitle(String originalTitle) {
		this.originalTitle = originalTitle;
	}

	public double getOriginalLat() {
		return originalLat;
	}

	public void setOriginalLat(double originalLat) {
		this.originalLat = originalLat;
	}

	public double getOriginalLon() {
		return originalLon;
	}

	public void setOriginalLon(double originalLon) {
		this.originalLon = originalLon;
	}

	public long getOriginalAdded() {
		return originalAdded;
	}

	public void setOriginalAdded(long originalAdded) {
		this.originalAdded = originalAdded;
	}

	public long getOriginalModified() {
		return originalModified;
	}

	public void setOriginalModified(long originalModified) {
		this.originalModified = originalModified;
	}

	public String getOriginalDes() {
		return originalDes;
	}

	public void setOriginalDes(String originalDes) {
		this.originalDes = originalDes;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Getter and setter share the field name isCutting; setCutting is the only writer.
	 */
	public boolean isCutting() {
		return isCutting;
	}

	public void setCutting(boolean isCutting) {
		this.isCutting = isCutting;
	}
	
	
	
	
}
