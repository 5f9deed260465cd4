package com.prisaRex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.io.FileUtils;

/**
 * Helpers shared by the screens: logging, storage paths, the app's data folder and file work.
 */
public class Utils {

	public static final String fileSeparator = File.separator;

	public static void logging(Object caller, String msg) {
		// Only debug builds log. The tag is the caller's simple class name, so caller must not be
		// null.
		if (BuildConfig.DEBUG) {
			Log.d(caller.getClass().getSimpleName(), msg);
		}
	}

	public static String getfileSeparator() {
		return fileSeparator;
	}

	/** Lower-case hex MD5 of the text, 32 characters long. */
	public static String MD5encode(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes(StandardCharsets.UTF_8));
			// Signum 1 keeps the number positive. %032x puts back the leading zeros BigInteger
			// drops, so a digest whose first byte is 0x0f still gives 32 characters.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected.
			throw new IllegalStateException(e);
		}
	}

	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * A second storage that is mounted beside the primary one (the secondary storage variable of
	 * the device), or null when there is none.
	 */
	public static String getMicroSDCardDirectory() {
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (secondary == null) {
			return null;
		}
		// The variable may list several folders joined by the path separator; the first readable
		// folder wins.
		for (String path : secondary.split(File.pathSeparator)) {
			File dir = new File(path);
			if (dir.isDirectory() && dir.canRead()) {
				return dir.getAbsolutePath();
			}
		}
		return null;
	}

	public static String getDataPath() {
		return getExternalStoragePath() + fileSeparator + AppProperties.APP_DATA_PATH;
	}

	public static String getMD5encodedPDFdataPath(String PDFFileName) {
		// The folder is named by the MD5 of the file name alone, not its path, so PDFs with the
		// same name share one folder.
		return getDataPath() + fileSeparator + MD5encode(PDFFileName);
	}

	public static void DeleteDir(String path) throws IOException {
		FileUtils.deleteDirectory(new File(path));
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the manager gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	public static int getNumOfCpus() {
		return Runtime.getRuntime().availableProcessors();
	}

	/** True when the folder was made, false when it was there already. */
	public static boolean makeDir(String path) throws IOException {
		File dir = new File(path);
		// A folder that already exists is not an error. A plain file at the path makes mkdirs
		// fail, which throws.
		if (dir.isDirectory()) {
			return false;
		}
		if (!dir.mkdirs()) {
			throw new IOException("Cannot make " + path);
		}
		return true;
	}

	public static String readFile(String path) throws IOException {
		return FileUtils.readFileToString(new File(path), StandardCharsets.UTF_8);
	}
}
