/*
 * Reads a pdf2xml document with an XmlPullParser into one Page, collecting fontspec, image and
 * text elements from each page element. Callers construct it, call setInputStream, then
 * processXmlParsing. parsingXML walks the root's children and readPage dispatches each child to a
 * reader. Unknown elements are passed over whole by skip.
 */
package com.prisaRex;

import android.util.Xml;

import com.prisaRex.xmlElements.Fontspec;
import com.prisaRex.xmlElements.ImgElement;
import com.prisaRex.xmlElements.Page;
import com.prisaRex.xmlElements.TextElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class popplerXmlParser {
	
    
	    /**
	     * A single parser is kept for the whole document; namespace processing is off, so tags
	     * match by plain name with ns left null.
	     */
	    private XmlPullParser parser;
	    private static final String ns = null;
	    /**
	     * Created once in the constructor and never reset, so elements from every page element are
	     * added to this same Page.
	     */
	    private Page currPage;
	    private InputStream in;
	    private String pageNum;
	    int count = 0;
	    
	    
	    public popplerXmlParser() throws XmlPullParserException, IOException{
	        parser = Xml.newPullParser();
	        this.parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
	        this.currPage = new Page();
	    }
	    
	    /**
	     * nextTag moves the parser onto the root start tag, which parsingXML requires to be
	     * pdf2xml. Parse errors here are only printed.
	     */
	    public void setInputStream(File file) throws FileNotFoundException{
	        in = new FileInputStream(file);
	        try {
	            this.parser.setInput(in, null);
	            this.parser.nextTag();
	        } catch (XmlPullParserException e) {

	            e.printStackTrace();
	        } catch (IOException e) {

	            e.printStackTrace();
	        }
	    }
	    
	    /**
	     * An XmlPullParserException while parsing is printed, and the Page built so far is
	     * returned. An IOException propagates, and the stream is closed either way.
	     */
	    public Page processXmlParsing() throws XmlPullParserException, IOException{
	    	
	        try {
	            parsingXML();
	        }
	        catch (XmlPullParserException e) {

	            e.printStackTrace();
	        } finally{
	            if(in != null){
	                in.close();
	            }
	        }
	        return this.currPage;
	    }
	    
	    /**
	     * The loop ends at the first END_TAG at this level, the root's closing tag, because
	     * readPage and skip consume each child completely.
	     */
	    private void parsingXML()throws XmlPullParserException, IOException {
		    this.parser.require(XmlPullParser.START_TAG, ns, "pdf2xml");
		    while( this.parser.next() != XmlPullParser.END_TAG){
		        if (this.parser.getEventType() != XmlPullParser.START_TAG){
		            continue;
		        }
		        String name = this.parser.getName();
		        if(name.equals("page")){
		            this.readPage();
		        }
		        else{
		            this.skip();
		        }   
		    }
	    }
	    
	    private void readPage() throws XmlPullParserException, IOException{
	        this.parser.require(XmlPullParser.START_TAG, ns , "page");
	        while (this.parser.next() != XmlPullParser.END_TAG){
	            if (parser.getEventType() != XmlPullParser.START_TAG){
	                continue;
	            }
	            String name = parser.getName();
	            
	            if (name.equals("fontspec")){
	                readFontSpecEl();
	            } 
	                else if (name.equals("image")){
	                readImageEl();
	            }
	                else if (name.equals("text")){
	                readTextEl();
	            } 
	                else {
	                skip();
	            }
	        }
	    }
	    

	    /**
	     * Merges a text element and its nested a and b tags into one TextElement. The text start
	     * tag creates it from top, left, width, height and font, a adds href, and b sets type "b".
	     * Each TEXT event goes to setText until the end tag named text.
	     */
	    private void readTextEl() throws XmlPullParserException, IOException{
	    	TextElement textEl = null;
	        this.parser.require(XmlPullParser.START_TAG, ns , "text");
	        int eventType = this.parser.getEventType();
	        boolean flag = true;
	        
	        // a, b 태그 정보를 한 element로 만들기 위해서 아래와 같이 함.
	        while(flag){
	            switch(eventType){
	            
	            case XmlPullParser.START_TAG:
	            	String tag = parser.getName();
	            	if(tag.equals("text"))
	            	{
	            		textEl = new TextElement(parser.getAttributeValue(null, "top"), parser.getAttributeValue(null, "left"),
	      	               parser.getAttributeValue(null, "width"), parser.getAttributeValue(null, "height"),
	      	               parser.getAttributeValue(null, "font"),null );
	            	}
	                else if(tag.equals("a"))
	                {
	                    // Assumes a and b occur inside text, after textEl has been created by the
	                    // text start tag.
	                    textEl.setHref(parser.getAttributeValue(null, "href"));
	                }
	                else if(tag.equals("b"))
	                {
	                    textEl.setType("b");
	                }
	                break;
	            case XmlPullParser.TEXT:
	                textEl.setText(parser.getText());
	                break;
	            case XmlPullParser.END_TAG:
	                if(this.parser.getName().equals("text")) flag = false;
	                break;
	            default: 
	                break;
	            }
	            if (flag) {
	                // Advancing only while flag is true leaves the parser on the closing text tag.
	                eventType = this.parser.next();
	            }
	        }
	        
	        // The parser stays on the closing text tag, so readPage's next call reads what follows.
	        currPage.addTextEls(textEl);
	    }
	    
	    /**
	     * The image must have no child content: nextTag must land on its own end tag, or require
	     * throws.
	     */
	    private void readImageEl() throws XmlPullParserException, IOException{
	       this.parser.require(XmlPullParser.START_TAG, ns , "image");
	       ImgElement imgEl;
	       
	       imgEl = new ImgElement( this.parser.getAttributeValue(null, "top"), this.parser.getAttributeValue(null, "left"),
	                               this.parser.getAttributeValue(null, "width"), this.parser.getAttributeValue(null, "height"),
	                               this.parser.getAttributeValue(null, "src"));
	       
	       this.parser.nextTag();
	       this.parser.require(XmlPullParser.END_TAG, ns , "image");    
	       
	       currPage.addImgEls(imgEl);
	    }
	
	    private void readFontSpecEl() throws XmlPullParserException, IOException{
	        this.parser.require(XmlPullParser.START_TAG, ns, "fontspec");
	        String fontId = this.parser.getAttributeValue(null, "id");
	        Fontspec fontspec = new Fontspec(fontId, this.parser.getAttributeValue(null, "size")
	                                       , this.parser.getAttributeValue(null, "family")
	                                       , this.parser.getAttributeValue(null, "color")
	        );
	        this.parser.nextTag();
	        this.parser.require(XmlPullParser.END_TAG, ns, "fontspec");
	        // Fontspecs are stored on the page keyed by their id attribute value.
	        this.currPage.addFontspec(fontId, fontspec);
	    }
	    /**
	     * Passes over an element and all its descendants by counting depth. For <x><y/></x>,
	     * starting on x, depth goes 1, 2, 1, 0 and the parser stops on the closing x tag. Throws
	     * IllegalStateException if not on a start tag.
	     */
	    private void skip() throws XmlPullParserException, IOException{
	        if(this.parser.getEventType() != XmlPullParser.START_TAG){
	            throw new IllegalStateException();
	        }
	        int depth = 1;
	        while(depth != 0){
	            switch(this.parser.next()){
	            case XmlPullParser.END_TAG:
	                depth--;
	                break;
	            case XmlPullParser.START_TAG:
	                depth++;
	                break;
	            }
	        }
	    }
	
}
