package com.prisaRex;

/**
 * A row of the ReadInfoEntries table, with the author and the thumbnail that the bookcase shows.
 */
public class ReadInfo {
	private String pdfName;
	private String pdfPath;
	private String date;
	/**
	 * This is the last page read. The bookcase hands it to the viewer, so the PDF reopens at that
	 * page.
	 */
	private int page;
	private String author;
	private String thumbnail;

	/**
	 * Author and thumbnail stay null here; the thumbnail is filled in later through setThumbnail.
	 */
	public ReadInfo(String pdfName, String pdfPath, String date, int page) {
		this.pdfName = pdfName;
		this.pdfPath = pdfPath;
		this.date = date;
		this.page = page;
	}

	public String getPdfName() {
		return pdfName;
	}

	public String getPdfPath() {
		return pdfPath;
	}

	public String getDate() {
		return date;
	}

	public int getPage() {
		return page;
	}

	public String getAuthor() {
		return author;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
}
