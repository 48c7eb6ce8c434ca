/*
 * Shared part of the two map SDK stand-ins (see PlainMap), no vendor's class: the MapView of AMap
 * and of Google Maps, a plain FrameLayout that holds its map (M, made by the vendor's newMap),
 * draws its markers on a plain background and turns a tap / long press at a point into the map's
 * clicks. The lifecycle calls have nothing to start or stop.
 */
package plainmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public abstract class PlainMapView<M extends PlainMap<?, ?, ?, ?, ?, ?>> extends FrameLayout {

	private final M map;
	private float touchX = Float.NaN;
	private float touchY = Float.NaN;

	protected PlainMapView(Context context) {
		super(context);
		map = newMap();
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				map.click(touchPoint());
			}
		});
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				map.longClick(touchPoint());
				return true;
			}
		});
	}

	/** The vendor's map on this view; called once, from the constructor. */
	protected abstract M newMap();

	/** The last touched point; the centre when the click did not come from a touch. */
	private Point touchPoint() {
		if (Float.isNaN(touchX)) {
			return new Point(getWidth() / 2, getHeight() / 2);
		}
		return new Point((int) touchX, (int) touchY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performLongClick(float x, float y) {
		touchX = x;
		touchY = y;
		return super.performLongClick(x, y);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		map.draw(canvas);
	}

	/**
	 * Empty here, while Google Maps' MapView needs each of these lifecycle calls forwarded from
	 * its host to run its map.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onLowMemory() {
	}

	public M getMap() {
		return map;
	}
}
