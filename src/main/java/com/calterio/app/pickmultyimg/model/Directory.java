/*
 * Plain data holder for one image album: the display name, the bucket name used to query its
 * images, the path of one sample image for the thumbnail, and the image count. Fields stay null or
 * 0 until they are set.
 */
package com.calterio.app.pickmultyimg.model;

/**
 * One image bucket of the media table, as MediaDirectoryAsyncTask groups it.
 */
public class Directory {

	/** Name shown in the album list. */
	private String pathName;
	/**
	 * The bucket display name; MediaThumbAsyncTask selects the bucket's images with it.
	 */
	private String filePath;
	/** Absolute path of one image of the bucket; the adapters prefix "file://". */
	private String thumbURL;
	/**
	 * The number of images in the bucket, shown as the row's count text.
	 */
	private int fileCount;

	public String getPathName() {
		return pathName;
	}

	public void setPathName(String pathName) {
		this.pathName = pathName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getThumbURL() {
		return thumbURL;
	}

	public void setThumbURL(String thumbURL) {
		this.thumbURL = thumbURL;
	}

	public int getFileCount() {
		return fileCount;
	}

	public void setFileCount(int fileCount) {
		this.fileCount = fileCount;
	}
}
