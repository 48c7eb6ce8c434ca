/*
 * Central table of photo filters and watermarks. The FILTER_INDEX_* constants and the
 * FILTER_NAMES, FILTER_CLASS and FILTER_RES arrays line up by index, as do WATER_NAMES and
 * WATER_RES. FILTER_INDEX_TOTAL follows FILTER_CLASS's length, 13. The lookups turn a class name
 * into an index or display name, and an index or class name into a newly built shader. Adding a
 * filter therefore means extending every filter array and both switches at the same position.
 */
package com.calterio.wengweng.widget.imagefilter;

import com.calterio.wengweng.R;
import com.calterio.wengweng.widget.imagefilter.shader.BaseShader;
import com.calterio.wengweng.widget.imagefilter.shader.Shader1977;
import com.calterio.wengweng.widget.imagefilter.shader.ShaderAmaro;
import com.calterio.wengweng.widget.imagefilter.shader.ShaderBrannan;
import com.calterio.wengweng.widget.imagefilter.shader.ShaderEarlyBird;
import com.calterio.wengweng.widget.imagefilter.shader.ShaderHefe;
import com.calterio.wengweng.widget.imagefilter.shader.ShaderInkwell;
import com.calterio.wengweng.widget.imagefilter.shader.ShaderNashville;
import com.calterio.wengweng.widget.imagefilter.shader.ShaderOrigin;
import com.calterio.wengweng.widget.imagefilter.shader.ShaderRise;
import com.calterio.wengweng.widget.imagefilter.shader.ShaderToaster;
import com.calterio.wengweng.widget.imagefilter.shader.ShaderTruth;
import com.calterio.wengweng.widget.imagefilter.shader.ShaderValencia;
import com.calterio.wengweng.widget.imagefilter.shader.ShaderXProII;

public class WengShaderModel {
	// /////////////////////////////////////////////////////////////////
	// Filter  

	public static final int FILTER_INDEX_ORIGINAL = 0;
	public static final int FILTER_INDEX_NASHVILLE = 1;
	public static final int FILTER_INDEX_RISE = 2;
	public static final int FILTER_INDEX_BRANNAN = 3;
	public static final int FILTER_INDEX_XPROII = 4;
	public static final int FILTER_INDEX_HEFE = 5;
	public static final int FILTER_INDEX_EARLYBIRD = 6;
	public static final int FILTER_INDEX_TRUTH = 7;
	public static final int FILTER_INDEX_AMARO = 8;
	public static final int FILTER_INDEX_VALENCIA = 9;
	public static final int FILTER_INDEX_1977 = 10;
	public static final int FILTER_INDEX_INKWELL = 11;
	public static final int FILTER_INDEX_TOASTER= 12;

	/**
	 * Display names for each filter, aligned with FILTER_CLASS by index.
	 */
	public static  String[] FILTER_NAMES = new String[] { "原图", "约翰蓝浓", "那些年", "墨西哥", "自由", "突尼斯", "杰克船长",
			"真相", "库塔海岸","徐霞客怒","邓丽君","致敬乔", "左小" };

	/**
	 * Class names serve as lookup keys: the find methods match them case-insensitively and
	 * WengFilterConfig hashes them as map keys.
	 */
	public static String[] FILTER_CLASS = new String[] {
			"OriginImage", // 0, 原 图
			"Nashville", // 1, 约翰蓝浓
			"Rise", // 2, 那些年
			"Brannan", // 3, 墨西哥
			"XproII", // 4, 自由
			"Hefe", // 5, 突尼斯
			"EarlyBird", // 6, 杰克船长
			"Truth", // 7, 真相
			"Amaro", // 8, 库塔海岸
			"Valencia", // 9, 徐霞客怒
			"1977", // 10, 邓丽君
			"Inkwell", // 11, 致敬乔
			"Toaster" // 12,左小
	};
	 /**
	  * Preview drawables, decoded as icons by WengFilterConfig in this same order.
	  */
	 public static int[] FILTER_RES = new int[]{
		    R.drawable.photofilter_original_2,
		    R.drawable.photofilter_nashville_2,
		    R.drawable.photofilter_rise_2,
		    R.drawable.photofilter_brannan_2,
		    R.drawable.photofilter_xproii_2,
		    R.drawable.photofilter_hefe_2,
		    R.drawable.photofilter_earlybird_2,
		    R.drawable.photofilter_truth_2,
		    R.drawable.photofilter_amaro_2,
		    R.drawable.photofilter_valencia_2,
		    R.drawable.photofilter_1977_2,
		    R.drawable.photofilter_inkwell_2,
		    R.drawable.photofilter_toaster_2
		};
	/** 滤镜索引总和 */
	public static final int FILTER_INDEX_TOTAL = FILTER_CLASS.length;

	// /////////////////////////////////////////////////////////////////
	// Watermarks
	
	public static final String[] WATER_NAMES = new String[]{"无水印","印象","Love Live","最好的时光"};
	/**
	 * Entry 0 is 0 rather than a drawable, and WengFilterConfig gives that entry no icon.
	 */
	public static int[] WATER_RES = new int[]{0,R.drawable.photowater_impression,R.drawable.photowater_lovelive,R.drawable.photowater_thebesttimes};
	
	// /////////////////////////////////////////////////////////////////

	public static int findShaderIndex(String name) {
		// Linear, case-insensitive scan where the first match wins. -1 means no match, which
		// includes a null name, since equalsIgnoreCase(null) is false.
		for (int i = 0; i < FILTER_CLASS.length; ++i) {
			if (FILTER_CLASS[i].equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the FILTER_NAMES entry at the matching index, e.g. "rise" gives index 2's name, or
	 * an empty string when nothing matches.
	 */
	public static String findShaderName(String name) {
		for (int i = 0; i < FILTER_CLASS.length; ++i) {
			if (FILTER_CLASS[i].equalsIgnoreCase(name)) {
				return FILTER_NAMES[i];
			}
		}
		return "";
	}

	/**
	 * Builds a new shader on every call from the class name's index, so "Truth" goes through 7 to
	 * ShaderTruth. The -1 from an unknown name falls to the default and returns null.
	 */
	public static BaseShader findShader(String name) {
		BaseShader shader = null;
		switch (findShaderIndex(name)) {
		case FILTER_INDEX_ORIGINAL:
			shader = new ShaderOrigin();
			break;
		case FILTER_INDEX_NASHVILLE:
			shader = new ShaderNashville();
			break;
		case FILTER_INDEX_RISE:
			shader = new ShaderRise();
			break;
		case FILTER_INDEX_BRANNAN:
			shader = new ShaderBrannan();
			break;
		case FILTER_INDEX_XPROII:
			shader = new ShaderXProII();
			break;
		case FILTER_INDEX_HEFE:
			shader = new ShaderHefe();
			break;
		case FILTER_INDEX_EARLYBIRD:
			shader = new ShaderEarlyBird();
			break;
		case FILTER_INDEX_TRUTH:
			shader = new ShaderTruth();
			break;
		case FILTER_INDEX_AMARO:
			shader = new ShaderAmaro();
			break;
		case FILTER_INDEX_VALENCIA:
			shader = new ShaderValencia();
			break;
		case FILTER_INDEX_1977:
			shader = new Shader1977();
			break;
		case FILTER_INDEX_INKWELL:
			shader = new ShaderInkwell();
			break;
		case FILTER_INDEX_TOASTER:
			shader = new ShaderToaster();
			break;
		default:
			break;
		}

		return shader;

	}

	/**
	 * Same mapping keyed directly by index; any value outside 0..12, negative ones included,
	 * returns null, and each call creates a new instance.
	 */
	public static BaseShader findShader(int index) {
		BaseShader shader = null;
		switch (index) {
		case FILTER_INDEX_ORIGINAL:
			shader = new ShaderOrigin();
			break;
		case FILTER_INDEX_NASHVILLE:
			shader = new ShaderNashville();
			break;
		case FILTER_INDEX_RISE:
			shader = new ShaderRise();
			break;
		case FILTER_INDEX_BRANNAN:
			shader = new ShaderBrannan();
			break;
		case FILTER_INDEX_XPROII:
			shader = new ShaderXProII();
			break;
		case FILTER_INDEX_HEFE:
			shader = new ShaderHefe();
			break;
		case FILTER_INDEX_EARLYBIRD:
			shader = new ShaderEarlyBird();
			break;
		case FILTER_INDEX_TRUTH:
			shader = new ShaderTruth();
			break;
		case FILTER_INDEX_AMARO:
			shader = new ShaderAmaro();
			break;
		case FILTER_INDEX_VALENCIA:
			shader = new ShaderValencia();
			break;
		case FILTER_INDEX_1977:
			shader = new Shader1977();
			break;
		case FILTER_INDEX_INKWELL:
			shader = new ShaderInkwell();
			break;
		case FILTER_INDEX_TOASTER:
			shader = new ShaderToaster();
			break;
		default:
			break;
		}

		return shader;

	}
}
