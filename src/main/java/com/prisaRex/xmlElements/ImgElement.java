/*
 * Holds an image's source string together with the top, left, width and height strings passed to
 * CoordinateElement.
 */
package com.prisaRex.xmlElements;

/**
 * 이미지 정보를 가진 엘리먼트
 *
 */
public class ImgElement extends CoordinateElement {

	protected String src;

	public ImgElement(String _top, String _left, String _width, String _height,
			String _src) {
		super(_top, _left, _width, _height);
		src = _src;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

}
