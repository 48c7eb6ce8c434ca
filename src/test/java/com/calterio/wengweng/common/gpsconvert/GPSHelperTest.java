/*
 * Runs GPSHelper on fixed coordinates: one converted point must land within 0.0002 degrees (about
 * 22 m of latitude) of the expected GCJ-02 values, and the strict and loose China tests must sort
 * seven points in or out.
 */
package com.calterio.wengweng.common.gpsconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The WGS-84 to GCJ-02 shift and the China tests that the location upload rests on. */
@RunWith(RobolectricTestRunner.class)
public class GPSHelperTest {

	@Test
	public void convertsWgs84ToGcj02InBeijing() {
		GPSPoint p = GPSHelper.convertLat(39.90734, 116.39089);
		assertEquals(39.90874, p.getLat(), 0.0002);
		assertEquals(116.39713, p.getLng(), 0.0002);
	}

	@Test
	public void tellsMainlandFromTaiwanAndAbroad() {
		assertTrue(GPSHelper.isInChina(39.90734, 116.39089));
		// A point on an island must count as mainland too, not only points near Beijing.
		assertTrue(GPSHelper.isInChina(19.2, 109.7));
		assertFalse(GPSHelper.isInChina(25.03, 121.56));
		assertFalse(GPSHelper.isInChina(35.68, 139.69));
		assertTrue(GPSHelper.isInChina(31.61, 121.54));
		// isMaybeInChina is the looser test, but it still rejects the Taipei-area point that
		// isInChina rejects.
		assertTrue(GPSHelper.isMaybeInChina(31.23, 121.47));
		assertFalse(GPSHelper.isMaybeInChina(25.03, 121.56));
	}
}
