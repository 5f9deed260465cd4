/*
 * Runs the startup screen: it fades in an image, shows a loading dialog and starts a background
 * check on every onStart. The check confirms external storage is mounted, installs the bundled
 * executable from the assets into a private app directory and checks its CRC32, and tests free
 * external space. It also prepares the data directory and builds the intent for the next screen.
 * The worker thread ORs failure bits into one int and posts it to MyHandler on the main thread.
 * MyHandler then shows an error dialog with retry or exit, or opens the next screen after a short
 * delay.
 */
package com.prisaRex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.prisaRex.htmlViewer.HtmlViewerActivity;
import com.prisaRex.preference.CustomPreferenceManager;
import com.prisaRex.ui.tabview.CustomTabsActivity;
import com.prisaRex.util.MemoryStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;

public class mainActivity extends BaseActivity {

	/**
	 * Expected CRC32 of the installed binary, written as hex text; binaryCheck parses it in base
	 * 16 and compares it with the file's checksum.
	 */
	private final String pdfUtilsCRC32 = "9130F551";
	/**
	 * Each constant is a single bit (1, 2, 4, 8), so check() can OR several failures into one int;
	 * for example, a failed binary check plus low space gives 4 | 8 = 12.
	 */
	private static final int CheckUnAvailable = 1, ExternalStorageNotAvailable = 2, BinaryCheckFailed = 1 << 2, StorageNotEnoughSize = 1 << 3;
	private ImageView iv;
	private ProgressDialog mLoadingDialog;
	private Handler handler;
	/**
	 * Set by the check() worker thread before it posts its message, then read on the main thread
	 * by startActivityWithDelay.
	 */
	private Intent targetIntent;

	private String mFilePath;
	private String mFileName;
	/**
	 * When true, the file name and path taken from the launching intent are sent on to
	 * HtmlViewerActivity instead of the tab screen.
	 */
	private boolean LaunchingWithOther = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		LaunchingWithOther  = intent.getBooleanExtra("LaunchingWithOther",false);
		if(LaunchingWithOther){
			mFileName = intent.getStringExtra(AppProperties.PDF_FILE_NAME);
			mFilePath = intent.getStringExtra(AppProperties.PDF_FILE_PATH);
		}
		
		setContentView(R.layout.activity_main);
		iv = (ImageView) findViewById(R.id.mainImage);
		iv.setVisibility(View.INVISIBLE);
		Animation fadeInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.fade_in);
		iv.setAnimation(fadeInAnimation);
		iv.setVisibility(View.VISIBLE);

		// Created on the main thread, so messages sent from the check() thread are handled on the
		// UI thread.
		handler = new MyHandler(this);

		// This non-cancelable dialog stays up until startActivityWithDelay or showErrorDlg
		// dismisses it.
		mLoadingDialog = ProgressDialog.show(this, "", getResources()
				.getString(R.string.init), false);
	}

	/**
	 * Holds the activity only through a WeakReference, so a queued message does not keep a
	 * finished activity reachable.
	 */
	public static class MyHandler extends Handler {
		WeakReference<mainActivity> wrt;

		MyHandler(mainActivity activity) {
			wrt = new WeakReference<mainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			mainActivity activity = wrt.get();
			// msg.obj carries the autoboxed flag int built in check().
			int cmd = (Integer) msg.obj;
			String errorMsg = null;

			// Flags are tested in a fixed priority order and only the first match is shown. For
			// cmd 12 (BinaryCheckFailed | StorageNotEnoughSize) the user sees only the
			// binary-check message, and zero opens the next screen.
			if (isBitMasked(cmd, ExternalStorageNotAvailable)) {
				errorMsg = activity.getResources().getString(R.string.ExternalStorageNotAvailable);
			} else if (isBitMasked(cmd, CheckUnAvailable)) {
				errorMsg = activity.getResources().getString(R.string.CheckUnAvailable);
			} else if (isBitMasked(cmd, BinaryCheckFailed)) {
				errorMsg = activity.getResources().getString(R.string.BinaryCheckFailed);
			} else if (isBitMasked(cmd, StorageNotEnoughSize)) {
				errorMsg = activity.getResources().getString(R.string.StorageNotEnoughSize);
			}

			if (errorMsg != null)
				activity.showErrorDlg(errorMsg);
			else
				activity.startActivityWithDelay();
		}

		public boolean isBitMasked(int value, int masking) {
			return (value & masking) != 0;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every onStart, so returning to this activity repeats all checks.
		check();
	}

	// 앱 데이터 디렉터리에 바이너리 설치(if needed)
	final int binaryCheckFailed = 0, binaryAlreadyInstalled = 1, binaryCopied = 2;

	/**
	 * binaryCheck short-circuits the copy when the existing file already matches the checksum.
	 * Either a match or a successful copy yields binaryCopied and records the path in preferences.
	 * An IOException from binaryCheck is caught here and becomes binaryCheckFailed.
	 */
	private int checkArmExec() throws IOException {
		int ret = binaryCheckFailed;
		String myBinDir;
		File PrisaRexDir = getDir("PrisaRex", Context.MODE_PRIVATE);
		myBinDir = PrisaRexDir.getAbsolutePath();
		try {
			if (binaryCheck(myBinDir, AppProperties.PDF_UTILS)
					|| binaryCopy(myBinDir, AppProperties.PDF_UTILS)) {
				ret = binaryCopied;
			} else {
				ret = binaryCheckFailed;
			}
		} catch (IOException e) {
			ret = binaryCheckFailed;
			e.printStackTrace();
		}

		if (ret == binaryCopied) {
			afterBinaryCopied(myBinDir);
		}

		return ret;
	}

	private void afterBinaryCopied(String binDir) {
		CustomPreferenceManager cpm = new CustomPreferenceManager(this);
		// Stores the full executable path, directory plus separator plus name, in the app
		// preferences.
		cpm.setPrefBinaryPath(binDir + Utils.getfileSeparator() + AppProperties.PDF_UTILS);
	}

	/**
	 * Returns true only when a regular file exists and its CRC32 equals pdfUtilsCRC32; a missing
	 * or different file returns false, so the caller copies it.
	 */
	private boolean binaryCheck(String myDataDirPath, String binaryName)
			throws IOException {
		File binaryFile = new File(myDataDirPath + Utils.getfileSeparator()
				+ binaryName);

		Utils.logging(this, "binaryCheck : " + myDataDirPath
				+ Utils.getfileSeparator() + binaryName);
		if (binaryFile.isFile()) {

			long CRC32 = FileUtils.checksumCRC32(binaryFile);
			long originCRC32 = Long.parseLong(pdfUtilsCRC32, 16);

			if (CRC32 == originCRC32) {
				return true;
			} else
				return false;
		} else
			return false;
	}

	// assets에서 앱 데이터 디렉터리로 binary 복사
	@SuppressLint("DefaultLocale")
	private boolean binaryCopy(String myDataDirPath, String binaryName) {
		// The result stays true unless the stream copy or the chmod step throws.
		boolean isCompleteJob = true;

		File binaryFile = new File(myDataDirPath + Utils.fileSeparator
				+ binaryName);
		final AssetManager assets = getAssets();

		try {
			// FileOutputStream creates or truncates the file, so each copy starts from an empty
			// file.
			OutputStream outstream = new FileOutputStream(binaryFile);
			InputStream instream;
			binaryFile.createNewFile();
			byte[] buffer = new byte[1024];
			String[] assetfiles = assets.list("");
			// Sorting is required because Arrays.binarySearch is only defined on a sorted array.
			Arrays.sort(assetfiles);

			// Builds the binary by appending pdfutils_piece.1 through pdfutils_piece.5 in order,
			// stopping at the first missing piece. If only pieces 1 to 3 exist, the output is
			// those three joined together.
			for (int i = 1; i < 6; i++) {
				String partname = String.format("pdfutils_piece.%d", i);
				if (Arrays.binarySearch(assetfiles, partname) < 0)
					break;

				instream = assets.open(partname);

				int readcount;
				while ((readcount = instream.read(buffer)) != -1) {
					outstream.write(buffer, 0, readcount);

				}
				instream.close();
				instream = null;
			}

			outstream.close();
			outstream = null;

		} catch (IOException e) {

			e.printStackTrace();
			isCompleteJob = false;

			Utils.logging(this, "binaryCopy : " + binaryName);
		}

		// chmod 755 makes the file executable; it is attempted even when the copy above failed.
		StringBuilder commandBuffer = new StringBuilder();
		{
			commandBuffer.append("chmod 755 ");
			commandBuffer.append(myDataDirPath + Utils.getfileSeparator()
					+ binaryName);
		}

		Process process = null;
		try {
			// chmod 를 실행한다
			process = Runtime.getRuntime().exec(commandBuffer.toString());
			// Blocks the check thread until chmod exits; the exit code is not read, and only a
			// thrown exception marks failure.
			process.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
			if (process != null) {
				process.destroy();
				process = null;
			}

			isCompleteJob = false;
		} finally {
			if (process != null) {
				process.destroy();
			}
		}

		return isCompleteJob;
	}

	/**
	 * Called by MyHandler when no flag is set. After 1000 ms it dismisses the loading dialog,
	 * starts targetIntent and finishes, so this screen leaves the back stack.
	 */
	public void startActivityWithDelay() {

		// This local Handler hides the field; it is built on the main thread because handleMessage
		// calls this method.
		Handler handler = new Handler();

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
						mLoadingDialog.dismiss();
						mLoadingDialog = null;
					}
				} catch (Exception e) {
				}
				startActivity(targetIntent);
				finish();
			}
		}, 1000);

	}

	/**
	 * Does every startup check off the UI thread, and each path through run() sends one message to
	 * handler.
	 */
	private void check() {

		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();

				int toMsg = 0;
				String state = Environment.getExternalStorageState();
				// Without mounted external storage, nothing else is checked.
				if (!Environment.MEDIA_MOUNTED.equals(state)) {
					toMsg |= ExternalStorageNotAvailable;
					msg.obj = toMsg;
					handler.sendMessage(msg);
				} else {

					try {
						int binaryDeployStatus = checkArmExec();

						switch (binaryDeployStatus) {
						case binaryCopied:
							Utils.logging(this, " checkArm case 2 : binary Copied");
							break;

						case binaryAlreadyInstalled:
							Utils.logging(this, " checkArm case 1 : binary already installed");
							break;
						case binaryCheckFailed:
							Utils.logging(this, " checkArm case 0 : binary check failed");
							toMsg |= BinaryCheckFailed;
							break;
						}
					} catch (IOException e) {
						e.printStackTrace();
						toMsg |= CheckUnAvailable;
					}

					// TODO 최소한의 용량을 설정해야 함.
					long freeSize = MemoryStatus
							.getAvailableExternalMemorySize();
					// The threshold is 1024 * 1024 = 1,048,576 bytes. Low space only ORs in a flag
					// and does not stop the later steps.
					if (freeSize < (1024 * 1024))
						toMsg |= StorageNotEnoughSize;

					String externalDataPath = Utils.getDataPath();
					String nomedia = externalDataPath + Utils.fileSeparator
							+ ".nomedia";

					File externalDataPathFile = new File(externalDataPath);
					File nomediaFile = new File(nomedia);

					// Chooses the first tab: a non-empty data directory gives showBookcase, an
					// empty one gives showSearch, and a missing one is created and gives
					// showExternal.
					if (externalDataPathFile.isDirectory()) {
						File[] fileList = externalDataPathFile.listFiles();
						if (fileList.length > 0) {
							targetIntent = new Intent(mainActivity.this,
									CustomTabsActivity.class);
							targetIntent.putExtra("type", "showBookcase");
						} else {
							targetIntent = new Intent(mainActivity.this,
									CustomTabsActivity.class);
							targetIntent.putExtra("type", "showSearch");
						}
					} else {
						boolean isMakeDirectory = externalDataPathFile.mkdir();
						if (!isMakeDirectory) {
							// If the data directory cannot be created, the flags so far plus
							// ExternalStorageNotAvailable are sent. The thread then returns before
							// .nomedia or the external-launch intent are handled.
							msg.obj = toMsg | ExternalStorageNotAvailable;
							handler.sendMessage(msg);
							return;
						}
						targetIntent = new Intent(mainActivity.this,
								CustomTabsActivity.class);
						targetIntent.putExtra("type", "showExternal");

					}
					// .nomedia is created as a directory, with mkdirs, whenever no directory by
					// that name exists.
					if (!(nomediaFile.isDirectory())) {
						new File(nomedia).mkdirs();
					}

					// An external launch replaces whatever tab intent was chosen above.
					if (LaunchingWithOther) {
						targetIntent = new Intent(mainActivity.this,
								HtmlViewerActivity.class);
						targetIntent.putExtra(AppProperties.PDF_FILE_NAME, mFileName);
						targetIntent.putExtra(AppProperties.PDF_FILE_PATH, mFilePath);
					}

					msg.obj = toMsg;
					handler.sendMessage(msg);
				}
			}
		});
		th.start();
	}

	/**
	 * Replaces the loading dialog with a non-cancelable alert. Retry runs check() again from the
	 * start, and Exit finishes the activity.
	 */
	public void showErrorDlg(String errorMsg) {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity.this);
		builder.setMessage(errorMsg)
				.setIcon(android.R.drawable.ic_menu_info_details)
				.setTitle(getResources().getString(R.string.init))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.retry),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								check();
							}
						})
				.setNegativeButton(getResources().getString(R.string.exit),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								finish();
							}
						});
		AlertDialog alert = builder.create();

		alert.show();
	}

}
