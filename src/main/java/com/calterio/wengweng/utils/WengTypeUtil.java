/*
 * Holds tables of drawable resource ids, where a picture is looked up by its index in the matching
 * array. WENGFACE_IMAGE has 16 entries, indices 0 to 15.
 */
package com.calterio.wengweng.utils;

import com.calterio.wengweng.R;

public class WengTypeUtil {

	/**
	 * Face pictures, in the order of R.array.face_name_array: face i is written "(#name i)".
	 */
	public static final int[] WENGFACE_IMAGE = { R.drawable.face_0, R.drawable.face_1, R.drawable.face_2,
			R.drawable.face_3, R.drawable.face_4, R.drawable.face_5, R.drawable.face_6, R.drawable.face_7,
			R.drawable.face_8, R.drawable.face_9, R.drawable.face_10, R.drawable.face_11, R.drawable.face_12,
			R.drawable.face_13, R.drawable.face_14, R.drawable.face_15 };

	/**
	 * Category icons and labels of the category keyboard (FaceGridViewAdapter.WENG_TYPE); empty.
	 */
	public static final int[] WENGTYPE_IMAGE = {};
	/**
	 * Both arrays have length 0, so any index into WENGTYPE_IMAGE or WENGTYPE_DESC throws
	 * ArrayIndexOutOfBoundsException, and readers must check the length first.
	 */
	public static final int[] WENGTYPE_DESC = {};
}
