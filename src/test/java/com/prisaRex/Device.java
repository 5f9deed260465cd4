/*
 * Test fixtures standing in for a device. storage mounts a shadow external storage and registers
 * its block counts, toolDeployed stores the stub tool path in the preferences, idleUntil and
 * idleAtMost pump the main looper while real background threads run, and pdf builds PDF files with
 * PDFBox. Tests call storage before anything that derives its paths from the external storage.
 */
package com.prisaRex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.prisaRex.preference.CustomPreferenceManager;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** What a device gives the app: mounted storage with free space, the deployed tool, PDF files. */
public final class Device {

	/**
	 * Resolved against the working directory of the test run, so the stubs folder has to be found
	 * there.
	 */
	public static final String STUB_TOOL = new File("stubs/pdfutils_static").getAbsolutePath();

	private Device() {
	}

	public static File storage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File root = Environment.getExternalStorageDirectory();
		root.mkdirs();
		// Registers 100000 blocks with 50000 free and 50000 available for the root, so StatFs
		// reports free space on it.
		ShadowStatFs.registerStats(root, 100000, 50000, 50000);
		return root;
	}

	/** Points the app at the tool, as mainActivity does once it has deployed it. */
	public static void toolDeployed(Context context) {
		new CustomPreferenceManager(context).setPrefBinaryPath(STUB_TOOL);
	}

	/** Runs the main looper until the condition holds; background work goes on meanwhile. */
	public static void idleUntil(BooleanSupplier condition) {
		// Thirty seconds of wall-clock time bound the wait; past that the test fails instead of
		// hanging.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Each round moves the looper clock on 50 ms, running the messages that fall due, and
			// then sleeps 20 ms of real time so that background threads can post their results.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// A last idle runs whatever was posted together with the change that made the condition
		// true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most the given time. */
	public static void idleAtMost(long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		// The deadline is folded into the condition, so the wait ends without an error either way
		// and the caller checks the outcome itself, as DownloadTest does with its request count.
		idleUntil(() -> System.currentTimeMillis() > end || condition.getAsBoolean());
	}

	/**
	 * A PDF of the given pages: each has a line of text in Helvetica, a bold Times heading, a link
	 * from page 1 to page 2 and a picture on page 1.
	 */
	public static File pdf(File file, int pages, String userPassword) throws Exception {
		file.getParentFile().mkdirs();
		try (PDDocument doc = new PDDocument()) {
			// All pages are added before any is drawn, because the link on page 1 needs page 2 to
			// exist as its target.
			for (int i = 1; i <= pages; i++) {
				doc.addPage(new PDPage(PDRectangle.LETTER));
			}
			for (int i = 1; i <= pages; i++) {
				PDPage page = doc.getPage(i - 1);
				try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
					cs.beginText();
					cs.setFont(PDType1Font.TIMES_BOLD, 18);
					// Text starts 72 points from the left and 720 up; each newLineAtOffset moves
					// from the last line start, so the body sits at 690 and the link line at 675.
					cs.newLineAtOffset(72, 720);
					cs.showText("Heading of page " + i);
					cs.setFont(PDType1Font.HELVETICA, 12);
					cs.newLineAtOffset(0, -30);
					cs.showText("Body text on page " + i + " of the test file.");
					cs.newLineAtOffset(0, -15);
					cs.showText("Go to page 2");
					cs.endText();
					if (i == 1) {
						BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
						for (int x = 0; x < 40; x++) {
							for (int y = 0; y < 40; y++) {
								img.setRGB(x, y, Color.RED.getRGB());
							}
						}
						// Draws a 40 by 40 solid red picture at 72, 500, on page 1 only.
						cs.drawImage(LosslessFactory.createFromImage(doc, img), 72, 500, 40, 40);
					}
				}
				if (i == 1) {
					PDAnnotationLink link = new PDAnnotationLink();
					// PDRectangle takes x, y, width and height here, so the link spans 670 to 686
					// upward and covers the link line at 675.
					link.setRectangle(new PDRectangle(72, 670, 200, 16));
					PDPageFitDestination dest = new PDPageFitDestination();
					// Index 1 is the second page, so a file with a link needs pages to be at least
					// 2.
					dest.setPage(doc.getPage(1));
					PDActionGoTo action = new PDActionGoTo();
					action.setDestination(dest);
					link.setAction(action);
					page.getAnnotations().add(link);
				}
			}
			doc.getDocumentInformation().setTitle("Test Title");
			doc.getDocumentInformation().setAuthor("Test Author");
			doc.getDocumentInformation().setSubject("Test Subject");
			// With a user password set, the file is encrypted with a 128-bit key; the owner
			// password is fixed and the default AccessPermission takes no permission away.
			if (userPassword != null) {
				StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", userPassword,
						new AccessPermission());
				policy.setEncryptionKeyLength(128);
				doc.protect(policy);
			}
			doc.save(file);
		}
		return file;
	}
}
