// Stand-in for the com.fo.export HTTP data provider of the maker's framework, which no registry serves:
// sends HttpDataTasks with HttpURLConnection on worker threads and reports every step on the main thread.
// When the system property wengweng.backend is set, each request goes to that base + the URL's path and query.
package com.fo.export.dataprovider.httpdataprovider;

import android.os.Handler;
import android.os.Looper;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.util.DLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpDataProvider {

	private static final String TAG = "HttpDataProvider";
	private static final String BACKEND_PROPERTY = "wengweng.backend";

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, TAG);
			t.setDaemon(true);
			return t;
		}
	});
	/** Tasks sent and not yet finished or cancelled, with their open connection (null until open). */
	private final LinkedHashMap<HttpDataTask, HttpURLConnection> mTasks = new LinkedHashMap<HttpDataTask, HttpURLConnection>();

	public void request(DataTask dataTask) {
		final HttpDataTask task = (HttpDataTask) dataTask;
		synchronized (mTasks) {
			mTasks.put(task, null);
		}
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				DataObserver.getInstance().notifyRequestAdded(task);
			}
		});
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				perform(task);
			}
		});
	}

	public void cancelAllTask() {
		ArrayList<HttpDataTask> tasks;
		synchronized (mTasks) {
			tasks = new ArrayList<HttpDataTask>(mTasks.keySet());
		}
		for (HttpDataTask task : tasks) {
			cancel(task);
		}
	}

	/** Cancels the tasks whose canceler equals the given one, or whose index it is when it is a number. */
	public void cancelTaskByCanceler(Object canceler) {
		if (canceler == null) {
			return;
		}
		ArrayList<HttpDataTask> tasks;
		synchronized (mTasks) {
			tasks = new ArrayList<HttpDataTask>(mTasks.keySet());
		}
		for (HttpDataTask task : tasks) {
			if (canceler.equals(task.canceler)
					|| (canceler instanceof Number && ((Number) canceler).intValue() == task.index)) {
				cancel(task);
			}
		}
	}

	/** Runs on the main thread once the response is in, before onRequestSuccess. */
	protected void parse(HttpDataTask task) {
	}

	private void cancel(final HttpDataTask task) {
		HttpURLConnection conn;
		synchronized (mTasks) {
			if (!mTasks.containsKey(task)) {
				return;
			}
			conn = mTasks.remove(task);
		}
		if (conn != null) {
			conn.disconnect();
		}
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				DataObserver.getInstance().notifyRequestCanceled(task);
			}
		});
	}

	private boolean isLive(HttpDataTask task) {
		synchronized (mTasks) {
			return mTasks.containsKey(task);
		}
	}

	private void perform(final HttpDataTask task) {
		if (!isLive(task)) {
			return;
		}
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				DataObserver.getInstance().notifyRequestStart(task);
			}
		});
		byte[] body = null;
		try {
			body = send(task);
		} catch (IOException e) {
			if (isLive(task)) {
				DLog.e(TAG, task.requestUrl + ": " + e);
			}
		}
		final byte[] result = body;
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				finish(task, result);
			}
		});
	}

	private void finish(HttpDataTask task, byte[] body) {
		synchronized (mTasks) {
			if (!mTasks.containsKey(task)) {
				return;
			}
			mTasks.remove(task);
		}
		if (body == null) {
			DataObserver.getInstance().notifyRequestFailed(task);
			return;
		}
		task.data = body;
		parse(task);
		DataObserver.getInstance().notifyRequestSuccess(task);
	}

	private byte[] send(HttpDataTask task) throws IOException {
		if (task.requestUrl == null) {
			throw new IOException("no request url");
		}
		String url = backendUrl(task.requestUrl);
		String query = encode(task.params);
		if (task.httpMethod == 0 && query.length() > 0) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		synchronized (mTasks) {
			if (!mTasks.containsKey(task)) {
				throw new IOException("canceled");
			}
			mTasks.put(task, conn);
		}
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (task.userAgent != null) {
				conn.setRequestProperty("User-Agent", task.userAgent);
			}
			if (task.httpMethod == 1) {
				byte[] form = query.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(form.length);
				OutputStream out = conn.getOutputStream();
				out.write(form);
				out.close();
			} else if (task.httpMethod == 2) {
				sendMultipart(task, conn);
			}
			int code = conn.getResponseCode();
			if (code < 200 || code > 299) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	private void sendMultipart(HttpDataTask task, HttpURLConnection conn) throws IOException {
		String boundary = "----foBoundary" + System.nanoTime();
		StringBuilder text = new StringBuilder();
		if (task.params != null) {
			for (Map.Entry<String, String> e : task.params.entrySet()) {
				text.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
						.append(e.getKey()).append("\"\r\n\r\n").append(e.getValue() == null ? "" : e.getValue()).append("\r\n");
			}
		}
		byte[] textPart = text.toString().getBytes("UTF-8");
		byte[] tail = ("--" + boundary + "--\r\n").getBytes("UTF-8");
		byte[] lineEnd = "\r\n".getBytes("UTF-8");
		ArrayList<byte[]> heads = new ArrayList<byte[]>();
		long total = textPart.length + tail.length;
		for (HttpDataTask.UploadFile f : task.uploadFiles) {
			File file = new File(f.filePath);
			String name = file.getName().toLowerCase();
			String type = name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
					: name.endsWith(".png") ? "image/png" : "application/octet-stream";
			byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.fileName
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: " + type + "\r\n\r\n").getBytes("UTF-8");
			heads.add(head);
			total += head.length + file.length() + lineEnd.length;
		}
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setFixedLengthStreamingMode(total);
		OutputStream out = new ProgressOutputStream(conn.getOutputStream(), task, total);
		out.write(textPart);
		byte[] buf = new byte[8192];
		for (int i = 0; i < heads.size(); i++) {
			out.write(heads.get(i));
			InputStream in = new FileInputStream(task.uploadFiles.get(i).filePath);
			try {
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			out.write(lineEnd);
		}
		out.write(tail);
		out.close();
	}

	/** Counts the bytes sent and tells the task's uploadProgressObserver, on the main thread, at each whole percent. */
	private class ProgressOutputStream extends FilterOutputStream {
		private final HttpDataTask mTask;
		private final long mTotal;
		private long mSent;
		private long mPercent = -1;

		ProgressOutputStream(OutputStream out, HttpDataTask task, long total) {
			super(out);
			mTask = task;
			mTotal = total;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			mSent += len;
			final DataTask.DataRequestProgressObserver observer = mTask.uploadProgressObserver;
			if (observer != null && mSent * 100 / mTotal != mPercent) {
				mPercent = mSent * 100 / mTotal;
				final long sent = mSent;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						observer.onRequestProgress(mTask, sent, mTotal);
					}
				});
			}
		}
	}

	private static String encode(HashMap<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	/** The request URL, or the backend base + its path and query when wengweng.backend is set. */
	private static String backendUrl(String url) {
		String base = System.getProperty(BACKEND_PROPERTY);
		if (base == null || base.length() == 0) {
			return url;
		}
		int start = url.indexOf("://");
		start = start < 0 ? 0 : start + 3;
		int end = start;
		while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
			end++;
		}
		String rest = url.substring(end);
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return base + (rest.startsWith("/") || rest.length() == 0 ? rest : "/" + rest);
	}
}
