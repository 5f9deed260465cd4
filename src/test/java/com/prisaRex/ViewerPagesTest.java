/*
 * Robolectric tests that open the viewer activity on prepared test PDFs through the Viewer and
 * Device helpers and wait for page text to appear in its web view. They cover HTML-mode conversion
 * and reuse, reload and the error page, link loads, reflow styling, the menu controls, and what
 * pausing the activity stores. Settings go into the default shared preferences before the activity
 * opens, so each test fixes mode, font size or background before the first page loads. Tests that
 * change the JVM's default locale or time zone restore it in a finally block.
 */
package com.prisaRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prisaRex.DB.DatabaseOpenHelper;
import com.prisaRex.htmlViewer.HtmlViewer;
import com.prisaRex.htmlViewer.HtmlViewerActivity;
import com.prisaRex.htmlViewer.WebviewFragment;
import com.prisaRex.preference.CustomPreferenceManager;
import com.prisaRex.shadows.RenderedWebView;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Pages in both modes, the viewer menu, and what leaving saves. */
@RunWith(RobolectricTestRunner.class)
public class ViewerPagesTest {

	/**
	 * Resolves the preference key from its resource id; commit() writes synchronously, so the
	 * value is in place before the activity reads it.
	 */
	private static void setting(int keyId, String value) {
		Context c = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(c).edit().putString(c.getString(keyId), value).commit();
	}

	/** A single tap, apart from the one before so that the two are no double tap. */
	private static void tap(HtmlViewer pager) {
		// Moves the main looper's clock on by 500 ms before the down event.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		long t = SystemClock.uptimeMillis();
		// Down and up 50 ms apart at the same point (50, 50), so the gesture is neither a long
		// press nor a scroll.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		// Runs what the tap posted, such as showing or hiding the menu, before the caller checks
		// any views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void htmlModeConvertsEachPageOnceIntoTheDataFolderAndShowsItScaled() throws Exception {
		File pdf = Viewer.ready("html.pdf");
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY); // a decimal comma
		String page;
		try {
			// The assertion below expects "0.35" with a dot under this German locale. That value
			// comes from 320 / 918 ≈ 0.3486, rounded.
			page = Viewer.waitShown(Viewer.open(Viewer.extras(pdf, 1)), "page 1 of the test file");
		} finally {
			Locale.setDefault(locale);
		}
		// pdftohtml's page div is 918px wide; the 320px screen scales it down
		assertTrue(page.contains("width= 320 , initial-scale= 0.35"));

		File html = new File(Utils.getMD5encodedPDFdataPath("html.pdf"), "1-html.html");
		assertTrue(html.isFile());
		long converted = html.lastModified();
		// Backdates the converted file by 60 s and opens the viewer again. An unchanged time
		// afterwards shows the existing HTML was reused rather than converted again.
		html.setLastModified(converted - 60000);
		Viewer.controller(Viewer.extras(pdf, 1));
		Device.idleUntil(() -> true);
		assertEquals(converted - 60000, html.lastModified());
	}

	@Test
	public void reloadConvertsAgainAndAFailedPageShowsTheErrorScreen() throws Exception {
		File pdf = Viewer.ready("reload.pdf");
		// a tool that notes each call before handing it on
		File calls = new File(pdf.getParentFile(), "calls.log");
		File tool = new File(pdf.getParentFile(), "noting_tool");
		// The script appends its arguments to calls.log and then execs the stub tool with the same
		// arguments, so conversion still happens and each call is recorded.
		Files.writeString(tool.toPath(), "#!/bin/sh\necho \"$*\" >> '" + calls + "'\nexec '" + Device.STUB_TOOL + "' \"$@\"\n");
		tool.setExecutable(true);
		// Points the viewer's converter path at the noting script.
		new CustomPreferenceManager(RuntimeEnvironment.getApplication()).setPrefBinaryPath(tool.getPath());
		HtmlViewerActivity act = Viewer.open(Viewer.extras(pdf, 1));
		Viewer.waitShown(act, "page 1 of the test file");
		WebviewFragment page = act.getCurrentFragment();
		File html = new File(Utils.getMD5encodedPDFdataPath("reload.pdf"), "1-html.html");

		// With the HTML gone, both reloads need a conversion. The expected count of 2 below relies
		// on the second reload being dropped.
		html.delete();
		page.pageReload();
		page.pageReload();
		// While the conversion runs, the page shows a loading message.
		assertTrue(Viewer.shown(page).contains("Loading"));
		Device.idleUntil(() -> html.isFile() && Viewer.shown(page).contains("page 1 of the test file"));
		// the first conversion and one reload: the second reload found the first still queued
		assertEquals(2, Files.readAllLines(calls.toPath()).stream().filter(l -> l.contains("-c -s -q -f 1 ")).count());

		// With both the PDF and its HTML gone, the failure callback leads to the error screen.
		pdf.delete();
		html.delete();
		act.onConvertFailed(0);
		String error = Viewer.waitShown(act, act.getString(R.string.Load_Error_MSG1));
		assertTrue(error.contains(act.getString(R.string.Load_Error_MSG2)));

		// the error page's control calls the bridge from the page's thread
		assertTrue(error.contains("onclick=\"HTMLVIEWER.pageReload()\""));
		// Checks via reflection that pageReload carries @JavascriptInterface, which WebView
		// requires before page scripts may call a method.
		assertTrue(WebviewFragment.class.getMethod("pageReload").isAnnotationPresent(JavascriptInterface.class));
		// Puts a PDF back at the deleted path, so the reload started below can convert it.
		Device.pdf(pdf, 3, null);
		// Calls pageReload off the main thread, as the JavaScript bridge does. The join ensures
		// the call has returned before the check.
		Thread js = new Thread(page::pageReload);
		js.start();
		js.join();
		// Straight after that call the error page is still shown. The new page appears only once
		// the main looper runs, in the wait below.
		assertTrue(Viewer.shown(page).contains(act.getString(R.string.Load_Error_MSG1)));
		Device.idleUntil(() -> Viewer.shown(page).contains("page 1 of the test file"));
	}

	@Test
	public void aLinkInAConvertedPageOpensThatPageAndAnAssetLoadConvertsNothing() throws Exception {
		File pdf = Viewer.ready("link.pdf");
		HtmlViewerActivity act = Viewer.open(Viewer.extras(pdf, 1));
		String page = Viewer.waitShown(act, "page 1 of the test file");
		assertTrue(page.contains("href=\"1-2.html\""));

		WebView web = Viewer.web(act.getCurrentFragment());
		// The last loaded data is kept to compare by identity. A new load produces a different
		// object.
		ShadowWebView.LoadDataWithBaseURL shown = shadowOf(web).getLastLoadDataWithBaseURL();
		// An asset load must change nothing. idleAtMost waits up to 2000 ms for a reload that
		// should not come, and assertSame confirms none happened.
		shadowOf(web).getWebViewClient().onLoadResource(web, "file:///android_asset/lib/dynamicdoc-0.1.js");
		Device.idleAtMost(2000, () -> shadowOf(web).getLastLoadDataWithBaseURL() != shown);
		assertSame(shown, shadowOf(web).getLastLoadDataWithBaseURL());

		// a linked page that is there is opened without converting the linking page again
		File linked = new File(Utils.getMD5encodedPDFdataPath("link.pdf"), "1-2.html");
		// An empty file stands for the linked page.
		linked.createNewFile();
		shadowOf(web).getWebViewClient().onLoadResource(web, "file://" + linked);
		// Pages are zero-based here, so the link to 1-2.html moves to index 1, page 2.
		assertEquals(1, act.getCurrentPage());
		Device.idleAtMost(2000, () -> shadowOf(web).getLastLoadDataWithBaseURL() != shown);
		assertSame(shown, shadowOf(web).getLastLoadDataWithBaseURL());

		// one that is missing converts it again
		linked.delete();
		// Moves back to index 0 first, so following the link is a real page change.
		Viewer.pager(act).setCurrentItem(0);
		shadowOf(web).getWebViewClient().onLoadResource(web, "file://" + linked);
		assertEquals(1, act.getCurrentPage());
		Device.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != shown);
	}

	@Test
	public void reflowModeRebuildsTheTextWithTheChosenFontSizeAndBackground() throws Exception {
		File pdf = Viewer.ready("reflow.pdf");
		// View mode "1" selects reflow.
		setting(R.string.pref_viewmode_key, "1");
		setting(R.string.pref_fontsize_key, "20");
		// The ARGB int is stored as its signed decimal text. The page's CSS carries only the RGB
		// part, #f5deb3.
		setting(R.string.pref_backgroundcolor_key, String.valueOf(0xfff5deb3));
		// The page extra is one-based: 2 opens the page whose text reads "page 2".
		HtmlViewerActivity act = Viewer.open(Viewer.extras(pdf, 2));

		String page = Viewer.waitShown(act, "Body text on page 2 of the test file.");
		assertTrue(page.contains("background-color:#f5deb3"));
		assertTrue(page.contains("#user-content { font-size:20; }"));
		assertTrue(page.contains("<div><p class=ft"));
		assertTrue(page.contains("Heading of page 2"));
		assertTrue(page.contains("file:///android_asset/lib/dynamicdoc-0.1.js"));
	}

	@Test
	public void aPageSavedByTheEditorIsShownInReflowMode() throws Exception {
		File pdf = Viewer.ready("saved.pdf");
		setting(R.string.pref_viewmode_key, "1");
		File dir = new File(Utils.getMD5encodedPDFdataPath("saved.pdf"));
		dir.mkdirs();
		// A saved 1.atv in the data folder is shown in place of converted text.
		Files.writeString(new File(dir, "1.atv").toPath(), "<html><body><div><p>edited page</p></div></body></html>");
		Viewer.waitShown(Viewer.open(Viewer.extras(pdf, 1)), "edited page");
	}

	@Test
	public void theMenuShowsPagesMovesBetweenThemAndChangesTheMode() throws Exception {
		File pdf = Viewer.ready("menu.pdf");
		ActivityController<HtmlViewerActivity> viewer = Viewer.controller(Viewer.extras(pdf, 1));
		HtmlViewerActivity act = viewer.get();
		HtmlViewer pager = Viewer.pager(act);
		pager.setCurrentItem(1); // what a swipe does
		Viewer.waitShown(act, "page 2 of the test file");

		tap(pager);
		TextView current = act.findViewById(R.id.currentpage);
		// Pager item 1 displays as "2", since the menu counts from one.
		assertEquals("2", current.getText().toString());
		assertEquals("3", ((TextView) act.findViewById(R.id.maxpage)).getText().toString());

		act.findViewById(R.id.next).performClick();
		assertEquals(2, act.getCurrentPage());
		assertEquals("3", current.getText().toString());
		SeekBar seek = act.findViewById(R.id.pageseeker);
		assertEquals(seek.getMax(), seek.getProgress()); // the last page is the bar's end
		act.findViewById(R.id.prev).performClick();
		assertEquals(1, act.getCurrentPage());

		// Simulates a user drag to 0 (fromUser = true). The page change is awaited because it is
		// not immediate.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 0, true);
		Device.idleUntil(() -> act.getCurrentPage() == 0);

		act.findViewById(R.id.imageButton2).performClick();
		// imageButton2 sets the window's fullscreen flag.
		assertNotEquals(0, act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

		act.findViewById(R.id.imageButton1).performClick();
		// imageButton1 switches to reflow, recognised by the paragraph markup that reflow output
		// uses.
		Viewer.waitShown(act, "<div><p class=ft");

		act.findViewById(R.id.imageButton3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(act.getString(R.string.checkUseEditor), ShadowToast.getTextOfLatestToast());

		// imageButton6 stays hidden until a tap shows the menu, and clicking it hides the menu
		// again.
		assertFalse(act.findViewById(R.id.imageButton6).isShown());
		tap(pager);
		assertTrue(act.findViewById(R.id.imageButton6).isShown());
		act.findViewById(R.id.imageButton6).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(act.findViewById(R.id.imageButton6).isShown());

		// the menu made again by the system, as after a rotation, keeps the page count and page
		viewer.recreate();
		// After recreation, the menu fragment is looked up again from the viewer container. It
		// should show page 1 of 3, matching index 0 set through the seek bar.
		View menu = viewer.get().getSupportFragmentManager().findFragmentById(R.id.viewer_container).getView();
		assertEquals("3", ((TextView) menu.findViewById(R.id.maxpage)).getText().toString());
		assertEquals("1", ((TextView) menu.findViewById(R.id.currentpage)).getText().toString());
	}

	@Test
	@Config(shadows = RenderedWebView.class)
	public void leavingSavesTheThumbnailThePageReadAndItsHourAndComesBackToThePage() throws Exception {
		File pdf = Viewer.ready("leave.pdf");
		// a zone where it is now 15 o'clock, and a file read there this morning
		ZoneOffset afternoon = ZoneOffset.ofHours(Math.floorMod(15 - LocalTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12);
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone(afternoon));
		DatabaseOpenHelper db = DatabaseOpenHelper.getInstance();
		db.open(RuntimeEnvironment.getApplication());
		// An earlier entry from 09:00 today, so the most recent read must be chosen by time, not
		// just by date.
		db.saveReadInfo(new ReadInfo("morning.pdf", "/m.pdf", LocalDate.now(afternoon) + " 09:00", 1));
		db.close();
		ActivityController<HtmlViewerActivity> viewer = Viewer.controller(Viewer.extras(pdf, 1));
		Viewer.pager(viewer.get()).setCurrentItem(2);
		Viewer.waitShown(viewer.get(), "page 3 of the test file");
		try {
			// Pausing triggers the save. The finally block restores the zone even if the save
			// throws.
			viewer.pause();
		} finally {
			TimeZone.setDefault(zone);
		}

		// The RenderedWebView shadow captures a white screen-sized picture, so a thumbnail file
		// with content shows a capture was saved.
		assertTrue(new File(Utils.getMD5encodedPDFdataPath("leave.pdf"), AppProperties.THUMBNAIL).length() > 0);
		db.open(viewer.get());
		ReadInfo read = db.getRecentlyReadInfo();
		db.close();
		assertEquals("leave.pdf", read.getPdfName());
		// Characters 11–13 of "yyyy-MM-dd HH:mm" are the hour. ">= 15" also passes if the hour
		// turns over during the test.
		assertTrue(Integer.parseInt(read.getDate().substring(11, 13)) >= 15);
		assertEquals(pdf.getAbsolutePath(), read.getPdfPath());
		// The stored page is one-based: index 2 is saved as 3.
		assertEquals(3, read.getPage());

		// Resuming returns to index 2, the page read before leaving.
		viewer.resume();
		Viewer.waitShown(viewer.get(), "page 3 of the test file");
		assertEquals(2, viewer.get().getCurrentPage());
	}
}
