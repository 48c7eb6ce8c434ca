/*
 * Declares two callbacks taking an untyped object; onThumbSelect also takes an int.
 */
package com.calterio.app.pickmultyimg.helper;

public interface ThumbCheckListener {

	public void onThumbChecked(Object obj);

	public void onThumbSelect(Object obj,int num);
}
