/*
 * Decides whether a latitude/longitude pair falls inside fixed regions, using two tests of
 * different cost. isMaybeInChina is a cheap check: the point must lie in one of six inclusion
 * rectangles and in none of six exclusion rectangles. isInChina runs an even-odd ray-crossing test
 * against hard-coded vertex polygons, trying the mainland, then Hainan, then Chongming. Both paths
 * wrap the input in an LBSPoint built latitude first, and they share pointInRect and
 * pointInPolygon as their only geometric helpers. No state is kept between calls, because every
 * rectangle and polygon array is rebuilt on each call; convertLat simply forwards to a fresh
 * GPSConvert.
 */
package com.calterio.wengweng.common.gpsconvert;

public class GPSHelper {
	/**
	 * Axis-aligned latitude/longitude box. pointInRect treats North as the upper latitude bound,
	 * South as the lower, West as the lower longitude bound and East as the upper. A box whose
	 * North is below its South, or whose West is above its East, therefore contains no point at
	 * all.
	 */
	private static class LBSRect {
		double North;
		double West;
		double South;
		double East;

		/**
		 * Arguments are taken in the order North, West, South, East, that is maximum latitude,
		 * minimum longitude, minimum latitude, maximum longitude. Mixing up the order raises no
		 * error; it silently produces a box that may contain nothing.
		 */
		LBSRect(double North, double West, double South, double East) {
			this.North = North;
			this.West = West;
			this.South = South;
			this.East = East;
		}
	}

	/**
	 * All four bounds are inclusive, so a point on an edge or corner counts as inside. For
	 * example, lat 30 and lng 100 fall in the box (42.8899, 73.1246, 29.5297, 124.143255) because
	 * 29.5297 <= 30 <= 42.8899 and 73.1246 <= 100 <= 124.143255.
	 */
	private static boolean pointInRect(LBSPoint p, LBSRect r) {
		boolean bRet = false;
		if (r.West <= p.lng && r.East >= p.lng && r.North >= p.lat
				&& r.South <= p.lat) {
			bRet = true;
		}
		return bRet;
	}

	// 多边形点集
	private static class LBSPoint {
		double lng;// 经度
		double lat;// 纬度

		/**
		 * Latitude comes first here even though lng is declared first. Every call in this class
		 * passes (lat, lng) in that order, matching the public methods' parameters.
		 */
		LBSPoint(double _lat, double _lng) {
			lng = _lng;
			lat = _lat;
		}
	}

	/**
	 * 判断一个点是否在多边形内
	 * 
	 * @param ptPolygon
	 *            ，multipoint， 多边形点集合 ，必须首尾相连。
	 */
	private static boolean pointInPolygon(LBSPoint p, LBSPoint[] ptPolygon,
			int nVtxCount) {
		// Even-odd rule: count how many polygon edges cross the horizontal line through p at or
		// west of p. An odd count means inside.
		int nCross = 0;
		LBSPoint p1, p2;
		// The array must hold at least one point, because ptPolygon[0] is read before the loop.
		// Every polygon here repeats its first vertex at the end, so the closing edge from the
		// last to the first entry has zero length.
		p1 = ptPolygon[0];
		// i runs up to nVtxCount inclusive, and i % nVtxCount wraps the last step back to index 0.
		// This closes the ring, so the final edge joins ptPolygon[n-1] to ptPolygon[0].
		for (int i = 1; i < nVtxCount + 1; i++) {
			p2 = ptPolygon[i % nVtxCount];

			// check if on a vertex
			if (p.lng == p1.lng && p.lat == p1.lat) {
				return true;
			}

			// The product is negative exactly when p.lat lies strictly between the edge's two end
			// latitudes. It is zero when p.lat equals one end's latitude, and positive when the
			// edge lies wholly above or below p.
			double dmulti = (p.lat - p1.lat) * (p.lat - p2.lat);
			if (dmulti < 0) {
				// k is the edge's longitude at latitude p.lat, found by linear interpolation from
				// p1. The divisor p1.lat - p2.lat is never zero here, because a negative dmulti
				// requires the two end latitudes to differ.
				double k = (p1.lng - p2.lng) * (p.lat - p1.lat)
						/ (p1.lat - p2.lat) + p1.lng;
				// Crossings at or west of p are counted. A point lying exactly on a sloped edge
				// therefore counts that edge.
				if (k <= p.lng)
					++nCross;
			} else if (dmulti == 0) {
				// This branch covers p.lat matching an edge endpoint's latitude, including
				// horizontal edges at p.lat. The edge is counted only when its higher end lies
				// strictly above p.lat.
				if (Math.max(p1.lat, p2.lat) > p.lat)
					++nCross;
			}
			p1 = p2;
		}
		// Worked example with the Chongming ring A(31.80054,121.2039), B(31.49972,121.8736),
		// C(31.53111,121.5464) and A again, testing p = (31.6, 121.5). On A-B, k ≈ 121.650 >
		// 121.5, so it is not counted. B-C has a positive dmulti and is skipped. On C-A, k ≈
		// 121.459 <= 121.5, so nCross becomes 1. The closing A-A edge is skipped. The count is
		// odd, so the result is true.
		return (nCross % 2 == 1);
	}

	/**
	 * 判断位置是否可能在中国（大多数情况是，明显不在中国的没有判断在里面）
	 */
	public static boolean isMaybeInChina(double lat, double lng) {
		int i;
		LBSPoint pt = new LBSPoint(lat, lng);
		// Both rectangle tables are rebuilt on every call. Editing a rectangle means changing
		// these constructor calls, keeping the North, West, South, East argument order.
		LBSRect RectInChina[] = new LBSRect[6];
		RectInChina[0] = new LBSRect(49.2204, 79.4462, 42.8899, 96.3300);
		RectInChina[1] = new LBSRect(54.1415, 109.6872, 39.3742, 135.0002);
		RectInChina[2] = new LBSRect(42.8899, 73.1246, 29.5297, 124.143255);
		RectInChina[3] = new LBSRect(29.5297, 82.9684, 26.7186, 97.0352);
		RectInChina[4] = new LBSRect(29.5297, 97.0253, 20.414096, 124.367395);
		RectInChina[5] = new LBSRect(20.414096, 107.975793, 17.871542, 111.744104);
		// Carve-out rectangles. They are consulted only after an inclusion match, and any hit
		// overrides it. The first one carries the source comment marking Taiwan.
		LBSRect RectOutChina[] = new LBSRect[6];
		RectOutChina[0] = new LBSRect(25.398623, 119.921265, 21.785006,
				122.497559);// 台湾
		RectOutChina[1] = new LBSRect(22.2840, 101.8652, 20.0988, 106.6650);
		RectOutChina[2] = new LBSRect(21.5422, 106.4525, 20.4878, 108.0510);
		RectOutChina[3] = new LBSRect(55.8175, 109.0323, 50.3257, 119.1270);
		RectOutChina[4] = new LBSRect(55.8175, 127.4568, 49.5574, 137.0227);
		RectOutChina[5] = new LBSRect(44.8922, 131.2662, 42.5692, 137.0227);

		boolean bInChina = false;
		// The first inclusion rectangle containing the point is enough. Overlaps are harmless
		// because the loop breaks and ignores the rest.
		for (i = 0; i < RectInChina.length; i++) {
			if (pointInRect(pt, RectInChina[i])) {
				bInChina = true;
				break;
			}
		}
		// Exclusion is checked only when the point was included, so points outside every inclusion
		// box return false without scanning these. Because the bounds are inclusive, a point on an
		// exclusion box's edge is excluded even when it also sits on an inclusion box.
		if (bInChina) {
			for (i = 0; i < RectOutChina.length; i++) {
				if (pointInRect(pt, RectOutChina[i])) {
					bInChina = false;
					break;
				}
			}
		}
		// Example: lat 30, lng 100 matches inclusion box 2 and none of the six exclusion boxes, so
		// it yields true. Lat 23, lng 121 matches inclusion box 4, but then falls in exclusion box
		// 0, so it yields false.
		return bInChina;
	}
	
	/**
	 * 判断位置是否在中国（只有大陆、海南和崇明返回true）
	 */
	public static boolean isInChina(double lat, double lng) {
		// The mainland polygon is tested first, then Hainan, then Chongming, each only when the
		// one before fails. Only these three polygons can produce true.
		boolean bRet = false;
		// A mainland hit returns true immediately, so the Hainan and Chongming polygons are never
		// built for it.
		boolean mainLand = isInMainLand(lat, lng);
		if (!mainLand)
			bRet = isInHainan(lat, lng);
		else
			return true;
		// At this point bRet holds the Hainan result. The Chongming test's own result is returned
		// as is, so a point in none of the three polygons ends up false.
		if (!bRet) {
			return isInChongming(lat, lng);
		} else
			return true;
	}
	
	
	/**
	 * 对gps的纬度进行修正，解决偏移问题
	 */
	public static GPSPoint convertLat(double gpsLat, double gpsLng){
		// A new GPSConvert is created on each call, and its result is handed back directly. This
		// method adds no checks of its own on the inputs.
		return new GPSConvert().convertLat(gpsLat, gpsLng);
	}
	
	/**
	 * 台湾点是否在区域内
	 */
	private static boolean isInTaiwan(double lat, double lng) {
		// The point is built latitude first, and the vertices below are listed the same way.
		LBSPoint pt = new LBSPoint(lat, lng);
		// The vertices are listed in order around the boundary, and the first one is repeated as
		// the last. The array is allocated again on each call.
		LBSPoint polygon[] = {
				new LBSPoint(25.13474, 121.4441),
				new LBSPoint(25.28361,121.5632),
				new LBSPoint(25.00722,122.0004),
				new LBSPoint(24.85028,121.8182),
				new LBSPoint(24.47638,121.8397),
				new LBSPoint(23.08750,121.3556),
				new LBSPoint(21.92791,120.7196),
				new LBSPoint(22.31277,120.6103),
				new LBSPoint(22.54044,120.3071),
				new LBSPoint(23.04437,120.0539),
				new LBSPoint(23.61708,120.1112),
				new LBSPoint(25.00166,121.0017),
				new LBSPoint(25.13474, 121.4441)};
		// The length passed includes the repeated closing vertex. The loop's wrap-around edge
		// therefore joins two equal points and never adds a crossing.
		return pointInPolygon(pt, polygon, polygon.length);
	}
	
	/**
	 * 海南是否在区域内
	 */
	private static boolean isInHainan(double lat, double lng) {
		// Built the same way as the other polygon tests, with latitude first.
		LBSPoint pt = new LBSPoint(lat, lng);
		// The ring is ordered around the boundary and closed by repeating its first vertex.
		// Inserting a vertex anywhere other than between neighbours along the outline would make
		// edges cross and flip the even-odd result for some points.
		LBSPoint polygon[] = {
			new LBSPoint(19.52888,110.8550),
			new LBSPoint(19.16761,110.4832),
			new LBSPoint(18.80083,110.5255),
			new LBSPoint(18.38520,110.0503),
			new LBSPoint(18.39152,109.7594),
			new LBSPoint(18.19777,109.7036),
			new LBSPoint(18.50562,108.6871),
			new LBSPoint(19.28028, 108.6283),
			new LBSPoint(19.76000,109.2939),
			new LBSPoint(19.72360,109.1653),
			new LBSPoint(19.89972,109.2572),
			new LBSPoint(19.82861,109.4658),
			new LBSPoint(19.99389,109.6108),
			new LBSPoint(20.13361, 110.6655),
			new LBSPoint(19.97861,110.9425),
			new LBSPoint(19.63829,111.0215),
			new LBSPoint(19.52888, 110.8550)};
		// This is the same ray-crossing test used for every polygon. A point that exactly equals
		// one of these vertices returns true at once.
		return pointInPolygon(pt, polygon, polygon.length);
	}
	
	/**
	 * 崇明是否在区域内
	 */
	private static boolean isInChongming(double lat, double lng) {
		// Built the same way as the other polygon tests, with latitude first.
		LBSPoint pt = new LBSPoint(lat, lng);
		// A three-corner ring, closed by repeating its first vertex. It is small enough that the
		// traced example on the crossing test uses it directly.
		LBSPoint polygon[] = {
			new LBSPoint(31.80054,121.2039),
			new LBSPoint(31.49972,121.8736),
			new LBSPoint(31.53111,121.5464),
			new LBSPoint(31.80054,121.2039)};
		// isInChina reaches this test only when both the mainland and Hainan tests returned false.
		return pointInPolygon(pt, polygon, polygon.length);
	}
	
	/**
	 * 中国大陆区域是否在里面
	 */
	private static boolean isInMainLand(double lat, double lng) {
		// Built the same way as the other polygon tests, with latitude first.
		LBSPoint pt = new LBSPoint(lat, lng);
		// A long vertex ring, listed in order around the outline and closed by repeating the first
		// vertex at the end. The whole array is allocated on every call, and each test walks every
		// edge once, so this is the costliest check in the class. Some entries are written with
		// extra trailing zeros, which does not change their values.
		LBSPoint polygon[] = {
new LBSPoint(27.32083,88.91693),
new LBSPoint(27.54243,88.76464),
new LBSPoint(28.00805,88.83575),
new LBSPoint(28.11680,88.62435),
new LBSPoint(27.86605,88.14279),
new LBSPoint(27.82305,87.19275),
new LBSPoint(28.11166,86.69527),
new LBSPoint(27.90888,86.45137),
new LBSPoint(28.15805,86.19769),
new LBSPoint(27.88625,86.00540),
new LBSPoint(28.27916,85.72137),
new LBSPoint(28.30666,85.11095),
new LBSPoint(28.59104,85.19518),
new LBSPoint(28.54444,84.84665),
new LBSPoint(28.73402,84.48623),
new LBSPoint(29.26097,84.11651),
new LBSPoint(29.18902,83.54790),
new LBSPoint(29.63166,83.19109),
new LBSPoint(30.06923,82.17525),
new LBSPoint(30.33444,82.11123),
new LBSPoint(30.38500,81.42623),
new LBSPoint(30.01194,81.23221),
new LBSPoint(30.20435,81.02536),
new LBSPoint(30.57552,80.20700),
new LBSPoint(30.73374,80.25423),
new LBSPoint(30.96583,79.86304),
new LBSPoint(30.95708,79.55429),
new LBSPoint(31.43729,79.08082),
new LBSPoint(31.30895,78.76825),
new LBSPoint(31.96847,78.77075),
new LBSPoint(32.24304,78.47594),
new LBSPoint(32.55610,78.40595),
new LBSPoint(32.63902,78.74623),
new LBSPoint(32.35083,78.97110),
new LBSPoint(32.75666,79.52874),
new LBSPoint(33.09944,79.37511),
new LBSPoint(33.42863,78.93623),
new LBSPoint(33.52041,78.81387),
new LBSPoint(34.06833,78.73581),
new LBSPoint(34.35001,78.98535),
new LBSPoint(34.61180,78.33707),
new LBSPoint(35.28069,78.02305),
new LBSPoint(35.49902,78.07180),
new LBSPoint(35.50133,77.82393),
new LBSPoint(35.61250,76.89526),
new LBSPoint(35.90665,76.55304),
new LBSPoint(35.81458,76.18061),
new LBSPoint(36.07082,75.92887),
new LBSPoint(36.23751,76.04166),
new LBSPoint(36.66343,75.85984),
new LBSPoint(36.73169,75.45179),
new LBSPoint(36.91156,75.39902),
new LBSPoint(36.99719,75.14787),
new LBSPoint(37.02782,74.56543),
new LBSPoint(37.17000,74.39089),
new LBSPoint(37.23733,74.91574),
new LBSPoint(37.40659,75.18748),
new LBSPoint(37.65243,74.90360),
new LBSPoint(38.47256,74.85442),
new LBSPoint(38.67438,74.35471),
new LBSPoint(38.61271,73.81401),
new LBSPoint(38.88653,73.70818),
new LBSPoint(38.97256,73.85235),
new LBSPoint(39.23569,73.62005),
new LBSPoint(39.45483,73.65569),
new LBSPoint(39.59965,73.95471),
new LBSPoint(39.76896,73.84290),
new LBSPoint(40.04202,73.99096),
new LBSPoint(40.32792,74.88089),
new LBSPoint(40.51723,74.85880),
new LBSPoint(40.45042,75.23394),
new LBSPoint(40.64452,75.58284),
new LBSPoint(40.29800,75.70374),
new LBSPoint(40.35324,76.33440),
new LBSPoint(41.01258,76.87067),
new LBSPoint(41.04079,78.08083),
new LBSPoint(41.39286,78.39554),
new LBSPoint(42.03954,80.24513),
new LBSPoint(42.19622,80.23402),
new LBSPoint(42.63245,80.15804),
new LBSPoint(42.81565,80.25796),
new LBSPoint(42.88545,80.57226),
new LBSPoint(43.02906,80.38405),
new LBSPoint(43.16830,80.81526),
new LBSPoint(44.11378,80.36887),
new LBSPoint(44.63580,80.38499),
new LBSPoint(44.73408,80.51589),
new LBSPoint(44.90282,79.87106),
new LBSPoint(45.34970,81.67928),
new LBSPoint(45.15748,81.94803),
new LBSPoint(45.13303,82.56638),
new LBSPoint(45.43581,82.64624),
new LBSPoint(45.58310,82.32179),
new LBSPoint(47.20061,83.03443),
new LBSPoint(46.97332,83.93026),
new LBSPoint(46.99361,84.67804),
new LBSPoint(46.82770,84.80318),
new LBSPoint(47.05910,85.52257),
new LBSPoint(47.26221,85.70139),
new LBSPoint(47.93721,85.53707),
new LBSPoint(48.39333,85.76596),
new LBSPoint(48.54277,86.59791),
new LBSPoint(49.11020,86.87602),
new LBSPoint(49.09262,87.34821),
new LBSPoint(49.17295,87.84070),
new LBSPoint(48.98304,87.89291),
new LBSPoint(48.88103,87.76110),
new LBSPoint(48.73499,88.05942),
new LBSPoint(48.56541,87.99194),
new LBSPoint(48.40582,88.51679),
new LBSPoint(48.21193,88.61179),
new LBSPoint(47.99374,89.08514),
new LBSPoint(47.88791,90.07096),
new LBSPoint(46.95221,90.91360),
new LBSPoint(46.57735,91.07027),
new LBSPoint(46.29694,90.92151),
new LBSPoint(46.01735,91.02651),
new LBSPoint(45.57972,90.68193),
new LBSPoint(45.25305,90.89694),
new LBSPoint(45.07729,91.56088),
new LBSPoint(44.95721,93.55470),
new LBSPoint(44.35499,94.71735),
new LBSPoint(44.29416,95.41061),
new LBSPoint(44.01937,95.34109),
new LBSPoint(43.99311,95.53339),
new LBSPoint(43.28388,95.87901),
new LBSPoint(42.73499,96.38206),
new LBSPoint(42.79583,97.16540),
new LBSPoint(42.57194,99.51012),
new LBSPoint(42.67707,100.8425),
new LBSPoint(42.50972,101.8147),
new LBSPoint(42.23333,102.0772),
new LBSPoint(41.88721,103.4164),
new LBSPoint(41.87721,104.5267),
new LBSPoint(41.67068,104.5237),
new LBSPoint(41.58666,105.0065),
new LBSPoint(42.46624,107.4758),
new LBSPoint(42.42999,109.3107),
new LBSPoint(42.64576,110.1064),
new LBSPoint(43.31694,110.9897),
new LBSPoint(43.69221,111.9583),
new LBSPoint(44.37527,111.4214),
new LBSPoint(45.04944,111.8730),
new LBSPoint(45.08055,112.4272),
new LBSPoint(44.84610,112.8530),
new LBSPoint(44.74527,113.6380),
new LBSPoint(45.38943,114.5453),
new LBSPoint(45.45860,115.7019),
new LBSPoint(45.72193,116.2104),
new LBSPoint(46.29583,116.5855),
new LBSPoint(46.41888,117.3755),
new LBSPoint(46.57069,117.4250),
new LBSPoint(46.53645,117.8455),
new LBSPoint(46.73638,118.3147),
new LBSPoint(46.59895,119.7068),
new LBSPoint(46.71513,119.9315),
new LBSPoint(46.90221,119.9225),
new LBSPoint(47.66499,119.1250),
new LBSPoint(47.99475,118.5393),
new LBSPoint(48.01125,117.8046),
new LBSPoint(47.65741,117.3827),
new LBSPoint(47.88805,116.8747),
new LBSPoint(47.87819,116.2624),
new LBSPoint(47.69186,115.9231),
new LBSPoint(47.91749,115.5944),
new LBSPoint(48.14353,115.5491),
new LBSPoint(48.25249,115.8358),
new LBSPoint(48.52055,115.8111),
new LBSPoint(49.83047,116.7114),
new LBSPoint(49.52058,117.8747),
new LBSPoint(49.92263,118.5746),
new LBSPoint(50.09631,119.3210),
new LBSPoint(50.33028,119.3600),
new LBSPoint(50.39027,119.1386),
new LBSPoint(51.62083,120.0641),
new LBSPoint(52.11500,120.7767),
new LBSPoint(52.34423,120.6259),
new LBSPoint(52.54267,120.7122),
new LBSPoint(52.58805,120.0819),
new LBSPoint(52.76819,120.0314),
new LBSPoint(53.26374,120.8307),
new LBSPoint(53.54361,123.6147),
new LBSPoint(53.18832,124.4933),
new LBSPoint(53.05027,125.6200),
new LBSPoint(52.87520,125.6573),
new LBSPoint(52.75722,126.0968),
new LBSPoint(52.57610,125.9943),
new LBSPoint(52.12694,126.5550),
new LBSPoint(51.99437,126.4412),
new LBSPoint(51.38138,126.9139),
new LBSPoint(51.26555,126.8176),
new LBSPoint(51.31923,126.9689),
new LBSPoint(51.05825,126.9331),
new LBSPoint(50.74138,127.2919),
new LBSPoint(50.31472,127.3340),
new LBSPoint(50.20856,127.5861),
new LBSPoint(49.80588,127.5150),
new LBSPoint(49.58665,127.8380),
new LBSPoint(49.58443,128.7119),
new LBSPoint(49.34676,129.1118),
new LBSPoint(49.41580,129.4902),
new LBSPoint(48.86464,130.2246),
new LBSPoint(48.86041,130.6740),
new LBSPoint(48.60576,130.5236),
new LBSPoint(48.32680,130.8240),
new LBSPoint(48.10839,130.6598),
new LBSPoint(47.68721,130.9922),
new LBSPoint(47.71027,132.5211),
new LBSPoint(48.09888,133.0827),
new LBSPoint(48.06888,133.4843),
new LBSPoint(48.39112,134.4153),
new LBSPoint(48.26713,134.7408),
new LBSPoint(47.99207,134.5576),
new LBSPoint(47.70027,134.7608),
new LBSPoint(47.32333,134.1825),
new LBSPoint(46.64017,133.9977),
new LBSPoint(46.47888,133.8472),
new LBSPoint(46.25363,133.9016),
new LBSPoint(45.82347,133.4761),
new LBSPoint(45.62458,133.4702),
new LBSPoint(45.45083,133.1491),
new LBSPoint(45.05694,133.0253),
new LBSPoint(45.34582,131.8684),
new LBSPoint(44.97388,131.4691),
new LBSPoint(44.83649,130.9530),
new LBSPoint(44.05193,131.2980),
new LBSPoint(43.53624,131.1912),
new LBSPoint(43.38958,131.3104),
new LBSPoint(42.91645,131.1285),
new LBSPoint(42.74485,130.4327),
new LBSPoint(42.42186,130.6044),
new LBSPoint(42.71416,130.2468),
new LBSPoint(42.88794,130.2514),
new LBSPoint(43.00457,129.9046),
new LBSPoint(42.43582,129.6955),
new LBSPoint(42.44624,129.3493),
new LBSPoint(42.02736,128.9269),
new LBSPoint(42.00124,128.0566),
new LBSPoint(41.58284,128.3002),
new LBSPoint(41.38124,128.1529),
new LBSPoint(41.47249,127.2708),
new LBSPoint(41.79222,126.9047),
new LBSPoint(41.61176,126.5661),
new LBSPoint(40.89694,126.0118),
new LBSPoint(40.47037,124.8851),
new LBSPoint(40.09362,124.3736),
new LBSPoint(39.82777,124.1280),
new LBSPoint(39.81430,123.2422),
new LBSPoint(39.67388,123.2167),
new LBSPoint(38.99638,121.6480),
new LBSPoint(38.86110,121.6982),
new LBSPoint(38.71909,121.1873),
new LBSPoint(38.91221,121.0887),
new LBSPoint(39.09013,121.6794),
new LBSPoint(39.21860,121.5994),
new LBSPoint(39.35166,121.7511),
new LBSPoint(39.52847,121.2283),
new LBSPoint(39.62322,121.5330),
new LBSPoint(39.81138,121.4683),
new LBSPoint(40.00305,121.8810),
new LBSPoint(40.50562,122.2987),
new LBSPoint(40.73874,122.0521),
new LBSPoint(40.92194,121.1775),
new LBSPoint(40.19610,120.4468),
new LBSPoint(39.87242,119.5264),
new LBSPoint(39.15693,118.9715),
new LBSPoint(39.04083,118.3273),
new LBSPoint(39.19846,117.8890),
new LBSPoint(38.67555,117.5364),
new LBSPoint(38.38666,117.6722),
new LBSPoint(38.16721,118.0281),
new LBSPoint(38.15290,118.8378),
new LBSPoint(37.87832,119.0355),
new LBSPoint(37.30054,118.9566),
new LBSPoint(37.14361,119.2328),
new LBSPoint(37.15138,119.7672),
new LBSPoint(37.35228,119.8529),
new LBSPoint(37.83499,120.7371),
new LBSPoint(37.42458,121.5800),
new LBSPoint(37.55256,122.1282),
new LBSPoint(37.41833,122.1814),
new LBSPoint(37.39624,122.5586),
new LBSPoint(37.20999,122.5972),
new LBSPoint(37.02583,122.4005),
new LBSPoint(37.01978,122.5392),
new LBSPoint(36.89361,122.5047),
new LBSPoint(36.84298,122.1923),
new LBSPoint(37.00027,121.9566),
new LBSPoint(36.75889,121.5944),
new LBSPoint(36.61666,120.7764),
new LBSPoint(36.52638,120.9600),
new LBSPoint(36.37582,120.8753),
new LBSPoint(36.42277,120.7062),
new LBSPoint(36.14075,120.6956),
new LBSPoint(36.04190,120.3436),
new LBSPoint(36.26345,120.3078),
new LBSPoint(36.19998,120.0889),
new LBSPoint(35.95943,120.2378),
new LBSPoint(35.57893,119.6475),
new LBSPoint(34.88499,119.1761),
new LBSPoint(34.31145,120.2487),
new LBSPoint(32.97499,120.8858),
new LBSPoint(32.63889,120.8375),
new LBSPoint(32.42958,121.3348),
new LBSPoint(32.11333,121.4412),
new LBSPoint(32.02166,121.7066),
new LBSPoint(31.67833,121.8275),
new LBSPoint(31.86639,120.9444),
new LBSPoint(32.09361,120.6019),
new LBSPoint(31.94555,120.099),
new LBSPoint(32.30638,119.8267),
new LBSPoint(32.26277,119.6317),
new LBSPoint(31.90388,120.1364),
new LBSPoint(31.98833,120.7026),
new LBSPoint(31.81944,120.7196),
new LBSPoint(31.30889,121.6681),
new LBSPoint(30.97986,121.8828),
new LBSPoint(30.85305,121.8469),
new LBSPoint(30.56889,120.9915),
new LBSPoint(30.33555,120.8144),
new LBSPoint(30.39298,120.4586),
new LBSPoint(30.19694,120.1500),
new LBSPoint(30.31027,120.5082),
new LBSPoint(30.06465,120.7916),
new LBSPoint(30.30458,121.2808),
new LBSPoint(29.96305,121.6778),
new LBSPoint(29.88211,122.1196),
new LBSPoint(29.51167,121.4483),
new LBSPoint(29.58916,121.9744),
new LBSPoint(29.19527,121.9336),
new LBSPoint(29.18388,121.8119),
new LBSPoint(29.37236,121.7969),
new LBSPoint(29.19729,121.7444),
new LBSPoint(29.29111,121.5611),
new LBSPoint(29.16340,121.4135),
new LBSPoint(29.02194,121.6914),
new LBSPoint(28.93590,121.4908),
new LBSPoint(28.72798,121.6113),
new LBSPoint(28.84215,121.1464),
new LBSPoint(28.66993,121.4844),
new LBSPoint(28.34722,121.6417),
new LBSPoint(28.13889,121.3419),
new LBSPoint(28.38277,121.1651),
new LBSPoint(27.98222,120.9353),
new LBSPoint(28.07944,120.5908),
new LBSPoint(27.87229,120.8400),
new LBSPoint(27.59319,120.5812),
new LBSPoint(27.45083,120.6655),
new LBSPoint(27.20777,120.5075),
new LBSPoint(27.28278,120.1896),
new LBSPoint(27.14764,120.4211),
new LBSPoint(26.89805,120.0332),
new LBSPoint(26.64465,120.1280),
new LBSPoint(26.51778,119.8603),
new LBSPoint(26.78823,120.0733),
new LBSPoint(26.64888,119.8668),
new LBSPoint(26.79611,119.7879),
new LBSPoint(26.75625,119.5503),
new LBSPoint(26.44222,119.8204),
new LBSPoint(26.47388,119.5775),
new LBSPoint(26.33861,119.6580),
new LBSPoint(26.36777,119.9489),
new LBSPoint(25.99694,119.4253),
new LBSPoint(26.14041,119.0975),
new LBSPoint(25.93788,119.3540),
new LBSPoint(25.99069,119.7058),
new LBSPoint(25.67996,119.5807),
new LBSPoint(25.68222,119.4522),
new LBSPoint(25.35333,119.6454),
new LBSPoint(25.60649,119.3149),
new LBSPoint(25.42097,119.1053),
new LBSPoint(25.25319,119.3526),
new LBSPoint(25.17208,119.2726),
new LBSPoint(25.24260,118.8749),
new LBSPoint(24.97194,118.9866),
new LBSPoint(24.88291,118.5729),
new LBSPoint(24.75673,118.7631),
new LBSPoint(24.52861,118.5953),
new LBSPoint(24.53638,118.2397),
new LBSPoint(24.68194,118.1688),
new LBSPoint(24.44024,118.0199),
new LBSPoint(24.46019,117.7947),
new LBSPoint(24.25875,118.1237),
new LBSPoint(23.62437,117.1957),
new LBSPoint(23.65919,116.9179),
new LBSPoint(23.35500,116.7603),
new LBSPoint(23.42024,116.5322),
new LBSPoint(23.23666,116.7871),
new LBSPoint(23.21083,116.5139),
new LBSPoint(22.93902,116.4817),
new LBSPoint(22.73916,115.7978),
new LBSPoint(22.88416,115.6403),
new LBSPoint(22.65889,115.5367),
new LBSPoint(22.80833,115.1614),
new LBSPoint(22.70277,114.8889),
new LBSPoint(22.53305,114.8722),
new LBSPoint(22.64027,114.7180),
new LBSPoint(22.81402,114.7782),
new LBSPoint(22.69972,114.5208),
new LBSPoint(22.50423,114.6136),
new LBSPoint(22.55004,114.2223),
new LBSPoint(22.42993,114.3885),
new LBSPoint(22.26056,114.2961),
new LBSPoint(22.36736,113.9056),
new LBSPoint(22.50874,114.0337),
new LBSPoint(22.47444,113.8608),
new LBSPoint(22.83458,113.6060),
new LBSPoint(23.05027,113.5253),
new LBSPoint(23.11724,113.8219),
new LBSPoint(23.05083,113.4793),
new LBSPoint(22.87986,113.3629),
new LBSPoint(22.54944,113.5648),
new LBSPoint(22.18701,113.5527),
new LBSPoint(22.56701,113.1687),
new LBSPoint(22.17965,113.3868),
new LBSPoint(22.04069,113.2226),
new LBSPoint(22.20485,113.0848),
new LBSPoint(21.86930,112.9400),
new LBSPoint(21.96472,112.8240),
new LBSPoint(21.70139,112.2819),
new LBSPoint(21.91611,111.8921),
new LBSPoint(21.75139,111.9669),
new LBSPoint(21.77819,111.6762),
new LBSPoint(21.61264,111.7832),
new LBSPoint(21.52680,111.6440),
new LBSPoint(21.52528,111.0285),
new LBSPoint(21.21138,110.5328),
new LBSPoint(21.37322,110.3944),
new LBSPoint(20.84381,110.1594),
new LBSPoint(20.84083,110.3755),
new LBSPoint(20.64000,110.3239),
new LBSPoint(20.48618,110.5274),
new LBSPoint(20.24611,110.2789),
new LBSPoint(20.23360,109.9244),
new LBSPoint(20.43180,110.0069),
new LBSPoint(20.92416,109.6629),
new LBSPoint(21.44694,109.9411),
new LBSPoint(21.50569,109.6605),
new LBSPoint(21.72333,109.5733),
new LBSPoint(21.49499,109.5344),
new LBSPoint(21.39666,109.1428),
new LBSPoint(21.58305,109.1375),
new LBSPoint(21.61611,108.9110),
new LBSPoint(21.79889,108.8702),
new LBSPoint(21.59888,108.7403),
new LBSPoint(21.93562,108.4692),
new LBSPoint(21.59014,108.5125),
new LBSPoint(21.68999,108.3336),
new LBSPoint(21.51444,108.2447),
new LBSPoint(21.54241,107.9900),
new LBSPoint(21.66694,107.7831),
new LBSPoint(21.60526,107.3627),
new LBSPoint(22.03083,106.6933),
new LBSPoint(22.45682,106.5517),
new LBSPoint(22.76389,106.7875),
new LBSPoint(22.86694,106.7029),
new LBSPoint(22.91253,105.8771),
new LBSPoint(23.32416,105.3587),
new LBSPoint(23.18027,104.9075),
new LBSPoint(22.81805,104.7319),
new LBSPoint(22.68750,104.3747),
new LBSPoint(22.79812,104.1113),
new LBSPoint(22.50387,103.9687),
new LBSPoint(22.78287,103.6538),
new LBSPoint(22.58436,103.5224),
new LBSPoint(22.79451,103.3337),
new LBSPoint(22.43652,103.0304),
new LBSPoint(22.77187,102.4744),
new LBSPoint(22.39629,102.1407),
new LBSPoint(22.49777,101.7415),
new LBSPoint(22.20916,101.5744),
new LBSPoint(21.83444,101.7653),
new LBSPoint(21.14451,101.7860),
new LBSPoint(21.17687,101.2919),
new LBSPoint(21.57264,101.1482),
new LBSPoint(21.76903,101.0990),
new LBSPoint(21.47694,100.6397),
new LBSPoint(21.43546,100.2057),
new LBSPoint(21.72555,99.977630),
new LBSPoint(22.05018,99.9574100),
new LBSPoint(22.15592,99.1678500),
new LBSPoint(22.93659,99.5648400),
new LBSPoint(23.08204,99.5113000),
new LBSPoint(23.18916,98.9274700),
new LBSPoint(23.97076,98.6799100),
new LBSPoint(24.16007,98.8907300),
new LBSPoint(23.92999,97.5476200),
new LBSPoint(24.26055,97.7593000),
new LBSPoint(24.47666,97.5430500),
new LBSPoint(24.73992,97.5525500),
new LBSPoint(25.61527,98.1910900),
new LBSPoint(25.56944,98.3613700),
new LBSPoint(25.85597,98.7104000),
new LBSPoint(26.12527,98.5694400),
new LBSPoint(26.18472,98.7310900),
new LBSPoint(26.79166,98.7777700),
new LBSPoint(27.52972,98.6969900),
new LBSPoint(27.67250,98.4588800),
new LBSPoint(27.54014,98.3199200),
new LBSPoint(28.14889,98.1449900),
new LBSPoint(28.54652,97.5588700),
new LBSPoint(28.22277,97.3488800),
new LBSPoint(28.46749,96.6538700),
new LBSPoint(28.35111,96.4019300),
new LBSPoint(28.52500,96.3402700),
new LBSPoint(28.79569,96.6137300),
new LBSPoint(29.05666,96.4708300),
new LBSPoint(28.90138,96.1753200),
new LBSPoint(29.05972,96.1488800),
new LBSPoint(29.25757,96.3917200),
new LBSPoint(29.46444,96.0831500),
new LBSPoint(29.03527,95.3877700),
new LBSPoint(29.33346,94.6475100),
new LBSPoint(29.07348,94.2345600),
new LBSPoint(28.66920,93.9617200),
new LBSPoint(28.61876,93.3519400),
new LBSPoint(28.31930,93.2220500),
new LBSPoint(28.14190,92.7104400),
new LBSPoint(27.86194,92.5449800),
new LBSPoint(27.76472,91.6577600),
new LBSPoint(27.94500,91.6627700),
new LBSPoint(28.08111,91.3013800),
new LBSPoint(27.96999,91.0869300),
new LBSPoint(28.07958,90.3765000),
new LBSPoint(28.24257,90.3889800),
new LBSPoint(28.32369,89.9981900),
new LBSPoint(28.05777,89.4874900),
new LBSPoint(27.32083,88.91693)};
		// The result feeds isInChina, where true here short-circuits the Hainan and Chongming
		// tests.
		return pointInPolygon(pt, polygon, polygon.length);
	}
}
