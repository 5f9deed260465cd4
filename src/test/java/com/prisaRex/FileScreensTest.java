/*
 * Tests the storage browser and the PDF search screens against a small file tree that tree()
 * builds under Device.storage(). rows() reads file names from each list's adapter and tap() clicks
 * a row by name, so assertions use names rather than positions. The search tests that need control
 * over the background walk swap the AsyncTask executor for a PausedExecutorService, so nothing
 * runs until runAll(), which lets a test cancel the dialog or pause the screen first.
 */
package com.prisaRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListAdapter;

import com.prisaRex.htmlViewer.HtmlViewerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Browsing the storage and searching it for PDF files. */
@RunWith(RobolectricTestRunner.class)
public class FileScreensTest {

	/**
	 * The null check is part of the loop condition, so a screen with no adapter yet yields an
	 * empty list instead of throwing.
	 */
	private static List<String> rows(ListActivity act) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = act.getListAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			names.add(((RowItem) adapter.getItem(i)).getfileName());
		}
		return names;
	}

	/**
	 * The position is looked up from the current rows, so call it only after the list shows the
	 * folder that holds the name.
	 */
	private static void tap(ListActivity act, String name) {
		shadowOf(act.getListView()).performItemClick(rows(act).indexOf(name));
	}

	/**
	 * The files cover the filter cases: a lower-case .pdf, an upper-case .PDF one folder deeper, a
	 * .txt file, and a file named just "pdf" with no extension. mkdirs comes first because
	 * createNewFile needs the parent folders to exist.
	 */
	private static File tree() throws Exception {
		File root = Device.storage();
		new File(root, "Books/Old").mkdirs();
		new File(root, "Books/a.pdf").createNewFile();
		new File(root, "Books/Old/B.PDF").createNewFile();
		new File(root, "Books/notes.txt").createNewFile();
		new File(root, "Books/pdf").createNewFile();
		return root;
	}

	@Test
	public void browseClimbsIntoFoldersBackOutAndOpensAPdf() throws Exception {
		File root = tree();
		ExternalStoragePDFActivity act = Robolectric.buildActivity(ExternalStoragePDFActivity.class).setup().get();
		String back = act.getString(R.string.prevPath);
		// At the start the list holds a single row, the storage root's absolute path.
		assertEquals(List.of(root.getAbsolutePath()), rows(act));

		tap(act, root.getAbsolutePath());
		tap(act, "Books");
		List<String> books = rows(act);
		// Inside a folder the first row is the prevPath string, which acts as the way back up.
		assertEquals(back, books.get(0));
		assertTrue(books.containsAll(List.of("Old", "a.pdf")));
		assertFalse(books.contains("notes.txt"));

		tap(act, back);
		assertTrue(rows(act).contains("Books"));
		// Two backs from Books return to the single root row.
		tap(act, back);
		assertEquals(List.of(root.getAbsolutePath()), rows(act));

		tap(act, root.getAbsolutePath());
		tap(act, "Books");
		tap(act, "a.pdf");
		// Tapping a PDF starts HtmlViewerActivity with its name and absolute path as extras.
		Intent open = shadowOf(act).getNextStartedActivity();
		assertEquals(HtmlViewerActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("a.pdf", open.getStringExtra(AppProperties.PDF_FILE_NAME));
		assertEquals(new File(root, "Books/a.pdf").getAbsolutePath(), open.getStringExtra(AppProperties.PDF_FILE_PATH));
	}

	@Test
	public void searchFindsEveryPdfAtAnyDepthAndOpensOne() throws Exception {
		File root = tree();
		SearchPDFActivity act = Robolectric.buildActivity(SearchPDFActivity.class).setup().get();
		// A ProgressDialog is up as soon as setup() returns, while the search still runs.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Device.idleUntil(() -> act.getListAdapter() != null);

		List<String> found = rows(act);
		// Exactly two hits: a.pdf and B.PDF match regardless of case and depth, while notes.txt
		// and the extension-less file named pdf do not.
		assertEquals(2, found.size());
		assertTrue(found.containsAll(List.of("a.pdf", "B.PDF")));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		tap(act, "B.PDF");
		Intent open = shadowOf(act).getNextStartedActivity();
		assertEquals(HtmlViewerActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(new File(root, "Books/Old/B.PDF").getAbsolutePath(), open.getStringExtra("PDFFILEPATH"));
	}

	@Test
	public void cancellingTheSearchDialogStopsTheSearch() throws Exception {
		tree();
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		SearchPDFActivity act = Robolectric.buildActivity(SearchPDFActivity.class).setup().get();

		// The dialog is cancelled before the paused executor has run any of the search. Once the
		// walk runs and the looper idles, the adapter is still null, so a cancelled search
		// delivers no results.
		ShadowDialog.getLatestDialog().cancel();
		background.runAll();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(act.getListAdapter());
	}

	@Test
	public void aSearchRunsOnceWhenTheUserReturnsDuringItAndClosingTheScreenEndsItsDialog() throws Exception {
		tree();
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<SearchPDFActivity> search = Robolectric.buildActivity(SearchPDFActivity.class).setup();
		Dialog searching = ShadowDialog.getLatestDialog();
		// Pausing and resuming during the search must not open a second dialog; assertSame checks
		// that the latest dialog is still the first one.
		search.pause().resume();
		assertSame(searching, ShadowDialog.getLatestDialog());
		background.runAll();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(searching.isShowing());
		// a.pdf appearing once shows that the resume did not start a second walk that added its
		// results again.
		assertEquals(1, Collections.frequency(rows(search.get()), "a.pdf")); // found by one walk

		ActivityController<SearchPDFActivity> closed = Robolectric.buildActivity(SearchPDFActivity.class).setup();
		// Destroying a screen whose search has not run must leave its dialog closed.
		closed.pause().stop().destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
