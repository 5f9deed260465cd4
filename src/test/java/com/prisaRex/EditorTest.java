/*
 * Tests the viewer's editor menu in reflow mode under Robolectric. Each test starts from
 * editing(), which opens a prepared PDF with view mode "1" and the editor preference on, taps the
 * page and presses imageButton3, after which the first test finds editorModeOn() loaded. Menu
 * buttons are then pressed through press(), which returns the last javascript: URL the WebView
 * received, so the assertions read the script calls each press makes. The page's replies are
 * simulated by calling the WebviewFragment registered as the HTMLVIEWER bridge directly, and the
 * results are checked in the saved file and in the started share Intent.
 */
package com.prisaRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.prisaRex.htmlViewer.HtmlViewerActivity;
import com.prisaRex.htmlViewer.WebviewFragment;
import com.prisaRex.shadows.RenderedWebView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/** The editor menu drives the reflowed page's script and saves and shares its HTML. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	/**
	 * Both preferences are committed before open() builds the activity, so it sees them from the
	 * start. It then waits for page 1's body text, because a tap before the page is shown would
	 * reach an empty pager.
	 */
	private static HtmlViewerActivity editing(String name) throws Exception {
		File pdf = Viewer.ready(name);
		Context c = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(c).edit()
				.putString(c.getString(R.string.pref_viewmode_key), "1")
				.putBoolean(c.getString(R.string.pref_ues_editor_key), true).commit();
		HtmlViewerActivity act = Viewer.open(Viewer.extras(pdf, 1));
		Viewer.waitShown(act, "Body text on page 1");
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same time t and the same point (9, 9) make a tap rather than a
		// swipe; the looper is idled before the button click so that whatever the tap posts has
		// run.
		Viewer.pager(act).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 9, 9, 0));
		Viewer.pager(act).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 9, 9, 0));
		shadowOf(Looper.getMainLooper()).idle();
		act.findViewById(R.id.imageButton3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return act;
	}

	/**
	 * Clicks, idles the main looper so any posted loadUrl call runs, then reads the WebView's last
	 * loaded URL. If the click loads nothing, the URL from the earlier call comes back unchanged.
	 */
	private static String press(HtmlViewerActivity act, int buttonId) {
		act.findViewById(buttonId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return Viewer.lastJs(act);
	}

	/**
	 * Collects, in button order, the ids of the seven menu buttons whose background was created
	 * from btn_default_selected, which is how the tests tell which tool looks active.
	 */
	private static List<Integer> pressed(HtmlViewerActivity act) {
		List<Integer> ids = new ArrayList<>();
		for (int id : new int[] { R.id.imageButton1, R.id.imageButton2, R.id.imageButton3, R.id.imageButton4,
				R.id.imageButton5, R.id.imageButton6, R.id.imageButton7 }) {
			if (shadowOf(act.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.btn_default_selected) {
				ids.add(id);
			}
		}
		return ids;
	}

	/**
	 * The object the fragment's WebView registered under the name HTMLVIEWER; the tests cast it to
	 * WebviewFragment and call its methods as the page's script would.
	 */
	private static Object bridge(HtmlViewerActivity act) {
		return shadowOf(Viewer.web(act.getCurrentFragment())).getJavascriptInterface("HTMLVIEWER");
	}

	@Test
	@Config(shadows = RenderedWebView.class)
	public void eachButtonTurnsItsToolOnAndTappedAgainOff() throws Exception {
		HtmlViewerActivity act = editing("tools.pdf");
		assertEquals("javascript:editorModeOn();", Viewer.lastJs(act));
		String[] tools = { "DragNDropAll", "CreateNewDiv", "Select", "Sortable" };
		int[] buttons = { R.id.imageButton2, R.id.imageButton3, R.id.imageButton4, R.id.imageButton5 };
		// Buttons 2 to 5 match the four tools by index, and each is pressed twice: the first press
		// enables the tool and the second disables it, so every tool is off again before the next
		// one is tried.
		for (int i = 0; i < tools.length; i++) {
			assertEquals("javascript:enable" + tools[i] + "();", press(act, buttons[i]));
			assertEquals("javascript:disable" + tools[i] + "();", press(act, buttons[i]));
		}

		// another tool turns the old one off and itself on
		press(act, R.id.imageButton2);
		// lastJs only gives the newest URL, while the RenderedWebView shadow's loaded list keeps
		// all of them. Noting its size before the press leaves exactly the calls of that one press
		// in the subList: the old tool's disable, then the new tool's enable.
		List<String> js = ((RenderedWebView) Shadow.extract(Viewer.web(act.getCurrentFragment()))).loaded;
		int before = js.size();
		press(act, R.id.imageButton4);
		assertEquals(List.of("javascript:disableDragNDropAll();", "javascript:enableSelect();"), js.subList(before, js.size()));
		assertEquals(List.of(R.id.imageButton4), pressed(act));
		// saving leaves no tool looking pressed
		press(act, R.id.imageButton1);
		assertEquals(List.of(), pressed(act));
		// DragNDropAll is turned on again so a tool is active when the page changes.
		press(act, R.id.imageButton2);

		// The wait ends once the next page's fragment has been sent editorModeOn().
		Viewer.pager(act).setNextItem(); // what a swipe does
		Device.idleUntil(() -> "javascript:editorModeOn();".equals(Viewer.lastJs(act)));
		// a page that finishes loading while the editor is up stays in editor mode
		WebView web = Viewer.web(act.getCurrentFragment());
		// Calling the client's onPageFinished directly stands for the page's load ending; the URL
		// passed is not checked.
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///page");
		assertEquals("javascript:editorModeOn();", Viewer.lastJs(act));

		// imageButton7 leaves editor mode, and the page seeker is visible again afterwards.
		assertEquals("javascript:editorModeOff();", press(act, R.id.imageButton7));
		assertTrue(act.findViewById(R.id.pageseeker).isShown());
	}

	@Test
	public void saveWritesThePageThatReflowModeThenShows() throws Exception {
		HtmlViewerActivity act = editing("save.pdf");
		// The getAllHTML( call asks the page's script to pass its whole HTML back over the bridge.
		assertTrue(press(act, R.id.imageButton1).startsWith("javascript:window.HTMLVIEWER.getAllHTML("));
		// what the page's script hands back over the bridge
		((WebviewFragment) bridge(act)).getAllHTML("<head></head><body><div><p>moved paragraph</p></div></body>");

		// The saved page goes to a file named 1.atv in the folder that Utils derives from the PDF
		// name.
		File saved = new File(Utils.getMD5encodedPDFdataPath("save.pdf"), "1.atv");
		assertTrue(Files.readString(saved.toPath()).contains("moved paragraph"));
		// This is the same file Viewer.ready made at docs/save.pdf; a new viewer opened on page 1
		// showing the moved paragraph proves reflow mode reads the saved file.
		File pdf = new File(android.os.Environment.getExternalStorageDirectory(), "docs/save.pdf");
		Viewer.waitShown(Viewer.open(Viewer.extras(pdf, 1)), "moved paragraph");
	}

	@Test
	public void shareSendsTheSelectedTextAndItsPictures() throws Exception {
		HtmlViewerActivity act = editing("share.pdf");
		// imageButton4 turns the Select tool on before sharing.
		press(act, R.id.imageButton4);
		assertEquals("javascript:window.HTMLVIEWER.shareSelectedHTML(getSelectedHtml());", press(act, R.id.imageButton6));
		File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "p.png");
		// A real image is copied into the files folder so the first img src points to an existing
		// file; the second points to the same path plus ".gone", which does not exist.
		Files.copy(new File("src/main/res/drawable/share.png").toPath(), picture.toPath());
		((WebviewFragment) bridge(act)).shareSelectedHTML(
				"<p class=ft0>Chosen words</p><img src=\"file:///" + picture.getAbsolutePath() + "\">"
						+ "<img src=\"file:///" + picture.getAbsolutePath() + ".gone\">");

		// The activity starts a chooser, and the actual send Intent travels inside it as
		// EXTRA_INTENT.
		Intent chooser = shadowOf(act).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Chosen words"));
		assertTrue(send.getStringExtra(Intent.EXTRA_TITLE).contains("Title : [Test Title]"));
		ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// Only the first stream is checked: it is the URI of the file that exists.
		assertEquals(Uri.fromFile(picture), streams.get(0));
	}
}
