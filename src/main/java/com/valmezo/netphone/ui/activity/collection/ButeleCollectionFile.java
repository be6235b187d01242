/*
 * One entry of a folder listing in the collection file picker: display name, absolute path, folder
 * flag, size in bytes, last-modified time in milliseconds and a type code.
 * CollectionFileManager.getFileList fills all but the type and sorts entries by the name.
 */
package com.valmezo.netphone.ui.activity.collection;

/**
 * 收藏文件选择页面中的一个文件或文件夹
 */
public class ButeleCollectionFile {

	private String mtext;	//文件名
	private String filePath;
	private boolean fileIsDir;
	/**
	 * getFileList sets 0 here for folders.
	 */
	private long fileSize;
	private long modifiedDate;
	private int fileType;	//见 CollectionFileManager.FILE_TYPE_*

	public String getMtext() {
		return mtext;
	}

	public void setMtext(String mtext) {
		this.mtext = mtext;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean getFileIsDir() {
		return fileIsDir;
	}

	public void setFileIsDir(boolean fileIsDir) {
		this.fileIsDir = fileIsDir;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(long modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}
}
