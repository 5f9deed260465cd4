/*
 * Collects one page's content: font specs keyed by id, and image and text elements kept in the
 * order they are added. The getters return the live collections, and the setters replace them, so
 * later add calls go into whichever collection was set last.
 */
package com.prisaRex.xmlElements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 페이지 정보를 정리한다
 * 
 * 
 */
public class Page {
	/**
	 * The 1.4 line-spacing factor; no member reads it.
	 */
	final double rank = 1.4;
	// 태그의 폰트정보(fontspec)을 저장한다
	HashMap<String, Fontspec> fontspecs;
	// 페이지에 사용된 이미지를 저장한다
	List<ImgElement> imgEls;
	// 페이지의 문자열을 저장한다
	List<TextElement> textEls;

	public Page() {
		fontspecs = new HashMap<String, Fontspec>();
		imgEls = new ArrayList<ImgElement>();
		textEls = new ArrayList<TextElement>();
	}

	public HashMap<String, Fontspec> getFontspecs() {
		return fontspecs;
	}

	public void setFontspecs(HashMap<String, Fontspec> fontspecs) {
		this.fontspecs = fontspecs;
	}

	/**
	 * Putting an id that is already present replaces its earlier font spec.
	 */
	public void addFontspec(String id, Fontspec fonts) {
		this.fontspecs.put(id, fonts);
	}

	public List<ImgElement> getImgEls() {
		return imgEls;
	}

	public void setImgEls(List<ImgElement> imgEls) {
		this.imgEls = imgEls;
	}

	public void addImgEls(ImgElement imgEl) {
		this.imgEls.add(imgEl);
	}

	public List<TextElement> getTextEls() {
		return textEls;
	}

	public void setTextEls(List<TextElement> textEls) {
		this.textEls = textEls;
	}

	public void addTextEls(TextElement textEl) {
		this.textEls.add(textEl);
	}

}
