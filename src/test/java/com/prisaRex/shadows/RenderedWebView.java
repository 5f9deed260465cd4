package com.prisaRex.shadows;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Stands in for the WebView's renderer: a capture of the page is a white picture of the screen's size. */
@Implements(WebView.class)
public class RenderedWebView extends ShadowWebView {

	@Implementation
	protected Picture capturePicture() {
		Picture picture = new Picture();
		DisplayMetrics screen = realView.getResources().getDisplayMetrics();
		Canvas canvas = picture.beginRecording(screen.widthPixels, screen.heightPixels);
		canvas.drawColor(Color.WHITE);
		picture.endRecording();
		return picture;
	}
}
