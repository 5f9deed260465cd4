/*
 * Robolectric tests of BookcasePDFActivity. Each test stores read entries through
 * DatabaseOpenHelper, writes thumbnails into the MD5-named data folders and opens the bookcase. It
 * then waits for the list adapter and drives rows by building them straight from the adapter and
 * sending touch events to them. The last test checks the database alone: saving under the same
 * name again leaves one row with the new page, the latest date comes first, and deleting works by
 * name.
 */
package com.prisaRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisaRex.DB.DatabaseOpenHelper;
import com.prisaRex.htmlViewer.HtmlViewerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The bookcase of what was read, and the database rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class BookcaseTest {

	/**
	 * Opens the shared helper for a single write and closes it again, so the activity later reads
	 * the entry through its own open; the path is /books/ plus the name, which the tap test
	 * expects back in the intent extra.
	 */
	private static void save(String name, String date, int page) {
		Context c = RuntimeEnvironment.getApplication();
		DatabaseOpenHelper db = DatabaseOpenHelper.getInstance();
		db.open(c);
		db.saveReadInfo(new ReadInfo(name, "/books/" + name, date, page));
		db.close();
	}

	/**
	 * Writes a 30 by 40 JPEG under the AppProperties.THUMBNAIL name in the folder Utils derives
	 * from the MD5 of the name, and returns that folder so the delete test can check that it is
	 * gone.
	 */
	private static File thumbnail(String name) throws Exception {
		File dir = new File(Utils.getMD5encodedPDFdataPath(name));
		dir.mkdirs();
		File jpg = new File(dir, AppProperties.THUMBNAIL);
		try (FileOutputStream out = new FileOutputStream(jpg)) {
			Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return dir;
	}

	/**
	 * Builds a fresh row for the position straight from the adapter, with no view to recycle, so
	 * the test need not wait for the ListView to lay out its children.
	 */
	private static View row(BookcasePDFActivity act, int position) {
		ListView lv = act.lv;
		return lv.getAdapter().getView(position, null, lv);
	}

	/**
	 * Sends a down event and runs the main looper for the hold time; only holds under 400 ms get
	 * an up event and 500 ms more of idling, so a 1000 ms hold leaves the finger down and acts as
	 * a long press.
	 */
	private static void touch(View v, long holdMillis) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
		if (holdMillis < 400) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMillis, MotionEvent.ACTION_UP, 5, 5, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
	}

	/**
	 * setup brings the activity to the resumed state, but the list is filled by background work,
	 * so the looper is run until the adapter has been set.
	 */
	private static BookcasePDFActivity open() {
		BookcasePDFActivity act = Robolectric.buildActivity(BookcasePDFActivity.class).setup().get();
		Device.idleUntil(() -> act.lv.getAdapter() != null);
		return act;
	}

	@Test
	public void rowsShowWhatWasReadAndATapOpensTheSavedPage() throws Exception {
		Device.storage();
		save("novel.pdf", "2026-12-01 10:00", 7);
		thumbnail("novel.pdf");
		BookcasePDFActivity act = open();

		View v = row(act, 0);
		assertEquals("novel.pdf", ((TextView) v.findViewById(R.id.pdf_title)).getText().toString());
		assertEquals("7 is the last page read", ((TextView) v.findViewById(R.id.page)).getText().toString());
		assertEquals(act.getString(R.string.recently_read) + "2026-12-01 10:00",
				((TextView) v.findViewById(R.id.readDate)).getText().toString());

		// A 50 ms hold ends with an up event, so the row root takes it as a tap.
		touch(v.findViewById(R.id.bookcase_list_row_root), 50);
		Intent open = shadowOf(act).getNextStartedActivity();
		assertEquals(HtmlViewerActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("/books/novel.pdf", open.getStringExtra(AppProperties.PDF_FILE_PATH));
		assertEquals(7, open.getIntExtra("page", 0));
	}

	@Test
	public void longPressDeleteRemovesTheRowTheEntryAndTheDataFolder() throws Exception {
		Device.storage();
		save("old.pdf", "2026-11-01 09:00", 2);
		File data = thumbnail("old.pdf");
		BookcasePDFActivity act = open();

		// The 1000 ms hold ends with no up event, so the row's long press shows the menu, and its
		// first item is the delete that the checks below expect.
		touch(row(act, 0).findViewById(R.id.bookcase_list_row_root), 1000);
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(0);

		assertEquals(0, act.lv.getAdapter().getCount());
		assertFalse(data.exists());
		DatabaseOpenHelper db = DatabaseOpenHelper.getInstance();
		db.open(act);
		assertNull(db.getReadInfoByPDFName("old.pdf"));
		db.close();
	}

	@Test
	public void thumbnailTapShowsItEnlargedAndATapHidesIt() throws Exception {
		Device.storage();
		save("pic.pdf", "2026-12-02 08:00", 1);
		thumbnail("pic.pdf");
		BookcasePDFActivity act = open();

		ImageView thumb = row(act, 0).findViewById(R.id.list_image);
		assertNotNull(thumb.getDrawable());
		thumb.performClick();
		RelativeLayout layout = act.findViewById(R.id.bookcaseRelativeLayout);
		// The enlarged image is looked up as the last child of the bookcase layout.
		ImageView big = (ImageView) layout.getChildAt(layout.getChildCount() - 1);
		assertEquals(View.VISIBLE, big.getVisibility());
		big.performClick();
		assertEquals(View.INVISIBLE, big.getVisibility());
	}

	@Test
	public void aRecycledRowWithNoThumbnailShowsNoneAndAfterACancelledReloadATapOpensTheRowShown() throws Exception {
		Device.storage();
		save("first.pdf", "2026-12-01 10:00", 3);
		save("second.pdf", "2026-12-02 10:00", 5);
		thumbnail("first.pdf");
		// AsyncTask work goes to a paused executor, so nothing in the background runs until the
		// test calls runAll.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<BookcasePDFActivity> bookcase = Robolectric.buildActivity(BookcasePDFActivity.class).setup();
		BookcasePDFActivity act = bookcase.get();
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();

		ImageView plain = row(act, 1).findViewById(R.id.list_image);
		// Row 0 has a thumbnail and row 1 has none; row 0's view is handed back for position 1, so
		// its image has to lose the click listener and show the same drawable as a row built
		// fresh.
		ImageView recycled = act.lv.getAdapter().getView(1, row(act, 0), act.lv).findViewById(R.id.list_image);
		assertFalse(recycled.hasOnClickListeners());
		assertSame(plain.getDrawable().getConstantState(), recycled.getDrawable().getConstantState());

		// the entry goes; a reload reads the rest, and the user cancels it before it is shown
		DatabaseOpenHelper db = DatabaseOpenHelper.getInstance();
		db.open(act);
		db.deleteReadInfo("first.pdf");
		db.close();
		// Pausing and resuming starts a reload; runAll completes its background part, and the
		// loading dialog is cancelled before the main looper hands the result over.
		bookcase.pause().resume();
		background.runAll();
		Dialog loading = ShadowDialog.getLatestDialog();
		shadowOf(loading).getOnCancelListener().onCancel(loading);
		shadowOf(Looper.getMainLooper()).idle();
		// The list still holds the rows of the first load, so tapping row 0 has to open first.pdf,
		// although its entry was just deleted.
		touch(row(act, 0).findViewById(R.id.bookcase_list_row_root), 50);
		assertEquals("/books/first.pdf", shadowOf(act).getNextStartedActivity().getStringExtra(AppProperties.PDF_FILE_PATH));
	}

	@Test
	public void databaseUpdatesBySameNameGivesTheLatestFirstAndDeletesByName() {
		Context c = RuntimeEnvironment.getApplication();
		save("a.pdf", "2026-01-01 01:00", 1);
		save("b.pdf", "2026-02-01 01:00", 4);
		// Saving a.pdf again with a later date and page 9 has to replace its row rather than add a
		// third.
		save("a.pdf", "2026-03-01 01:00", 9);
		DatabaseOpenHelper db = DatabaseOpenHelper.getInstance();
		db.open(c);
		assertEquals(2, db.getAllReadInfo().size());
		assertEquals(9, db.getReadInfoByPDFName("a.pdf").getPage());
		assertEquals("a.pdf", db.getRecentlyReadInfo().getPdfName());
		assertEquals(1, db.deleteReadInfo("a.pdf"));
		assertEquals("b.pdf", db.getRecentlyReadInfo().getPdfName());
		db.close();
	}
}
