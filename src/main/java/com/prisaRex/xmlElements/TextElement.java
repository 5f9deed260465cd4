package com.prisaRex.xmlElements;

/**
 * A text element of pdf2xml with its font id; the text inside its b and a children is joined into
 * it, b marking the type and a giving the link.
 */
public class TextElement extends CoordinateElement {

	protected String font;
	protected String text;
	protected String href;
	protected String type;

	public TextElement(String _top, String _left, String _width, String _height,
			String _font, String _text) {
		super(_top, _left, _width, _height);
		font = _font;
		text = _text;
	}

	public String getFont() {
		return font;
	}

	public String getText() {
		return text;
	}

	/** Adds the piece to the text read so far, so that no part of the element is lost. */
	public void setText(String piece) {
		// The first piece replaces null and later pieces append: "Go to " then "page 2" gives "Go
		// to page 2". There is no way to clear the text once set.
		text = (text == null) ? piece : text + piece;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public void setType(String type) {
		this.type = type;
	}
}
