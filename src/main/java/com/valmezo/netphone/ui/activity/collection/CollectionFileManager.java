/*
 * Shared helper for the collection file picker: turns a folder's File array into sorted entries,
 * checks the upload size limit, maps a file name to a type code and formats dates and sizes for
 * display. It keeps no state beyond its lazily built single instance.
 */
package com.valmezo.netphone.ui.activity.collection;

import android.content.Context;
import android.text.format.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 收藏文件管理：列出文件夹、文件大小限制、按文件名判断类型、日期与大小的显示文字
 */
public class CollectionFileManager {

	/** 上传文件大小上限 30M */
	public static final long MAX_FILE_SIZE = 30L * 1024 * 1024;

	// 收藏的文件类型：1 图片，2 视频，3 音频，4 名片，0 其他文件
	public static final int FILE_TYPE_FILE = 0;
	public static final int FILE_TYPE_PIC = 1;
	public static final int FILE_TYPE_VIDEO = 2;
	public static final int FILE_TYPE_AUDIO = 3;
	public static final int FILE_TYPE_VCARD = 4;

	private static CollectionFileManager instance;

	public static synchronized CollectionFileManager getInstance() {
		if (instance == null) {
			instance = new CollectionFileManager();
		}
		return instance;
	}

	/**
	 * The check is strictly greater, so a file of exactly 30 MiB, 31457280 bytes, is still
	 * allowed.
	 */
	public boolean isBigFile(long size) {
		return size > MAX_FILE_SIZE;
	}

	/** 文件夹在前，再按名称排序；files 为空（不可读的文件夹）时返回空列表 */
	public List<ButeleCollectionFile> getFileList(File[] files) {
		List<ButeleCollectionFile> list = new ArrayList<ButeleCollectionFile>();
		if (files == null) {
			return list;
		}
		for (File f : files) {
			ButeleCollectionFile item = new ButeleCollectionFile();
			item.setMtext(f.getName());
			item.setFilePath(f.getAbsolutePath());
			item.setFileIsDir(f.isDirectory());
			// Folders get size 0 rather than File.length, whose value for a folder is unspecified.
			item.setFileSize(f.isDirectory() ? 0 : f.length());
			item.setModifiedDate(f.lastModified());
			list.add(item);
		}
		Collections.sort(list, new Comparator<ButeleCollectionFile>() {
			@Override
			public int compare(ButeleCollectionFile a, ButeleCollectionFile b) {
				if (a.getFileIsDir() != b.getFileIsDir()) {
					return a.getFileIsDir() ? -1 : 1;
				}
				return a.getMtext().compareToIgnoreCase(b.getMtext());
			}
		});
		return list;
	}

	/**
	 * The extension is the text after the last dot, lowercased, and matches needs the whole
	 * extension to equal one of the listed names. Example: "Photo.JPG" gives PIC, "song.mp3.bak"
	 * gives FILE, and a name without a dot gives FILE.
	 */
	public int getFiletypeByFileName(String fileName) {
		String ext = "";
		int dot = fileName.lastIndexOf('.');
		if (dot >= 0) {
			ext = fileName.substring(dot + 1).toLowerCase(Locale.US);
		}
		if (ext.matches("jpg|jpeg|png|gif|bmp|webp")) {
			return FILE_TYPE_PIC;
		}
		if (ext.matches("mp4|3gp|avi|mkv|mov|wmv|rmvb")) {
			return FILE_TYPE_VIDEO;
		}
		if (ext.matches("mp3|amr|wav|aac|ogg|m4a|flac")) {
			return FILE_TYPE_AUDIO;
		}
		if (ext.equals("vcf")) {
			return FILE_TYPE_VCARD;
		}
		return FILE_TYPE_FILE;
	}

	public CharSequence formatDateString(Context context, long time) {
		// Numeric date with year and time, in the device's format.
		return DateUtils.formatDateTime(context, time,
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE);
	}

	/** 字节数转为 B/K/M/G 文字，如 1536 -> 1.5K */
	public String convertStorage(long size) {
		// Uses binary steps of 1024 with one decimal; 31457280 gives 30.0M and 1023 gives 1023B.
		long kb = 1024;
		long mb = kb * 1024;
		long gb = mb * 1024;
		if (size >= gb) {
			return String.format(Locale.US, "%.1fG", (float) size / gb);
		} else if (size >= mb) {
			return String.format(Locale.US, "%.1fM", (float) size / mb);
		} else if (size >= kb) {
			return String.format(Locale.US, "%.1fK", (float) size / kb);
		}
		return size + "B";
	}
}
