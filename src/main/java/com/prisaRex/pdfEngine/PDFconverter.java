package com.prisaRex.pdfEngine;

import com.prisaRex.AppProperties;
import com.prisaRex.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Runs the app's PDF tool (pdfutils_static, whose first argument names the tool: pdfinfo or
 * pdftohtml) on the PDF of its AppProperties. Pages are converted one at a time into the PDF's
 * MD5-named data folder; the output of page N is named after generateCurrentPageOutput(N).
 */
public class PDFconverter {

	public interface OnPDFConverterErrorListener {
		void OnBinaryNotAvailableException();
	}

	private final AppProperties mApt;
	private OnPDFConverterErrorListener mListener;
	/** Running conversions and the 1-based page each one converts. */
	private final Map<Process, Integer> mProcesses = new HashMap<Process, Integer>();

	public PDFconverter(AppProperties apt) {
		mApt = apt;
	}

	public void setOnPDFConverterErrorListener(OnPDFConverterErrorListener listener) {
		mListener = listener;
	}

	public String getMD5encodedCurrentPDFdataPath() {
		return mApt.getMD5encodedCurrentPDFdataPath();
	}

	/**
	 * For example, page "3" gives <MD5 folder>/3; pdftohtml then adds its own suffix to this base.
	 */
	public String generateCurrentPageOutput(String page) {
		return getMD5encodedCurrentPDFdataPath() + Utils.getfileSeparator() + page;
	}

	/** The whole text that pdfinfo prints, its errors included. */
	public String getPDFinfo() {
		return getPDFinfo(null);
	}

	public String getPDFinfo(String password) {
		// Page 0 marks a run that the destroy calls must leave running.
		return run(0, command("pdfinfo", password, mApt.getPDFFilePath()));
	}

	public String convertPDFtoHTMLbyPageNum(int page) {
		return convertPDFtoHTMLbyPageNum(page, null);
	}

	/** Reuses the page's HTML when it was converted before. */
	public String convertPDFtoHTMLbyPageNum(int page, String password) {
		String html = htmlOutput(page);
		// A page converted once is read from disk. The force methods convert again regardless.
		if (new File(html).isFile()) {
			return html;
		}
		return forceConvertPDFtoHTMLbyPageNum(page, password);
	}

	public String forceConvertPDFtoHTMLbyPageNum(int page) {
		return forceConvertPDFtoHTMLbyPageNum(page, null);
	}

	public String forceConvertPDFtoHTMLbyPageNum(int page, String password) {
		// -f and -l both name the page, so exactly one page is converted. -s writes a single file,
		// -c asks for the complex layout and -q silences messages.
		run(page, command("pdftohtml", password, "-c", "-s", "-q", "-f", String.valueOf(page),
				"-l", String.valueOf(page), mApt.getPDFFilePath(), output(page)));
		return htmlOutput(page);
	}

	public String forceConvertPDFtoXMLbyPageNum(int page) {
		return forceConvertPDFtoXMLbyPageNum(page, null);
	}

	/** A page that the editor saved (.atv) is handed back instead of a new conversion. */
	public String forceConvertPDFtoXMLbyPageNum(int page, String password) {
		String saved = output(page) + ".atv";
		if (new File(saved).isFile()) {
			return saved;
		}
		run(page, command("pdftohtml", password, "-xml", "-q", "-f", String.valueOf(page),
				"-l", String.valueOf(page), mApt.getPDFFilePath(), output(page)));
		// pdftohtml -xml adds .xml to the output base, so page 3 gives <MD5 folder>/3.xml.
		return output(page) + ".xml";
	}

	public void destroyAllProcess() {
		synchronized (mProcesses) {
			for (Process p : mProcesses.keySet()) {
				p.destroy();
			}
		}
	}

	/** Stops the conversions of pages outside position +- limit (position is 0-based). */
	public void destroyOverRangedProcess(int position, int limit) {
		synchronized (mProcesses) {
			// Destroying inside the loop is fine: run removes its entry only under this same lock,
			// so the map cannot change during the loop.
			for (Map.Entry<Process, Integer> e : mProcesses.entrySet()) {
				// Pages are 1-based and positions 0-based. With position 2 and limit 2, page 5 is
				// index 4 and is kept; page 6 is index 5 and is destroyed.
				int index = e.getValue() - 1;
				if (index < position - limit || index > position + limit) {
					e.getKey().destroy();
				}
			}
		}
	}

	private String output(int page) {
		return generateCurrentPageOutput(String.valueOf(page));
	}

	private String htmlOutput(int page) {
		// pdftohtml -s names its single file after the output base plus "-html.html"
		return output(page) + "-html.html";
	}

	private List<String> command(String tool, String password, String... args) {
		List<String> cmd = new ArrayList<String>();
		cmd.add(mApt.getPDFUtilPath());
		cmd.add(tool);
		// -upw and the password go before the tool's other arguments. Without a password the flag
		// is left out entirely.
		if (password != null) {
			cmd.add("-upw");
			cmd.add(password);
		}
		cmd.addAll(Arrays.asList(args));
		return cmd;
	}

	/**
	 * Runs the tool and returns what it printed; "" when it could not be started. A page
	 * conversion (page > 0) can be stopped by the destroy calls while it runs.
	 */
	private String run(int page, List<String> cmd) {
		Process process;
		try {
			// Errors are merged into the output, so a single stream is read and the tool cannot
			// stall on an unread error pipe.
			process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		} catch (IOException e) {
			Utils.logging(this, "tool not available : " + cmd.get(0));
			if (mListener != null) {
				mListener.OnBinaryNotAvailableException();
			}
			// Only a failure to start calls the listener. Read errors and interrupts also return
			// "", but silently.
			return "";
		}
		if (page > 0) { // pdfinfo (page 0) is no page conversion, so the destroy calls leave it
			synchronized (mProcesses) {
				mProcesses.put(process, page);
			}
		}
		try (InputStream out = process.getInputStream()) {
			// The output is read in full before waitFor, because waiting first could stall a tool
			// whose output fills the pipe.
			String text = IOUtils.toString(out, StandardCharsets.UTF_8);
			process.waitFor();
			return text;
		} catch (IOException e) {
			return "";
		} catch (InterruptedException e) {
			// The interrupt flag is restored for the caller.
			Thread.currentThread().interrupt();
			return "";
		} finally {
			// The entry is removed on every outcome, so the map holds only conversions that are
			// still running.
			synchronized (mProcesses) {
				mProcesses.remove(process);
			}
		}
	}
}
