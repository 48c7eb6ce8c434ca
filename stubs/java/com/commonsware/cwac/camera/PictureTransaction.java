/*
 * Stand-in for the CWAC camera library's com.commonsware.cwac.camera.PictureTransaction: one
 * picture being taken, handed to the host with the result.
 */
package com.commonsware.cwac.camera;

public class PictureTransaction {

	/**
	 * The host is dropped here, whereas the library's transaction keeps it along with the picture
	 * options.
	 */
	public PictureTransaction(CameraHost host) {
	}
}
