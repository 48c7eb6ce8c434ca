/*
 * Plain holder for what a share shows: title, text, images and link.
 */
package com.calterio.wengweng.model;

public class ShareModel {
	
	public String title;
	public String titleUrl;
	
	public String uname;
	public String mdd;
	public String text;
	public String imagePath;
	public String imageUrl;
	public String url;
}
