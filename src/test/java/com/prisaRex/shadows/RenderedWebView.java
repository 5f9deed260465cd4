package com.prisaRex.shadows;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stands in for the WebView's renderer: a capture of the page is a white picture of the screen's
 * size, and the URLs loaded are kept in order.
 */
@Implements(WebView.class)
public class RenderedWebView extends ShadowWebView {

	/**
	 * Public so tests can check which URLs were loaded and in what order.
	 */
	public final List<String> loaded = new ArrayList<>();

	@Implementation
	@Override
	protected void loadUrl(String url) {
		// Recorded before super, so the list keeps the order of the calls.
		loaded.add(url);
		super.loadUrl(url);
	}

	@Implementation
	protected Picture capturePicture() {
		Picture picture = new Picture();
		// The picture is sized to the display, so a capture of it always has the screen's width
		// and height.
		DisplayMetrics screen = realView.getResources().getDisplayMetrics();
		Canvas canvas = picture.beginRecording(screen.widthPixels, screen.heightPixels);
		canvas.drawColor(Color.WHITE);
		picture.endRecording();
		return picture;
	}
}
