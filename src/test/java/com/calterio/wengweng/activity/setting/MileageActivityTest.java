/*
 * Drives the mileage screen end to end. A signed-in user opens user 10002's profile, taps the
 * journey row and lands on MileageActivity, where the distance, the country count and the flag
 * grid are checked and the first flag's toast is read. The top bar's right text button then opens
 * DisplayMapOnlyActivity, and the markers helper digs the map out of its view tree to count the
 * posts' markers and read the zoom.
 */
package com.calterio.wengweng.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.calterio.wengweng.AppHarness;
import com.calterio.wengweng.R;
import com.calterio.wengweng.activity.UserProfileActivity;
import com.calterio.widget.map.view.GAMapView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * A user's mileage: distance, the flags of the countries he posted from and the map of his posts.
 */
public class MileageActivityTest extends AppHarness {

	/** The markers the map of a DisplayMapOnlyActivity shows. */
	static List<Marker> markers(Activity map) {
		// The view under mapview_display_only is a GAMapView container, as the cast further down
		// shows, and the map sits in a MapView child of it. The children are scanned for that
		// MapView and the first one found wins; with none, the helper fails the test instead of
		// returning an empty list.
		ViewGroup view = map.findViewById(R.id.mapview_display_only);
		for (int i = 0; i < view.getChildCount(); i++) {
			if (view.getChildAt(i) instanceof MapView) {
				return ((MapView) view.getChildAt(i)).getMap().getMapScreenMarkers();
			}
		}
		throw new AssertionError("no map");
	}

	@Test
	public void mileageShowsDistanceCountriesAndTheMapOfHisPosts() throws Exception {
		signIn("lin@example.com");
		UserProfileActivity.launch(startApp(), "10002");
		Activity profile = startNext();
		waitFor(() -> shows(profile, "周游"));
		profile.findViewById(R.id.mine_journey_layout).performClick();
		Activity mileage = startNext();
		assertEquals(MileageActivity.class, mileage.getClass());
		waitFor(() -> shows(mileage, "9112 公里"));
		assertTrue(shows(mileage, "周游的足迹"));
		assertTrue(shows(mileage, "去过 2 个国家"));
		GridView flags = mileage.findViewById(R.id.mileage_country_gridview);
		// The grid may still be empty when the count text shows, so the test waits until it holds
		// two flags, one for each country counted above.
		waitFor(() -> flags.getChildCount() == 2);
		View first = flags.getChildAt(0);
		assertNotNull(((ImageView) first.findViewById(R.id.iv_mileage_country)).getDrawable());
		first.findViewById(R.id.iv_mileage_country).performClick();
		assertEquals("法国", ShadowToast.getTextOfLatestToast());

		mileage.findViewById(R.id.topbar_rightbutton_text).performClick();
		Activity map = startNext();
		assertEquals(DisplayMapOnlyActivity.class, map.getClass());
		assertTrue(shows(map, "周游的足迹"));
		assertEquals(4, markers(map).size());
		GAMapView mapView = map.findViewById(R.id.mapview_display_only);
		assertEquals(4f, mapView.getCurrentZoom(), 0);
	}
}
