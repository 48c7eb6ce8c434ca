/*
 * Replacement for trinea's cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager (not
 * served by any registry): a support-v4 ViewPager that, while started, moves to the next page
 * every interval (back to the first after the last), through a Handler on the main looper. The
 * scroll duration factor stretches the page-change animation.
 */
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class AutoScrollViewPager extends ViewPager {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private long interval = 1500;
	private double scrollDurationFactor = 1.0;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			int count = adapter == null ? 0 : adapter.getCount();
			if (count > 1) {
				int item = getCurrentItem() + 1;
				setCurrentItem(item < count ? item : 0, true);
			}
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		this(context, null);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			scroller.set(this, new Scroller(context, (Interpolator) interpolator.get(null)) {
				@Override
				public void startScroll(int startX, int startY, int dx, int dy, int duration) {
					super.startScroll(startX, startY, dx, dy, (int) (duration * scrollDurationFactor));
				}
			});
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setScrollDurationFactor(double scrollDurationFactor) {
		this.scrollDurationFactor = scrollDurationFactor;
	}

	/**
	 * Trinea's view by default pauses auto-scrolling while the pager is touched and resumes it on
	 * release, but this one keeps its timer running through touches.
	 */
	public void startAutoScroll() {
		stopAutoScroll();
		handler.postDelayed(next, interval);
	}

	public void stopAutoScroll() {
		handler.removeCallbacks(next);
	}
}
