package com.prisaRex.xmlElements;

/**
 * An element placed on the page: top, left, width and height as the pdf2xml attributes give them.
 */
public class CoordinateElement {

	/**
	 * Values are kept as the attribute strings, unparsed; callers convert them when they need
	 * numbers.
	 */
	protected String top;
	protected String left;
	protected String width;
	protected String height;

	public CoordinateElement(String _top, String _left, String _width, String _height) {
		top = _top;
		left = _left;
		width = _width;
		height = _height;
	}

	public String getTop() {
		return top;
	}

	public String getLeft() {
		return left;
	}

	public String getWidth() {
		return width;
	}

	public String getHeight() {
		return height;
	}
}
