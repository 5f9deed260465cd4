/*
 * start() follows the app from the launcher to the tab activity, through all four tabs, into the
 * viewer opened from the first search result and its reflow view, and back to the bookcase, saving
 * a screenshot at each step. Robolectric does not launch started activities itself, so follow()
 * checks each Intent's target class and builds that activity from the Intent. screen() draws an
 * activity's decor view into a bitmap, while page() hands the viewer's HTML to an external
 * browser, since the WebView draws nothing here.
 */
package com.prisaRex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.prisaRex.htmlViewer.HtmlViewerActivity;
import com.prisaRex.shadows.NoSdkSandboxActivities;
import com.prisaRex.shadows.RealTabActivity;
import com.prisaRex.shadows.RealTabHost;
import com.prisaRex.shadows.RealTabSpec;
import com.prisaRex.ui.tabview.CustomTabsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app as a device would: storage mounted with free space and a PDF on it, the launcher
 * (mainActivity) run, and each activity that it starts followed. Every screen reached is written
 * as a PNG to target/screens/. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { RealTabHost.class, RealTabSpec.class, RealTabActivity.class, NoSdkSandboxActivities.class })
public class StartApp {

	// A relative path, so the screenshots land under the working directory the tests run from.
	private static final File SCREENS = new File("target/screens");

	private static void screen(Activity act, String name) throws Exception {
		Device.idleUntil(() -> true);
		View root = act.getWindow().getDecorView();
		// The bitmap takes the laid-out size of the decor view, and createBitmap throws if either
		// side is zero, so the view must already be laid out.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		SCREENS.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
			// PNG is lossless, so the quality argument 100 has no effect.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + new File(SCREENS, name + ".png"));
	}

	/**
	 * Robolectric's WebView draws nothing; where Debian's Chromium is installed it stands in as the
	 * renderer and draws the page that the WebView was given, with the app's assets and data folder.
	 */
	private static void page(HtmlViewerActivity viewer, String name, int width, int height) throws Exception {
		File chromium = new File("/usr/bin/chromium");
		// Without the browser the step is only logged and skipped, so the test still passes.
		if (!chromium.canExecute()) {
			System.out.println("screen: " + name + " needs Debian's chromium to draw the page");
			return;
		}
		ShadowWebView.LoadDataWithBaseURL shown = shadowOf(Viewer.web(viewer.getCurrentFragment())).getLastLoadDataWithBaseURL();
		File html = new File(SCREENS, name + ".html").getAbsoluteFile();
		String assets = new File("target/assets").getAbsolutePath();
		// A base tag first keeps relative URLs resolving against the WebView's base URL, and
		// android_asset URLs are rewritten to the assets copied under target/assets.
		Files.writeString(html.toPath(), "<base href='" + shown.baseUrl + "'>"
				+ shown.data.replace("file:///android_asset/", "file://" + assets + "/"));
		// A fresh profile folder on each run keeps runs from sharing browser state.
		File profile = Files.createTempDirectory("chromium").toFile();
		new ProcessBuilder(chromium.getPath(), "--headless", "--no-sandbox", "--disable-gpu", "--disable-quic",
				"--no-first-run", "--disable-background-networking", "--disable-component-update", "--disable-sync",
				"--allow-file-access-from-files", "--user-data-dir=" + profile, "--window-size=" + width + "," + height,
				"--screenshot=" + new File(SCREENS, name + ".png").getAbsolutePath(), "file://" + html)
				.inheritIO().start().waitFor();
		System.out.println("screen: " + new File(SCREENS, name + ".png"));
	}

	private static <T extends Activity> T follow(Activity from, Class<T> type) {
		// Waits until the previous activity has started another one, then checks and builds it.
		Device.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	@Test
	public void start() throws Exception {
		File root = Device.storage();
		// A three-page PDF is placed under Documents so both the search tab and the viewer have
		// something to show.
		Device.pdf(new File(root, "Documents/welcome.pdf"), 3, null);

		mainActivity launcher = Robolectric.buildActivity(mainActivity.class).setup().get();
		screen(launcher, "1-launcher");
		CustomTabsActivity tabs = follow(launcher, CustomTabsActivity.class);
		TabHost host = tabs.getTabHost();
		String[] names = { "2-tab-storage", "3-tab-search", "4-tab-bookcase", "5-tab-settings" };
		for (int i = 0; i < 4; i++) {
			host.setCurrentTab(i);
			// Tab 1 is the search, which fills its list in the background, so its screenshot waits
			// until the list has rows.
			if (i == 1) {
				Activity search = tabs.getLocalActivityManager().getCurrentActivity();
				Device.idleUntil(() -> ((ListView) search.findViewById(android.R.id.list)).getCount() > 0);
			}
			screen(tabs, names[i]);
		}
		assertEquals(4, host.getTabWidget().getTabCount());

		host.setCurrentTab(1);
		Activity search = tabs.getLocalActivityManager().getCurrentActivity();
		// Row 0 of the search results is opened; the viewer is built straight from the search
		// activity's started Intent.
		shadowOf((ListView) search.findViewById(android.R.id.list)).performItemClick(0);
		ActivityController<HtmlViewerActivity> viewer = Robolectric.buildActivity(HtmlViewerActivity.class,
				shadowOf(search).getNextStartedActivity()).setup();
		Viewer.waitShown(viewer.get(), "page 1 of the test file");
		screen(viewer.get(), "6-viewer");
		page(viewer.get(), "6-viewer-page-html", 920, 1190);
		viewer.get().onShowMenu();
		screen(viewer.get(), "7-viewer-menu");
		// With the menu open, imageButton1 switches to reflow mode, whose HTML holds paragraphs
		// with ft classes as ReflowRulesTest shows.
		viewer.get().findViewById(R.id.imageButton1).performClick();
		Viewer.waitShown(viewer.get(), "<div><p class=ft");
		page(viewer.get(), "8-viewer-page-reflow", 360, 640);
		// The viewer is closed before the bookcase tab is checked, which must then list at least
		// one book.
		viewer.pause().stop().destroy();

		host.setCurrentTab(2);
		Activity bookcase = tabs.getLocalActivityManager().getCurrentActivity();
		Device.idleUntil(() -> ((ListView) bookcase.findViewById(R.id.bookcaseList)).getCount() > 0);
		screen(tabs, "9-bookcase-after-reading");
	}
}
