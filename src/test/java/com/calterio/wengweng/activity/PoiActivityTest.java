/*
 * Opens the place page from the place row of the featured feed's first card, then checks the
 * page's posts and the map it opens. openPlaceOfFirstCard returns only once the place list holds
 * data rows, so each test starts from loaded content. The tall screen qualifier keeps more rows
 * laid out, and contains is an inclusive bounds check applied to the map's visible area.
 */
package com.calterio.wengweng.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.calterio.wengweng.AppHarness;
import com.calterio.wengweng.R;
import com.calterio.wengweng.activity.setting.DisplayMapOnlyActivity;
import com.calterio.widget.map.model.LLBounds;
import com.calterio.widget.map.view.GAMapView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The place page: the posts near a place, from a card's place row, and their map.
 */
@Config(qualifiers = "h1600dp")
public class PoiActivityTest extends AppHarness {

	/** From the first card of the featured feed (林小鹿 at 鼓浪屿), its place row. */
	private Activity openPlaceOfFirstCard() throws Exception {
		Activity main = startApp();
		ListView feed = ((PullToRefreshListView) main.findViewById(R.id.best_xListView)).getRefreshableView();
		// findViewById on the list returns the first laid-out place row, which belongs to the
		// topmost card.
		waitFor(() -> feed.findViewById(R.id.weng_poi_layout) != null);
		feed.findViewById(R.id.weng_poi_layout).performClick();
		Activity poi = startNext();
		assertEquals(PoiActivity.class, poi.getClass());
		ListView list = ((PullToRefreshListView) poi.findViewById(R.id.poi_xListView)).getRefreshableView();
		// getCount includes header and footer views, so data has arrived only when the count
		// exceeds them; for example, one header and one footer need a count of at least 3.
		waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		return poi;
	}

	/**
	 * Inclusive on all four edges, and it assumes that the southwest longitude is below the
	 * northeast one.
	 */
	private static boolean contains(LLBounds b, double lat, double lng) {
		return lat >= b.southwestLatitude && lat <= b.northeastLatitude && lng >= b.southwestLongitude
				&& lng <= b.northeastLongitude;
	}

	@Test
	public void placePageShowsThePostsNearIt() throws Exception {
		Activity poi = openPlaceOfFirstCard();
		List<String> shown = texts(poi.getWindow().getDecorView());
		assertEquals("鼓浪屿", shown.get(0));
		// nearest first: the post at 日光岩 itself, then 沙坡尾 2 km away
		assertTrue(shown.indexOf("傍晚的鼓浪屿 #海边日落#") >= 0
				&& shown.indexOf("傍晚的鼓浪屿 #海边日落#") < shown.indexOf("沙坡尾的老街小吃 #街头小吃#"));
	}

	@Test
	public void placeMapIsCentredOnThePlaceAtTheZoomOfAPlace() throws Exception {
		Activity poi = openPlaceOfFirstCard();
		poi.findViewById(R.id.topbar_rightbutton_text).performClick();
		Activity map = startNext();
		assertEquals(DisplayMapOnlyActivity.class, map.getClass());
		GAMapView view = map.findViewById(R.id.mapview_display_only);
		// A zero delta demands exactly zoom 15.
		assertEquals(15f, view.getCurrentZoom(), 0);
		LLBounds bounds = view.getLLBounds();
		// 日光岩 in the middle, 曾厝垵 (5 km east) out of view
		assertTrue(contains(bounds, 24.4465, 118.0675));
		// The centre is taken as the mean of the corner coordinates and must match the place to
		// within 1e-6 degrees.
		assertEquals(24.4465, (bounds.southwestLatitude + bounds.northeastLatitude) / 2, 1e-6);
		assertEquals(118.0675, (bounds.southwestLongitude + bounds.northeastLongitude) / 2, 1e-6);
		// A point 5 km east must fall outside the view at zoom 15.
		assertFalse(contains(bounds, 24.433, 118.123));
	}
}
