package com.prisaRex;

/**
 * One row of a file list: its icon, its name and, where known, its full path.
 */
public class RowItem {
	private int imageId;
	private String fileName;
	private String filePath;

	/**
	 * Rows made this way have no path, so getFilePath returns null for them and callers must
	 * check.
	 */
	public RowItem(int imageId, String fileName) {
		this(imageId, fileName, null);
	}

	public RowItem(int imageId, String fileName, String filePath) {
		this.imageId = imageId;
		this.fileName = fileName;
		this.filePath = filePath;
	}

	public int getImageId() {
		return imageId;
	}

	public String getfileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}
}
