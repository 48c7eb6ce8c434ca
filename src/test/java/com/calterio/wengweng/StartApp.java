/*
 * Single test that prints the start command's output. AppHarness supplies the backend and the
 * launching, and the native graphics mode makes the screenshot contain the real drawn pixels.
 */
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
 * The start command (README): the backend replacement, then the app from its launcher intent. A
 * fresh start shows the landing, whose texts are printed; its 随便看看 leads on to the featured feed,
 * which is printed and written to target/start.png once loaded.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHarness {

	@Test
	public void start() throws Exception {
		Activity landing = launch();
		print(landing);
		Activity app = browse(landing);
		PullToRefreshListView feed = app.findViewById(R.id.best_xListView);
		// getCount of the inner ListView includes the header and footer views that the
		// pull-to-refresh wrapper may add, so more than two means real rows have arrived.
		waitFor(() -> feed.getRefreshableView().getCount() > 2);
		// A short real-time pause and one more idle let late posted work land before the texts are
		// read and the screen is drawn.
		Thread.sleep(500);
		idle();
		View root = print(app);
		// The bitmap matches the decor view's laid-out size, and draw renders the whole window
		// content into it.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The target directory must already exist relative to the working directory, or
		// FileOutputStream throws; try-with-resources closes the stream.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote target/start.png");
	}

	private View print(Activity screen) {
		View root = screen.getWindow().getDecorView();
		System.out.println("Backend: " + backend.baseUrl() + "  Screen: " + screen.getClass().getSimpleName());
		for (String t : texts(root)) {
			// Newlines are flattened so that each text prints on one line.
			System.out.println("  " + t.replace('\n', ' '));
		}
		return root;
	}
}
