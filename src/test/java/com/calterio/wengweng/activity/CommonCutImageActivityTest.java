package com.calterio.wengweng.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;

import com.calterio.wengweng.AppHarness;
import com.calterio.wengweng.R;
import com.calterio.wengweng.activity.photoalbum.LocalImageItem;
import com.calterio.wengweng.fragment.MineFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** The crop frame: what lies inside the centred square is what is stored and sent. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonCutImageActivityTest extends AppHarness {

	@Test
	public void squareCropOfWidePhotoKeepsItsMiddleAndIsWhatIsSent() throws Exception {
		signIn("lin@example.com");
		// 900 x 600: a red, a green and a blue band of 300 each
		Bitmap bands = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bands);
		Paint paint = new Paint();
		int[] colors = { Color.RED, Color.GREEN, Color.BLUE };
		for (int i = 0; i < 3; i++) {
			paint.setColor(colors[i]);
			canvas.drawRect(i * 300, 0, i * 300 + 300, 600, paint);
		}
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/bands.png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bands.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		LocalImageItem item = new LocalImageItem();
		item.mFilePath = file.getPath();
		Bundle extras = new Bundle();
		extras.putParcelable("image", item);
		extras.putString("cut_from", MineFragment.class.getName());
		Activity cut = start(CommonCutImageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CommonCutImageActivity.class).putExtras(extras));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

		cut.findViewById(R.id.topbar_rightbutton_text).performClick();
		waitFor(() -> {
			synchronized (store) {
				return !store.userByEmail("lin@example.com").userimg.equals("cover1.png");
			}
		});
		byte[] sent;
		synchronized (store) {
			sent = store.files.get(store.userByEmail("lin@example.com").userimg);
		}
		Bitmap cover = BitmapFactory.decodeByteArray(sent, 0, sent.length);
		assertEquals(640, cover.getWidth());
		assertEquals(640, cover.getHeight());
		// the frame covers the middle 600 of the 900: 150 red, 300 green, 150 blue
		assertEquals(Color.RED, near(cover.getPixel(60, 320)));
		assertEquals(Color.GREEN, near(cover.getPixel(320, 320)));
		assertEquals(Color.BLUE, near(cover.getPixel(580, 320)));
		assertEquals(Color.GREEN, near(cover.getPixel(180, 10)));
		assertEquals(Color.GREEN, near(cover.getPixel(460, 630)));
	}

	/** The pure colour a JPEG pixel stands for. */
	private static int near(int pixel) {
		return Color.rgb(Color.red(pixel) > 128 ? 255 : 0, Color.green(pixel) > 128 ? 255 : 0, Color.blue(pixel) > 128 ? 255 : 0);
	}
}
