/*
 * Callbacks through which MediaThumbAsyncTask reports its Thumbnail list or an error message.
 */
package com.calterio.app.pickmultyimg.helper;

public interface MediaThumbListener {

	public void onReadThumbSuccess(Object result);
	
	public void onReadThumbFail(String error);
}
