/*
 * Stores a coordinate through ConfigUtility and reads it back through a nearby-friends model,
 * which must give each value as the same decimal text.
 */
package com.calterio.wengweng.utils;

import static org.junit.Assert.assertEquals;

import com.calterio.wengweng.model.setting.SearchFriendListModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings under the names and types their readers use. */
@RunWith(RobolectricTestRunner.class)
public class ConfigUtilityTest {

	@Test
	public void theCoordinateIsReadAsTextUnderLatitudeAndLongitude() {
		ConfigUtility.setCoordinate(24.4475, 118.0646);
		SearchFriendListModel nearby = new SearchFriendListModel(SearchFriendListModel.GET_NEAR, "0");
		assertEquals("24.4475", nearby.getLat());
		assertEquals("118.0646", nearby.getLng());
	}
}
