package com.calterio.wengweng;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): the backend replacement, then the app from its launcher intent until
 * the first screen has loaded; prints the texts on screen and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHarness {

	@Test
	public void start() throws Exception {
		Activity app = startApp();
		PullToRefreshListView feed = app.findViewById(R.id.best_xListView);
		waitFor(() -> feed.getRefreshableView().getCount() > 2);
		Thread.sleep(500);
		idle();
		View root = app.getWindow().getDecorView();
		System.out.println("Backend: " + backend.baseUrl() + "  Screen: " + app.getClass().getSimpleName());
		for (String t : texts(root)) {
			System.out.println("  " + t.replace('\n', ' '));
		}
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote target/start.png");
	}
}
