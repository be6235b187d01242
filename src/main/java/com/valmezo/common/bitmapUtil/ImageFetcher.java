/*
 * Loads a URL into an ImageView. A memory-cache hit is shown at once on the calling thread.
 * Otherwise the loading image is set and a pooled task checks the disk cache, then downloads,
 * scales and caches the image, and posts the result back to the main thread. The view's tag
 * records the latest URL requested for it, so a late result for an older URL is not shown.
 * setPauseWork holds tasks at the start of fetch, and setExitTasksEarly makes tasks that have not
 * started skip loading.
 */
package com.valmezo.common.bitmapUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.valmezo.netphone.utils.LogUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台下载http图片，缩放到指定大小后放入缓存并显示在ImageView上；下载完成前显示loading图片
 */
public class ImageFetcher {
	/**
	 * The pool is static, so all fetchers share two worker threads and at most two loads run at
	 * once across all of them.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Context mContext;
	private final int imageSize;
	private ImageCache imageCache;
	private int loadingImage = 0;
	/**
	 * volatile because the UI thread sets this flag and pool threads read it outside the lock.
	 */
	private volatile boolean exitTasksEarly = false;
	private final Object pauseLock = new Object();
	private boolean pauseWork = false;

	/** 图片加载结束的回调 */
	public interface OnImageLoadedListener {
		void onImageLoaded(boolean success);
	}

	public ImageFetcher(Context context, int imageSize) {
		mContext = context.getApplicationContext();
		this.imageSize = imageSize;
	}

	public void addImageCache(ImageCache cache) {
		imageCache = cache;
	}

	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	public int getImageWidth() {
		return imageSize;
	}

	public void loadHttpImage(final ImageView imageView, final String url, final int width, final int height,
			final OnImageLoadedListener listener) {
		if (imageView == null || TextUtils.isEmpty(url)) {
			return;
		}
		Bitmap cached = imageCache == null ? null : imageCache.getBitmapFromMemCache(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			if (listener != null) {
				listener.onImageLoaded(true);
			}
			return;
		}
		if (loadingImage != 0) {
			imageView.setImageResource(loadingImage);
		}
		// The tag is set before the task is queued, so a view reused for another URL ends up
		// tagged with its newest request, which the posted callback compares against.
		imageView.setTag(url);
		executor.execute(new Runnable() {
			public void run() {
				// When exiting early the task skips fetch, but the listener still runs and is told
				// false.
				final Bitmap bitmap = exitTasksEarly ? null : fetch(url, width, height);
				mainHandler.post(new Runnable() {
					public void run() {
						// The listener reports the load result even when the view was re-tagged,
						// so it can get true while the view shows a different image.
						if (bitmap != null && url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
						if (listener != null) {
							listener.onImageLoaded(bitmap != null);
						}
					}
				});
			}
		});
	}

	private Bitmap fetch(String url, int width, int height) {
		synchronized (pauseLock) {
			// Tasks wait here while paused. The wait ends when work resumes or exitTasksEarly is
			// set; an interrupt returns no image.
			while (pauseWork && !exitTasksEarly) {
				try {
					pauseLock.wait();
				} catch (InterruptedException e) {
					return null;
				}
			}
		}
		// A disk hit is returned as stored, without rescaling to this call's width and height.
		Bitmap bitmap = imageCache == null ? null : imageCache.getBitmapFromDiskCache(url);
		if (bitmap != null) {
			return bitmap;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			Bitmap full = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			if (full == null) {
				return null;
			}
			// A width or height of 0 or less keeps that side of the original: an 800x600 image
			// with width 200 and height 0 becomes 200x600, not 200x150.
			bitmap = Bitmap.createScaledBitmap(full, width > 0 ? width : full.getWidth(),
					height > 0 ? height : full.getHeight(), true);
			if (imageCache != null) {
				// The scaled bitmap, not the original, goes into both tiers under the URL, so
				// later requests for the same URL at other sizes get this size.
				imageCache.addBitmapToCache(url, bitmap);
			}
			return bitmap;
		} catch (Exception e) {
			LogUtil.e("ImageFetcher fetch " + url, e);
			return null;
		}
	}

	/** true时不再下载尚未开始的图片 */
	public void setExitTasksEarly(boolean exitEarly) {
		// Clearing the pause wakes tasks waiting in fetch. Those tasks then carry on with their
		// load; only tasks that have not yet started skip it.
		exitTasksEarly = exitEarly;
		setPauseWork(false);
	}

	public void setPauseWork(boolean pause) {
		synchronized (pauseLock) {
			pauseWork = pause;
			// notifyAll is needed only on resume, because waiting tasks re-check the flag each
			// time they wake.
			if (!pause) {
				pauseLock.notifyAll();
			}
		}
	}

	public void flushCache() {
		if (imageCache != null) {
			imageCache.flush();
		}
	}

	public void closeCache() {
		if (imageCache != null) {
			imageCache.close();
			imageCache = null;
		}
	}
}
