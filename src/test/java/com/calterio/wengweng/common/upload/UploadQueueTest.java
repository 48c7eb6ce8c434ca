/*
 * Builds posts around a real 64×64 JPEG on external storage, queues them on UploadQueue, and reads
 * the queue back as "text state" strings. State 1 marks the item being sent and 0 an item still
 * waiting. Each test first clears the singleton so getInstance builds a fresh queue. The order of
 * sending is then checked against the backend's list of posts.
 */
package com.calterio.wengweng.common.upload;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.os.Environment;

import com.calterio.wengweng.AppHarness;
import com.calterio.wengweng.model.PublishItem;
import com.calterio.wengweng.model.publishWeng.PublishWengModel;
import com.fo.export.model.ModelItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import backend.Store;

/** The upload queue: one upload at a time in the order given. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadQueueTest extends AppHarness {

	/**
	 * The JPEG every queued post refers to; it is written anew before each test.
	 */
	private File photo;

	@Before
	public void newProcess() throws Exception {
		// The singleton is cleared before anything touches the queue, so no items from an earlier
		// test carry over.
		restart();
		signIn("lin@example.com");
		photo = new File(Environment.getExternalStorageDirectory(), "WengWeng/shot.jpg");
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// Compressed to a real JPEG so the upload has image bytes to send rather than an empty
			// file.
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	@Test
	public void sendsOneAtATimeInTheOrderGiven() throws Exception {
		UploadQueue queue = UploadQueue.getInstance();
		for (String words : new String[] { "一", "二", "三" }) {
			queue.uploadItem(post(words));
			// The 2 ms pause keeps consecutive items from being created in the same millisecond.
			Thread.sleep(2);
		}
		// Right after queueing, only the first post is sending and the other two wait.
		assertEquals("一 1, 二 0, 三 0", describe());

		waitFor(() -> describe().isEmpty());
		List<String> sent = new ArrayList<>();
		synchronized (store) {
			for (Store.Post p : store.posts) {
				// Only posts with one-character texts are kept, which picks out the three queued
				// here in the order they were stored.
				if (p.text.length() == 1) {
					sent.add(p.text);
				}
			}
		}
		assertEquals(List.of("一", "二", "三"), sent);
	}

	@Test
	public void cancellingTheUploadStartsTheNextWaiting() throws Exception {
		UploadQueue queue = UploadQueue.getInstance();
		UploadQueueItem first = post("甲");
		queue.uploadItem(first);
		Thread.sleep(2);
		queue.uploadItem(post("乙"));
		// Cancelling the item that is sending must promote the waiting one to state 1 at once,
		// with the cancelled item gone from the list.
		queue.cancelItem(first.getIndex());
		assertEquals("乙 1", describe());
		waitFor(() -> describe().isEmpty());
	}

	private UploadQueueItem post(String words) {
		PublishItem item = new PublishItem();
		item.setWengContent(words);
		item.setFilterImagePath(photo.getPath());
		// Fixed coordinates so each post carries a location.
		item.setLat("24.4465");
		item.setLng("118.0675");
		PublishWengModel model = new PublishWengModel();
		model.setParameter(item);
		return new UploadQueueItem(model);
	}

	/** Each queued post as "text state" in the queue's order. */
	private static String describe() {
		ArrayList<ModelItem> all = new ArrayList<>();
		UploadQueue.getInstance().getAllItems(all);
		StringBuilder out = new StringBuilder();
		for (ModelItem m : all) {
			UploadQueueItem item = (UploadQueueItem) m;
			out.append(out.length() > 0 ? ", " : "").append(item.getModel().getPublishItem().getWengContent())
					.append(' ').append(item.getUploadState());
		}
		return out.toString();
	}

	/** As a new process: the queue is built again from its file. */
	private static void restart() throws Exception {
		// mInstance is private and static; setting it to null through reflection makes the next
		// getInstance build a new queue.
		Field instance = UploadQueue.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}
}
