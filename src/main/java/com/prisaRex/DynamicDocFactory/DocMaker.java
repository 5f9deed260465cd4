package com.prisaRex.DynamicDocFactory;

import com.prisaRex.xmlElements.Fontspec;
import com.prisaRex.xmlElements.ImgElement;
import com.prisaRex.xmlElements.Page;
import com.prisaRex.xmlElements.TextElement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DocMaker {

  private int mFontSize = 0;

  private int mBackgroundColor = 0;

  public String toHtml(Page page) {
    HashMap<String, Fontspec> fontspecs = page.getFontspecs();
    List<ImgElement> imgEls = page.getImgEls();
    List<TextElement> textEls = page.getTextEls();

    // Scaled sizes are written back into the page's own Fontspec objects, and the CSS below reads
    // them from there.
    HashMap<String, Fontspec> optimizedFontspecs = doOptimizingFont(fontspecs,
        textEls);

    int imgCount = imgEls.size();

    TextElement currTextEl;
    // If both are empty, return null right away.
    if ((textEls.isEmpty() || textEls == null)
        && (imgEls.isEmpty() || imgEls == null)) {
      return null;
    }

    StringBuffer result = new StringBuffer();

    // Below defines header
    result.append("<html>");
    result.append("<head>");
    result.append("<style type='text/css'>");
    // Give css for first line.
    result.append("p { text-indent:2% }");
    // Get fonts from fontspec hashmap and append css of font
    int i = 0;
    // Fontspecs are read by the keys "0" up to size-1, so only maps keyed that way are emitted in
    // full.
    int fin = optimizedFontspecs.size();
    while (i < fin) {
      Fontspec curr = optimizedFontspecs.get(String.valueOf(i));

      result.append(".ft" + curr.getId());
      result.append("{size:" + curr.getSize() + ";font-size:" + curr.getSize()
          + ";font-family:\"" + curr.getFamily() + "\";color:"
          + curr.getColor() + ";}");
      i += 1;
    }

    result.append(getCustomCSS());

    result.append("</style>");
    result.append(getJsLibsPath());

    result.append("</head>");

    // Background color is set on the body.
    result.append("<body");
    result.append(" style='background-color:#");
    // Drops the alpha byte from the ARGB hex string, so 0xff336699 gives "ff336699" and then
    // "336699". The value needs 8 hex digits, meaning an alpha of at least 0x10, or substring
    // throws.
    result.append(Integer.toHexString(getBackgroundColor()).substring(2, 8));
    result.append("'>");

    // Image-only pages get every image once, in list order. With text present, images are placed
    // by position in the loop below.
    if (textEls.isEmpty() || textEls == null) {
      if (imgCount >= 1) {
        for (ImgElement currImgEl : imgEls) {
          result.append("<img src=\"file:///" + currImgEl.getSrc() + "\">");
        }

      }

    }

    // True only before the first element, so the opening tags are written once. Later paragraphs
    // are opened by the branches below.
    boolean newParagraph = true;

    i = 0;
    fin = textEls.size();
    while (i < fin) {

      currTextEl = textEls.get(i);
      // for every text part, compare if current textel is located upside of
      // img. if it is true, append img with img-tag.

      int img_iter = 0;
      // Coordinates are strings parsed as integers, and a non-integer value throws
      // NumberFormatException.
      int currTextTop = Integer.valueOf(currTextEl.getTop());
      int currTextLeft = Integer.valueOf(currTextEl.getLeft());
      int currTextWidth = Integer.valueOf(currTextEl.getWidth());
      int currTextHeight = Integer.valueOf(currTextEl.getHeight());

      while (img_iter < imgCount) {
        ImgElement currImg = imgEls.get(img_iter);
        int currImgTop = Integer.valueOf(currImg.getTop());
        int currImgLeft = Integer.valueOf(currImg.getLeft());
        int currImgWidth = Integer.valueOf(currImg.getWidth());
        int currImgHeight = Integer.valueOf(currImg.getHeight());
        // The image has to span the text horizontally

        if (currImgLeft <= currTextLeft
            && currImgLeft + currImgWidth >= currTextLeft + currTextWidth) {

          // if text is located higher than img
          if (currTextTop <= currImgTop) {

            // Example: text top 100, height 20 and image top 115 give 15 < 20, so the image is
            // placed here. An image near several text elements is appended once for each of them.
            if (currImgTop - currTextTop < currTextHeight) {
              result.append("<img src=\"file:///" + currImg.getSrc() + "\">");
            }
            // else if text is located lower than img
          } else if (currImgTop + currImgHeight <= currTextTop) {
            // Image above the text: its bottom must lie within one text height of the text top.
            if (currTextTop - (currImgTop + currImgHeight) < currTextHeight) {
              result.append("<img src=\"file:///" + currImg.getSrc() + "\">");
            }
          }
        }
        img_iter += 1;
      }

      // Append div to first line.
      if (newParagraph) {
        result.append("<div><p class=ft" + currTextEl.getFont() + ">");
        newParagraph = false;
      }

      if (i > 0 && i < fin - 1) {
        TextElement nextTextEl = textEls.get(i + 1);
        TextElement prevTextEl = textEls.get(i - 1);
        int prevTextTop = Integer.valueOf(prevTextEl.getTop());
        int prevTextLeft = Integer.valueOf(prevTextEl.getLeft());
        int prevTextWidth = Integer.valueOf(prevTextEl.getWidth());
        int prevTextHeight = Integer.valueOf(prevTextEl.getHeight());

        int nextTextTop = Integer.valueOf(nextTextEl.getTop());
        int nextTextLeft = Integer.valueOf(nextTextEl.getLeft());
        int nextTextWidth = Integer.valueOf(nextTextEl.getWidth());
        int nextTextHeight = Integer.valueOf(nextTextEl.getHeight());

        // && binds tighter than ||. A new paragraph starts when the left edge moves and the line
        // is not right-aligned with a previous line that starts further right, or whenever the
        // font changes.
        if (!(currTextLeft == prevTextLeft) &&
            !(prevTextLeft > currTextLeft &&
            currTextLeft + currTextWidth == prevTextLeft + prevTextWidth)
            || !(currTextEl.getFont().equals(prevTextEl.getFont()))
        ) {

          // if current text's left is bigger than next text's left
          // and right is equal to next text's right
          if (currTextLeft > nextTextLeft
              && (currTextLeft + currTextWidth == nextTextLeft + nextTextWidth)
          ) {

            // Example: a height of 20 allows the next top to be up to 28 lower. Both branches
            // start a new paragraph, and this one only adds two leading spaces.
            if (nextTextTop - currTextTop <= 1.4 * currTextHeight &&
            // just should be smaller than 1.4 times of the text height

                currTextHeight == nextTextHeight &&
                currTextEl.getFont().equals(nextTextEl.getFont())) {
              // Append the text.
              result.append("</p></div>");
              result.append("<div><p class=ft" + currTextEl.getFont() + ">");
              result.append("  " + escapeHtml(currTextEl.getText()));

            }
            // else if text is far from the neighbor text(next paragraph),
            // this case does not care about sub script.
            else {
              result.append("</p></div>");
              result.append("<div><p class=ft" + currTextEl.getFont() + ">");
              result.append(escapeHtml(currTextEl.getText()));
            }

          }

          // otherwise start a new paragraph
          else {
            // simple, add end of current tag.
            result.append("</p></div>");

            result.append("<div><p class=ft" + currTextEl.getFont() + ">");

            result.append(escapeHtml(currTextEl.getText()));
          }
        }
        // if the distance to the previous text is within 1.4 times of the
        // text height, append text after a space without tag for paragraph.
        else {
          // Same column and font as the previous line. It is joined with a space when close enough
          // and of the same height, otherwise it starts a new paragraph.
          if (currTextTop - prevTextTop <= 1.4 * currTextHeight &&
              currTextHeight == prevTextHeight) {

            result.append(" " + escapeHtml(currTextEl.getText()));

          } else {

            result.append("</p></div>");
            result.append("<div><p class=ft" + currTextEl.getFont() + ">");

            result.append(escapeHtml(currTextEl.getText()));

          }
        }
      } else if (i == 0) {
        result.append(escapeHtml(currTextEl.getText()));
        // A page of one text element closes its paragraph here.
        if (fin == 1) {
          result.append("</p></div>");
        }
      }
      // if this is last line of current page, then close p tag.
      else if (i == fin - 1) {
        // The last element always closes its paragraph.
        TextElement prevTextEl = textEls.get(i - 1);
        int prevTextTop = Integer.valueOf(prevTextEl.getTop());
        int prevTextLeft = Integer.valueOf(prevTextEl.getLeft());
        int prevTextWidth = Integer.valueOf(prevTextEl.getWidth());
        int prevTextHeight = Integer.valueOf(prevTextEl.getHeight());

        if (!(currTextLeft == prevTextLeft) &&
            !(prevTextLeft > currTextLeft &&
            currTextLeft + currTextWidth == prevTextLeft + prevTextWidth)
            || !(currTextEl.getFont().equals(prevTextEl.getFont()))
        ) {
          result.append("</p></div>");
          result.append("<div><p class=ft" + currTextEl.getFont() + ">");

          result.append(escapeHtml(currTextEl.getText()));
          result.append("</p></div>");
        }

        // if the distance to the previous text is within 1.4 times of the
        // text height, append text after a space without tag for paragraph.
        else {
          if (currTextTop - prevTextTop <= 1.4 * currTextHeight &&
              currTextHeight == prevTextHeight) {

            result.append(" " + escapeHtml(currTextEl.getText()));

            // close tags.
            result.append("</p></div>");

          } else {
            result.append("</p></div>");

            result.append("<div><p class=ft" + currTextEl.getFont() + ">");
            result.append(escapeHtml(currTextEl.getText()));
            result.append("</p></div>");

          }
        }
      }
      i += 1;
    }
    result.append("</body>");
    result.append("</html>");
    return result.toString();
  }

  /**
   * Null passes through. Both quote kinds are escaped along with <, > and &.
   */
  private static String escapeHtml(String text) {
    if (text == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(text.length());
    for (int k = 0; k < text.length(); k++) {
      char c = text.charAt(k);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  private String getCustomCSS() {
    int optimumFontSize = calcOptimumFontSize();
    String resultCss = "#user-content { font-size:" + optimumFontSize + "; }";
    return "body.ui-widget-content {-webkit-user-select: none;-webkit-touch-callout:none; }" + resultCss;
  }

  private String getJsLibsPath() {
    StringBuilder jsLibsPath = new StringBuilder();
    jsLibsPath
        .append("<link rel='stylesheet' href='file:///android_asset/css/ui-lightness/"
            + "jquery-ui-1.10.3.custom.min.css' /><link rel='stylesheet' "
            + "href='file:///android_asset/css/prisaRex.css' />"
            + "<script src='file:///android_asset/lib/jquery-1.9.1.js'></script>"
            + "<script src='file:///android_asset/lib/jquery-ui-1.10.3.custom.min.js'>"
            + "</script><script src='file:///android_asset/lib/jquery.ui.touch-punch.min.js'>"
            + "</script><script src='file:///android_asset/lib/dynamicdoc-0.1.js'></script>");

    return jsLibsPath.toString();
  }

  /**
   * Scales every font so the most used one becomes the optimum size. Example: most used 10 and
   * optimum 14 give 1.4, so a 12 becomes 16 after truncation. The map is unchanged when no text
   * font is found.
   */
  private HashMap<String, Fontspec> doOptimizingFont(
      HashMap<String, Fontspec> fontspecs, List<TextElement> textEls) {
    // 1. Get most text element's font
    String mostTextFont = calcMostTextFont(textEls);

    // 2. get font size and optimum font size for mobile device.
    Fontspec mostFontspec = fontspecs.get(mostTextFont);
    // No text (e.g. image-only page): nothing to scale
    if (mostFontspec == null) {
      return fontspecs;
    }
    int textsize = mostFontspec.getSizeN();
    int optimumTextsize = calcOptimumFontSize();

    // 3. calc fontscale.
    float fontscale = ((float) optimumTextsize / (float) textsize);

    // 4. resize to all TextEls by using fontscale.
    Iterator<String> iter = fontspecs.keySet().iterator();
    while (iter.hasNext()) {
      String key = iter.next();
      Fontspec currFont = fontspecs.get(key);
      int currFontSize = currFont.getSizeN();
      currFontSize = (int) (currFontSize * fontscale);
      currFont.setSize(currFontSize);
      fontspecs.put(key, currFont);
    }

    return fontspecs;
  }

  /**
   * On a tie, the font HashMap iteration reaches first is kept, since only a strictly greater
   * count replaces it. An empty list gives null.
   */
  public String calcMostTextFont(List<TextElement> textEls) {

    Map<String, Integer> countFont = new HashMap<String, Integer>();
    for (TextElement te : textEls) {
      String currFont = te.getFont();
      Integer count = countFont.get(currFont);
      if (count != null) {
        count = count + 1;
        countFont.put(currFont, count);
      } else {
        countFont.put(currFont, 1);
      }
    }
    Integer mostCounted = 0;
    String mostCountedTextFont = null;
    Iterator<String> iter = countFont.keySet().iterator();
    while (iter.hasNext()) {

      String key = iter.next();
      Integer count = countFont.get(key);
      if (mostCounted < count) {
        mostCounted = count;
        mostCountedTextFont = key;
      }

    }
    return mostCountedTextFont;
  }

  /**
   * 0 means unset and falls back to 14.
   */
  public int calcOptimumFontSize() {
    // FIXME : adapt fontspec 14px to device
    return (mFontSize == 0) ? 14 : mFontSize;
  }

  /**
   * 0 means unset and falls back to opaque white.
   */
  public int getBackgroundColor() {
    return (mBackgroundColor == 0) ? 0xffffffff : mBackgroundColor;
  }

  public void setFontSize(String fontsize) {
    this.mFontSize = Integer.parseInt(fontsize);
  }

  /**
   * Takes the decimal int of an ARGB value, so opaque colors are negative: "-16777216" is
   * 0xff000000.
   */
  public void setBackgroundColor(String bgcolor) {
    this.mBackgroundColor = Integer.parseInt(bgcolor);
  }
}
