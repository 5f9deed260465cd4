/*
 * Tests HttpDownloadActivity against a local HttpServer. Setup mounts storage, builds a two-page
 * PDF whose bytes are the ones served, makes the data folder and starts the server on a free
 * loopback port. Each test starts the activity with an ACTION_VIEW intent on a link. It then
 * checks the saved file, the progress shown, the viewer intent or the error dialog, and how many
 * requests reached the server.
 */
package com.prisaRex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisaRex.htmlViewer.HtmlViewerActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** An http link to a PDF, served from this machine's loopback. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private HttpServer server;
	private byte[] served;
	/**
	 * Counted on the server's threads, so tests can show that a refusal came before any connection
	 * was made.
	 */
	private final AtomicInteger requests = new AtomicInteger();

	@Before
	public void serve() throws Exception {
		File root = Device.storage();
		served = Files.readAllBytes(Device.pdf(new File(root, "src/served.pdf"), 2, null).toPath());
		new File(Utils.getDataPath()).mkdirs();
		// Port 0 lets the system choose a free port, which download reads back through getAddress
		// when it builds links.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/files/", exchange -> {
			requests.incrementAndGet();
			String path = exchange.getRequestURI().getPath();
			// sendResponseHeaders takes -1 for no body, 0 for a chunked body of unknown length and
			// otherwise the exact length: a missing path gets a 404 with no body, cut.pdf and
			// report.final.pdf go with no length, paper.pdf with its full length.
			boolean cut = path.endsWith("/cut.pdf"); // the connection drops halfway
			boolean chunked = cut || path.endsWith("/report.final.pdf"); // sent with no length
			boolean found = chunked || path.endsWith("/paper.pdf");
			exchange.sendResponseHeaders(found ? 200 : 404, !found ? -1 : chunked ? 0 : served.length);
			// Half the bytes are flushed and then the handler throws, so the transfer stops well
			// short of the whole file.
			if (cut) {
				exchange.getResponseBody().write(served, 0, served.length / 2);
				exchange.getResponseBody().flush();
				throw new IOException("dropped");
			}
			try (OutputStream out = exchange.getResponseBody()) {
				if (found) {
					out.write(served);
				}
			}
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private HttpDownloadActivity download(String path) {
		Uri link = Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + path);
		return Robolectric.buildActivity(HttpDownloadActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
	}

	@Test
	public void aLinkedPdfIsSavedInTheDataFolderWithProgressAndOpened() throws Exception {
		HttpDownloadActivity act = download("/files/paper.pdf");
		// The download runs in the background, so the test waits until the activity has started
		// the next activity.
		Device.idleUntil(() -> shadowOf(act).peekNextStartedActivity() != null);

		File saved = new File(Utils.getDataPath(), "paper.pdf");
		assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
		assertEquals(100, ((ProgressBar) act.findViewById(R.id.progressBar1)).getProgress());
		assertEquals("100", ((TextView) act.findViewById(R.id.download_percent)).getText().toString());
		Intent open = shadowOf(act).getNextStartedActivity();
		assertEquals(HtmlViewerActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(saved.getPath(), open.getStringExtra("PDFFILEPATH"));
		assertTrue(act.isFinishing());
	}

	@Test
	public void aLinkWithAnEarlierDotAndNoLengthIsDownloadedWithoutAPercentageAndOpened() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/files/report.final.pdf"));
		// The manifest has to route this link to HttpDownloadActivity even though the name has an
		// earlier dot.
		ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
		assertEquals(HttpDownloadActivity.class.getName(), found.activityInfo.name);

		HttpDownloadActivity act = download("/files/report.final.pdf");
		Device.idleUntil(() -> shadowOf(act).peekNextStartedActivity() != null);
		assertArrayEquals(served, Files.readAllBytes(new File(Utils.getDataPath(), "report.final.pdf").toPath()));
		// With no length sent, no share of the total can be worked out, and the text shown must
		// not be a negative figure.
		assertFalse(((TextView) act.findViewById(R.id.download_percent)).getText().toString().startsWith("-"));
		assertEquals(HtmlViewerActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offlineOrWithNoDataFolderOneDialogShowsAndNothingIsRequested() throws Exception {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, the activity has to stop at its network check.
		shadowOf(cm).setActiveNetworkInfo(null);
		download("/files/paper.pdf");
		assertFalse(new File(Utils.getDataPath(), "paper.pdf").exists());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.NetworkNotAvailable), Viewer.dialogMessage());

		shadowOf(cm).setActiveNetworkInfo(online);
		// Removing the data folder leaves the device online but with no place to save the file.
		new File(Utils.getDataPath()).delete();
		download("/files/paper.pdf");
		// Any request gets two seconds to arrive, and then the test requires that none did.
		Device.idleAtMost(2000, () -> requests.get() > 0);
		assertEquals(0, requests.get());
		// The offline case and the case with no folder each showed one dialog.
		assertEquals(2, ShadowAlertDialog.getShownDialogs().size());
		assertEquals("Cannot Download file", Viewer.dialogMessage());
	}

	@Test
	public void aServerErrorOrAConnectionDroppedHalfwayEndsInTheErrorDialog() {
		HttpDownloadActivity act = download("/files/missing.pdf");
		Device.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(act.getString(R.string.NetworkNotAvailable), Viewer.dialogMessage());
		// The 404 is requested once and not tried again.
		assertEquals(1, requests.get());

		HttpDownloadActivity cut = download("/files/cut.pdf");
		Device.idleUntil(() -> ShadowAlertDialog.getShownDialogs().size() == 2);
		assertEquals(act.getString(R.string.NetworkNotAvailable), Viewer.dialogMessage());
		// After the dropped connection no viewer is started.
		assertNull(shadowOf(cut).getNextStartedActivity());
	}

	@Test
	public void aNameLeavingTheDataFolderIsRefusedBeforeAnythingIsWritten() {
		// The last segment of the link is .., which would point above the data folder, so the
		// download has to be refused before any request is sent.
		download("/files/..");
		assertEquals("Cannot Download file", Viewer.dialogMessage());
		assertEquals(0, requests.get());
	}
}
