/*
 * Helpers shared by the editor, reflow and start tests. ready() sets up storage, the deployed tool
 * and a PDF, extras() and open() build the viewer on it, and web() finds the WebView inside a
 * fragment. shown(), waitShown() and lastJs() read what Robolectric's WebView shadow last
 * received: the HTML passed to loadDataWithBaseURL or the last URL passed to loadUrl.
 */
package com.prisaRex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.prisaRex.htmlViewer.HtmlViewer;
import com.prisaRex.htmlViewer.HtmlViewerActivity;
import com.prisaRex.htmlViewer.WebviewFragment;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** Opens the viewer the way the app's screens do, and reads what its pages show. */
final class Viewer {

	private Viewer() {
	}

	/** Mounted storage, the deployed tool and a three-page PDF at docs/name. */
	static File ready(String name) throws Exception {
		File root = Device.storage();
		Device.toolDeployed(RuntimeEnvironment.getApplication());
		return Device.pdf(new File(root, "docs/" + name), 3, null);
	}

	/**
	 * The page number travels under the plain key "page", next to the name and path constants.
	 */
	static Intent extras(File pdf, int page) {
		return new Intent().putExtra(AppProperties.PDF_FILE_NAME, pdf.getName())
				.putExtra(AppProperties.PDF_FILE_PATH, pdf.getAbsolutePath()).putExtra("page", page);
	}

	static ActivityController<HtmlViewerActivity> controller(Intent intent) {
		// setup() takes the activity through create, start, resume and visible before returning
		// it.
		return Robolectric.buildActivity(HtmlViewerActivity.class, intent).setup();
	}

	static HtmlViewerActivity open(Intent intent) {
		return controller(intent).get();
	}

	static HtmlViewer pager(HtmlViewerActivity act) {
		return act.findViewById(R.id.HtmlViewer);
	}

	static WebView web(WebviewFragment f) {
		View v = f.getView();
		// The view tree is descended through the first child at each level until a WebView is
		// reached, so the WebView has to be first at every level.
		while (!(v instanceof WebView)) {
			v = ((ViewGroup) v).getChildAt(0);
		}
		return (WebView) v;
	}

	static String shown(WebviewFragment f) {
		// Returns an empty string while the fragment has no view or nothing has been loaded, so
		// waitShown can poll before the page exists.
		if (f.getView() == null) {
			return "";
		}
		ShadowWebView.LoadDataWithBaseURL last = shadowOf(web(f)).getLastLoadDataWithBaseURL();
		return last == null ? "" : last.data;
	}

	/** Waits until the page shown holds the text. */
	static String waitShown(HtmlViewerActivity act, String text) {
		// The current fragment is read again on each check, so the wait follows the pager to
		// whichever page is current.
		Device.idleUntil(() -> shown(act.getCurrentFragment()).contains(text));
		return shown(act.getCurrentFragment());
	}

	static String lastJs(HtmlViewerActivity act) {
		// For the editor's script calls this is the javascript: URL, because those go through
		// loadUrl.
		return shadowOf(web(act.getCurrentFragment())).getLastLoadedUrl();
	}

	static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
