/*
 * Stand-in for AMap's com.amap.api.maps.MapsInitializer (plain map stand-in): nothing to set up.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.RemoteException;

public class MapsInitializer {

	public static void initialize(Context context) throws RemoteException {
	}
}
