// Stand-in for the com.fo.export constants of the maker's framework, which no registry serves:
// device and version values that the application fills at start.
package com.fo.export;

public class foConst {
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	public static float SCREEN_DENSITY;
	public static String VERSION_NAME;
	public static int VERSION_CODE;
	public static String CHANNEL_ID;
	public static String DEVICE_ID;
}
