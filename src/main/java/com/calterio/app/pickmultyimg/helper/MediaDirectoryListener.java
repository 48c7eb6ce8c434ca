/*
 * Callbacks through which MediaDirectoryAsyncTask reports its bucket map or an error message.
 */
package com.calterio.app.pickmultyimg.helper;

public interface MediaDirectoryListener {

	public void onReadDirectorySuccess(Object result);
	
	public void onReadDirectoryFail(String error);
}
