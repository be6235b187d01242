/*
 * Keeps bitmaps in a memory LruCache sized in KB and writes each added bitmap as a PNG file in a
 * directory under the app cache dir. A disk hit is not copied back into memory. After close, the
 * memory tier is gone and addBitmapToCache ignores new bitmaps entirely, while disk reads still
 * work.
 */
package com.valmezo.common.bitmapUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.valmezo.netphone.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缓存：内存中的LruCache加应用缓存目录下的磁盘缓存
 */
public class ImageCache {
	private LruCache<String, Bitmap> memoryCache;
	private File diskCacheDir;

	public ImageCache(ImageCacheParams params) {
		memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Sizes are counted in KB to match memCacheSize: a 100x100 ARGB_8888 bitmap is
				// 40000 bytes, which counts as 39.
				return bitmap.getByteCount() / 1024;
			}
		};
		diskCacheDir = params.diskCacheDir;
		if (!diskCacheDir.exists()) {
			diskCacheDir.mkdirs();
		}
	}

	private File fileOf(String key) {
		// The file name is the key's String.hashCode written in decimal, so it can begin with a
		// minus sign.
		return new File(diskCacheDir, String.valueOf(key.hashCode()));
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		if (key == null || bitmap == null || memoryCache == null) {
			return;
		}
		memoryCache.put(key, bitmap);
		try {
			FileOutputStream out = new FileOutputStream(fileOf(key));
			// PNG is lossless and ignores the quality argument, so the disk copy keeps every
			// pixel.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			LogUtil.e("addBitmapToCache", e);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return memoryCache == null ? null : memoryCache.get(key);
	}

	public Bitmap getBitmapFromDiskCache(String key) {
		File file = fileOf(key);
		return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	/** 磁盘缓存每次写入即落盘，这里无事可做 */
	public void flush() {
	}

	public void close() {
		if (memoryCache != null) {
			memoryCache.evictAll();
			memoryCache = null;
		}
	}

	/**
	 * 缓存参数：磁盘缓存目录与内存缓存大小(KB)
	 */
	public static class ImageCacheParams {
		/**
		 * The default is 5 * 1024 = 5120 KB of memory cache.
		 */
		public int memCacheSize = 5 * 1024;
		public File diskCacheDir;

		public ImageCacheParams(Context context, String dir) {
			diskCacheDir = new File(context.getCacheDir(), dir);
		}

		/** 内存缓存占应用可用内存的比例，0.05 到 0.8 之间 */
		public void setMemCacheSizePercent(Context context, float percent) {
			if (percent < 0.05f || percent > 0.8f) {
				throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.05 and 0.8");
			}
			// maxMemory is in bytes, so a percent of 0.1 with a 67108864-byte heap gives
			// round(6710886.4 / 1024) = 6554 KB.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
}
