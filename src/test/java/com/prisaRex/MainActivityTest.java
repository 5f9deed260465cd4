/*
 * Tests what the launcher activity mainActivity starts and what it prepares first. started() waits
 * on the main looper until the activity has started another one, then takes that Intent. Each test
 * prepares storage with Device.storage(), and the error test switches the storage state through
 * ShadowEnvironment to drive the dialog and its retry.
 */
package com.prisaRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.prisaRex.htmlViewer.HtmlViewerActivity;
import com.prisaRex.preference.CustomPreferenceManager;
import com.prisaRex.ui.tabview.CustomTabsActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * peek leaves the Intent queued and get removes it, so a second call waits for the next start.
	 */
	private static Intent started(mainActivity act) {
		Device.idleUntil(() -> shadowOf(act).peekNextStartedActivity() != null);
		return shadowOf(act).getNextStartedActivity();
	}

	@Test
	public void startDeploysTheToolMakesTheDataFolderAndOpensTheStorageTabThenTheBookcase() throws Exception {
		Device.storage();
		mainActivity act = Robolectric.buildActivity(mainActivity.class).setup().get();

		// On a first launch the tabs open on "showExternal" and the launcher finishes itself.
		Intent next = started(act);
		assertEquals(CustomTabsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("showExternal", next.getStringExtra("type"));
		assertTrue(act.isFinishing());
		assertTrue(new File(Utils.getDataPath(), ".nomedia").isDirectory());
		// A second launch over the same storage opens on "showBookcase" instead, so state left by
		// the first launch decides the tab.
		assertEquals("showBookcase", started(Robolectric.buildActivity(mainActivity.class).setup().get()).getStringExtra("type"));

		// The tool is copied into the app's private folder "PrisaRex" as pdfutils_static, marked
		// executable, its path stored as a preference, and its contents must match
		// Device.STUB_TOOL.
		File tool = new File(act.getDir("PrisaRex", Context.MODE_PRIVATE), "pdfutils_static");
		assertEquals(tool.getAbsolutePath(), new CustomPreferenceManager(act).getPrefBinaryPath());
		assertTrue(tool.canExecute());
		assertEquals(Files.readString(new File(Device.STUB_TOOL).toPath()), Files.readString(tool.toPath()));
	}

	@Test
	public void launchedByAnotherAppOpensTheViewerOnItsFile() {
		Device.storage();
		// With LaunchingWithOther set, the file name and path extras are forwarded to the viewer
		// unchanged.
		Intent launch = new Intent().putExtra("LaunchingWithOther", true)
				.putExtra("PDFFILENAME", "a.pdf").putExtra("PDFFILEPATH", "/x/a.pdf");
		mainActivity act = Robolectric.buildActivity(mainActivity.class, launch).setup().get();

		Intent next = started(act);
		assertEquals(HtmlViewerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("/x/a.pdf", next.getStringExtra("PDFFILEPATH"));
		assertEquals("a.pdf", next.getStringExtra("PDFFILENAME"));
	}

	@Test
	public void unmountedStorageOrNoDataFolderShowsTheErrorDialogAndRetryGoesOn() throws Exception {
		Device.storage();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		mainActivity act = Robolectric.buildActivity(mainActivity.class).setup().get();

		Device.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(act.getString(R.string.ExternalStorageNotAvailable),
				shadowOf(dlg).getMessage().toString());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With storage mounted again, the positive button retries and goes on to the tabs.
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(CustomTabsActivity.class.getName(), started(act).getComponent().getClassName());

		// a file where the data folder belongs: the folder can't be made
		File data = new File(Utils.getDataPath());
		// The .nomedia folder is removed first so the data folder is empty and can be deleted, and
		// a plain file is then created at its path.
		new File(data, ".nomedia").delete();
		data.delete();
		data.createNewFile();
		Robolectric.buildActivity(mainActivity.class).setup();
		// The wait is for a dialog other than dlg, so the message read is from the new launch's
		// dialog.
		Device.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dlg);
		assertEquals(act.getString(R.string.ExternalStorageNotAvailable), Viewer.dialogMessage());
	}
}
