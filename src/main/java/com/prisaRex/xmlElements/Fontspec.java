package com.prisaRex.xmlElements;

/**
 * A fontspec element of pdf2xml: the id that text elements name, size, family and colour.
 */
public class Fontspec {

	private String id;
	private int size;
	private String family;
	private String color;

	public Fontspec(String _id, String _size, String _family, String _color) {
		id = _id;
		// The size is parsed at once, so a missing or non-numeric size throws
		// NumberFormatException here.
		size = Integer.parseInt(_size);
		family = _family;
		color = _color;
	}

	public String getId() {
		return id;
	}

	/**
	 * Gives the parsed value back as text, e.g. "12"; getSizeN gives the int.
	 */
	public String getSize() {
		return String.valueOf(size);
	}

	public int getSizeN() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getFamily() {
		return family;
	}

	public String getColor() {
		return color;
	}
}
