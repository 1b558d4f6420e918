/*
 * Loads bitmaps by URL through three levels: an in-memory LRU cache, a file cache under the app
 * cache directory named by the URL's MD5, and an HTTP download. The download goes to a temp file
 * that is renamed into place. DisplayImage records which URL each ImageView wants and loads on a
 * shared pool of three daemon threads. It sets the bitmap on the main thread only if the view
 * still wants that URL, so reused list rows never show a stale image. getBitmap is the blocking
 * entry point.
 */
package com.fenvivex.zdcar.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * 图片加载: 内存缓存 + 文件缓存(getCacheDir()/images) + 网络下载.
 */
public class ImageLoader {
	/**
	 * Static, so every ImageLoader instance shares the same three threads; daemon threads do not
	 * keep the JVM running.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageLoader");
			t.setDaemon(true);
			return t;
		}
	});

	private final File mCacheDir;
	private final LruCache<String, Bitmap> mMemoryCache;
	/**
	 * Hands finished loads back to the main thread, the only thread that may touch the views.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	// 每个 ImageView 当前要显示的 url
	private final Map<ImageView, String> mViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
		mCacheDir = new File(context.getCacheDir(), "images");
		// One eighth of the maximum heap, in KB; for example a 256 MB heap gives 32768.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mMemoryCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Counted in KB and at least 1, so a 100x100 ARGB_8888 bitmap (40000 bytes) costs
				// 39.
				return Math.max(1, value.getByteCount() / 1024);
			}
		};
	}

	/** 取图片, 失败返回 null. 在主线程调用时在后台线程下载并等待结果. */
	public Bitmap getBitmap(final String url) {
		// A null or empty URL returns null without touching the caches or the network.
		if (url == null || url.length() == 0) {
			return null;
		}
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		// Loading on the main thread would throw NetworkOnMainThreadException, so the load runs on
		// a separate thread while this one waits.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// 主线程不能联网
			FutureTask<Bitmap> task = new FutureTask<Bitmap>(new Callable<Bitmap>() {
				@Override
				public Bitmap call() {
					return load(url);
				}
			});
			Thread t = new Thread(task, "ImageLoader-sync");
			t.setDaemon(true);
			t.start();
			try {
				// Waits at most 40 seconds. A timeout, an interrupt or an exception from load
				// returns null, and cancel(true) interrupts the worker.
				return task.get(40, TimeUnit.SECONDS);
			} catch (Exception e) {
				task.cancel(true);
				return null;
			}
		}
		// Pool threads and other worker threads load directly.
		return load(url);
	}

	/** 在后台加载, 回到主线程时若 imageView 仍要显示这个 url 就设置图片 */
	public void DisplayImage(final String url, final ImageView imageView) {
		// The new wish is recorded first, so a load still running for the view's previous URL
		// fails wants() and drops its result. The map has weak keys and is synchronized, because
		// pool threads read it while the main thread writes.
		String old = mViews.put(imageView, url);
		Bitmap bitmap = url == null ? null : mMemoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// Clears the image only when the view wanted another URL before; a view seen for the first
		// time keeps its current drawable.
		if (old != null && !old.equals(url)) {
			imageView.setImageDrawable(null); // 复用的行不显示上一张图
		}
		// A null or empty URL stays recorded as the view's wish, so older pending loads for this
		// view are still discarded.
		if (url == null || url.length() == 0) {
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// Skips the whole load if the view was rebound while this task waited in the
				// queue.
				if (!wants(imageView, url)) {
					return;
				}
				final Bitmap b = getBitmap(url);
				if (b == null) {
					return;
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again on the main thread, because the view may have been rebound
						// during the download.
						if (wants(imageView, url)) {
							imageView.setImageBitmap(b);
						}
					}
				});
			}
		});
	}

	/** 清空内存缓存和文件缓存 */
	public void clearCache() {
		// Only files directly in the cache directory are deleted; listFiles returns null when the
		// directory does not exist yet.
		mMemoryCache.evictAll();
		File[] files = mCacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private boolean wants(ImageView imageView, String url) {
		return url.equals(mViews.get(imageView));
	}

	/**
	 * Tries the file cache before the network. Only decoded bitmaps enter memory, so a failure is
	 * retried on the next call.
	 */
	private Bitmap load(String url) {
		File file = new File(mCacheDir, name(url));
		Bitmap bitmap = decode(file);
		if (bitmap == null && download(url, file)) {
			bitmap = decode(file);
			if (bitmap == null) {
				// A downloaded file that does not decode is removed, so the next call downloads
				// again instead of failing on the same file forever.
				file.delete();
			}
		}
		if (bitmap != null) {
			mMemoryCache.put(url, bitmap);
		}
		return bitmap;
	}

	// 下载到临时文件, 完整后再改名, 并发下载同一个 url 也不会写坏缓存
	private boolean download(String url, File file) {
		URLConnection conn = null;
		File tmp = null;
		try {
			conn = new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);
			// Any status other than 200 counts as failure before a temp file is created.
			if (conn instanceof HttpURLConnection
					&& ((HttpURLConnection) conn).getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// Recreated on every download, because the directory may have been removed since the
			// last one.
			mCacheDir.mkdirs();
			tmp = File.createTempFile("img", ".tmp", mCacheDir);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				IOUtils.copy(in, out);
			} finally {
				out.close();
				in.close();
			}
			return tmp.renameTo(file);
		} catch (Exception e) {
			return false;
		} finally {
			// Removes the temp file when the copy or the rename failed; after a successful rename
			// it no longer exists.
			if (tmp != null && tmp.exists()) {
				tmp.delete();
			}
			if (conn instanceof HttpURLConnection) {
				((HttpURLConnection) conn).disconnect();
			}
		}
	}

	/**
	 * Reads the whole file and decodes it from memory. Catching Throwable also turns
	 * OutOfMemoryError on a large image into null, and a bitmap with zero width or height counts
	 * as failure.
	 */
	private static Bitmap decode(File file) {
		if (!file.isFile() || file.length() == 0) {
			return null;
		}
		try {
			byte[] data = FileUtils.readFileToByteArray(file);
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
				return null;
			}
			return bitmap;
		} catch (Throwable e) {
			return null;
		}
	}

	private static String name(String url) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// Two lowercase hex digits per byte, so a byte 0x0a becomes "0a" and the 16-byte
				// digest gives a 32-character name.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Used only if MD5 or UTF-8 is unavailable; the result can be negative, such as
			// "-12345", which is still a valid file name.
			return String.valueOf(url.hashCode());
		}
	}
}
