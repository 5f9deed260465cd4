/*
 * parse() wraps a page body in a one-page pdf2xml document with two fontspecs (id 0 size 18, id 1
 * size 27) and an outline, writes it to a temporary file and returns the Page that
 * popplerXmlParser builds from it. The first test checks what the parser keeps from text, bold,
 * link and image markup; the second hands a parsed Page to DocMaker and checks the paragraphs and
 * CSS in the HTML it returns.
 */
package com.prisaRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prisaRex.DynamicDocFactory.DocMaker;
import com.prisaRex.xmlElements.Page;
import com.prisaRex.xmlElements.TextElement;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What reflow mode rests on: pdf2xml read into a Page, and the Page rebuilt into paragraphs. */
@RunWith(RobolectricTestRunner.class)
public class ReflowRulesTest {

	/**
	 * Gives each test a fresh folder that is deleted afterwards.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private Page parse(String body) throws Exception {
		// newFile makes a new file on each call, so several parses in one test do not overwrite
		// each other.
		File xml = dir.newFile();
		Files.writeString(xml.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE pdf2xml SYSTEM \"pdf2xml.dtd\">\n<pdf2xml producer=\"poppler\">\n"
				+ "<page number=\"1\" position=\"absolute\" top=\"0\" left=\"0\" height=\"1188\" width=\"918\">\n"
				+ "<fontspec id=\"0\" size=\"18\" family=\"Helvetica\" color=\"#000000\"/>\n"
				+ "<fontspec id=\"1\" size=\"27\" family=\"Times\" color=\"#000000\"/>\n"
				+ body + "</page>\n<outline><item page=\"1\">Start</item></outline>\n</pdf2xml>\n");
		popplerXmlParser parser = new popplerXmlParser();
		parser.setInputStream(xml);
		return parser.processXmlParsing();
	}

	@Test
	public void everyPieceOfAnElementsTextIsKeptAroundAndInsideBoldAndLinks() throws Exception {
		Page page = parse("<text top=\"95\" left=\"108\" width=\"300\" height=\"17\" font=\"0\">Read "
				+ "<b>this</b> and <a href=\"1.html#2\">go <b>on</b></a> now</text>"
				+ "<image top=\"300\" left=\"108\" width=\"60\" height=\"60\" src=\"/data/p-1_1.png\"/>\n");
		assertEquals(1, page.getTextEls().size());
		TextElement text = page.getTextEls().get(0);
		// Text before, inside and after the bold and link tags, nested ones included, is joined in
		// order with its own spaces.
		assertEquals("Read this and go on now", text.getText());
		assertEquals("0", text.getFont());
		assertEquals(2, page.getFontspecs().size());
		// The image src is kept exactly as written in the XML.
		assertEquals("/data/p-1_1.png", page.getImgEls().get(0).getSrc());
	}

	@Test
	public void closeLinesOfOneFontJoinAndAnotherFontStartsAParagraph() throws Exception {
		// Tops 100, 117 and 134 lie one height (17) apart, so those lines touch and join; the
		// font-1 heading at 200 stands alone; 240 and 257 touch again and form the last paragraph.
		Page page = parse(
				"<text top=\"100\" left=\"108\" width=\"400\" height=\"17\" font=\"0\">first line</text>\n"
				+ "<text top=\"117\" left=\"108\" width=\"400\" height=\"17\" font=\"0\">second line</text>\n"
				+ "<text top=\"134\" left=\"108\" width=\"400\" height=\"17\" font=\"0\">third line</text>\n"
				+ "<text top=\"200\" left=\"108\" width=\"300\" height=\"25\" font=\"1\">Heading &amp; more</text>\n"
				+ "<text top=\"240\" left=\"108\" width=\"400\" height=\"17\" font=\"0\">last line</text>\n"
				+ "<text top=\"257\" left=\"108\" width=\"400\" height=\"17\" font=\"0\">ends here</text>\n");
		DocMaker maker = new DocMaker();
		// With the body font at 18 and the chosen size 20, the heading's 27 becomes 27 × 20 / 18 =
		// 30.
		maker.setFontSize("20");
		maker.setBackgroundColor("0");
		String html = maker.toHtml(page);

		assertTrue(html.contains("<div><p class=ft0>first line second line third line</p></div>"));
		assertTrue(html.contains("<div><p class=ft1>Heading &amp; more</p></div>"));
		// The &amp; stays escaped in the HTML output.
		assertTrue(html.contains("<div><p class=ft0>last line ends here</p></div>"));
		// the body's font (18) is scaled to the chosen 20, the heading by the same factor
		assertTrue(html.contains(".ft0{size:20;") && html.contains(".ft1{size:30;"));
		assertTrue(html.contains("background-color:#ffffff"));
	}
}
