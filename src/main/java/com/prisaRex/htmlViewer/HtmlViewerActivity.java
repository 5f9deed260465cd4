/*
 * Shows a PDF as a pager of HTML pages that a converter produces on demand, one fragment per page.
 * onCreate works out which file to open and checks that external storage is mounted with at least
 * 1 MiB free. The file comes from a view intent (a content attachment copied into the data folder,
 * a media entry, or a plain path), from launch extras, or from saved state. Each onResume rebuilds
 * the converter and adapter, applies preferences and reads the document info before attaching the
 * adapter, asking for a password first if the info text reports one. onPause stops conversion,
 * saves a thumbnail of the current page and records the page read, while the general and editor
 * menus take turns in one container.
 */
package com.prisaRex.htmlViewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;

import com.prisaRex.AppProperties;
import com.prisaRex.DB.DatabaseOpenHelper;
import com.prisaRex.R;
import com.prisaRex.ReadInfo;
import com.prisaRex.Utils;
import com.prisaRex.htmlViewer.editor.ViewerEditorUIFragment;
import com.prisaRex.mainActivity;
import com.prisaRex.pdfEngine.PDFconverter;
import com.prisaRex.preference.CustomPreferenceManager;
import com.prisaRex.util.MemoryStatus;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Scanner;

import org.apache.commons.io.IOUtils;

/**
 * Serves as the callback target for the pager, for each page fragment through
 * OnViewRequestListener, for both menu fragments and for converter errors, so most public methods
 * here are driven from those objects rather than called locally.
 */
public class HtmlViewerActivity extends FragmentActivity implements
		OnViewRequestListener, ViewPager.OnPageChangeListener,
		GeneralUIFragment.IGeneralMenuEventListener,
		PDFconverter.OnPDFConverterErrorListener,
		ViewerEditorUIFragment.IEditorUIEventListener {

	private FragmentAdapter mFragmentAdapter;
	private HtmlViewer mHtmlPager;
	private PDFconverter mPDFconv;
	/**
	 * Bundle keys for the file name and path; onCreate restores them only when both are present,
	 * and a view intent or launch extras can still overwrite them afterwards.
	 */
	private final String KEY_PDFFILENAME = "HtmlViewerActivity:PDFFILENAME";
	private final String KEY_PDFFILEPATH = "HtmlViewerActivity:PDFFILEPATH";
	/**
	 * Rebuilt on every getPDFInfo call with the keys Pages, Title, Subject, Author and Pagesize;
	 * addGeneralUI parses "Pages" as an int and shareSelectedHTML reads the text keys.
	 */
	private HashMap<String, String> PDFInfo;
	private CustomPreferenceManager CPM;
	private boolean isAsyncDownloading = false;
	private AppProperties apt;
	private ProgressDialog mProgressDialog;
	private String mFileName;
	private String mFilePath;
	/**
	 * Zero-based pager index: a launch extra of page 5 becomes item 4, onPause overwrites it with
	 * the current item, and initAdapter moves the pager to it.
	 */
	private int mSavedPage;
	private final int GENERAL_MENU = 1;
	private final int EDITOR_MENU = 2;
	/**
	 * Selects which menu fragment onShowMenu toggles and whether a newly selected page turns
	 * editor mode on or off.
	 */
	private int mCurrentMenu = GENERAL_MENU;
	/**
	 * Used both as the pager's offscreen limit and as the range passed to
	 * destroyOverRangedProcess, so the two stay in step.
	 */
	private int mPageLimit = 1;
	private GeneralUIFragment mGeneralUI;
	private ViewerEditorUIFragment mEditorUI;
	/**
	 * Lazily filled caches; once set, each getter returns the stored value without recomputing it.
	 */
	private DisplayMetrics mMetrics = null;
	private String mLoading = null;
	private String mError = null;
	/**
	 * Null means the document is opened without a password; once the dialog sets it, later resumes
	 * reuse it.
	 */
	private String mPassword = null;
	private boolean useEditor = false;
	private boolean useAlohaEditor = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.htmlviewer_layout);

		Intent intent = getIntent();
		// Restoring from the bundle first lets a recreated activity keep its file when the intent
		// carries none of its own.
		if (savedInstanceState != null) {
			if (savedInstanceState.getString(KEY_PDFFILENAME) != null
					&& savedInstanceState.getString(KEY_PDFFILEPATH) != null) {
				mFileName = savedInstanceState.getString(KEY_PDFFILENAME);
				mFilePath = savedInstanceState.getString(KEY_PDFFILEPATH);
			}
		}

		// The check shows its own exit dialog on failure; mHtmlPager then stays null, which makes
		// onResume skip all setup.
		if (!isEnviromentAvailable()) {
			Utils.logging(this, "[Enviroment Check Fail]");
		} else {
			// Get intent file path or failed recent file path.
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				Uri uri = intent.getData();
				String scheme = uri.getScheme();
				String host = uri.getHost();

				if (scheme.equals("content")) {
					// The attachment is copied into the app data folder under its display name,
					// because the converter is given a file path rather than a stream.
					if (host.startsWith("gmail")) {
						try {
							InputStream attachment = getContentResolver()
									.openInputStream(uri);
							if (attachment != null) {
								Cursor c = getContentResolver().query(uri,
										null, null, null, null);
								c.moveToFirst();
								int fileNameColumnId = c
										.getColumnIndex("_display_name");
								// If the provider has no display-name column, mFileName keeps
								// whatever value it had before this branch.
								if (fileNameColumnId >= 0) {
									String displayName = c.getString(fileNameColumnId);
									mFileName = displayName == null ? null
											: new File(displayName).getName();
								}
								c.close();
								mFilePath = Utils.getDataPath() + Utils.getfileSeparator() + mFileName;
								FileOutputStream tmp = new FileOutputStream(
										mFilePath);
								byte[] buffer = new byte[1024];
								int length;
								// Copies in 1 KB chunks; the loop ends when read returns -1 at end
								// of stream (or 0).
								while ((length = attachment.read(buffer)) > 0) {
									tmp.write(buffer, 0, length);
								}
								tmp.close();
								attachment.close();
								Toast.makeText(
										this,
										getResources().getString(
												R.string.attachment_copied)
												+ mFilePath, Toast.LENGTH_LONG)
										.show();
							} else {
								Utils.logging(this,
										"cannot access attached file");
							}
						} catch (FileNotFoundException e) {
							showErrorDialog("Cannot access attachment file");
						} catch (IOException e) {
							showErrorDialog("Occur Error while copying file");
						}
					} else if (host.equals("media")) {
						// Looks up the DATA column to turn a media content URI into a file path;
						// with no matching row the original URI's path is used instead.
						Cursor cursor = getContentResolver().query(uri,
								new String[] { android.provider.MediaStore.Images.ImageColumns.DATA },
								null, null, null);
						if (cursor.moveToFirst()) {
							uri = Uri.parse(cursor.getString(0));
						}
						cursor.close();
						// Percent escapes are decoded and the name is the text after the last
						// slash, e.g. "/sdcard/My%20Book.pdf" gives path "/sdcard/My Book.pdf" and
						// name "My Book.pdf"; a path without a slash is its own name.
						mFilePath = Uri.decode(uri.getEncodedPath());
						int lastSlashPos = mFilePath.lastIndexOf('/');
						mFileName = lastSlashPos == -1 ? mFilePath : mFilePath
										.substring(lastSlashPos + 1);
					}
				} else {
					mFilePath = Uri.decode(uri.getEncodedPath());
					int lastSlashPos = mFilePath.lastIndexOf('/');
					mFileName = lastSlashPos == -1 ? mFilePath : mFilePath
									.substring(lastSlashPos + 1);
					Utils.logging(this, "path : " + mFilePath);
				}
				// Only acts when the binary path preference equals "0"; it then forwards the file
				// to the main activity and finishes this one.
				returnToMainForEnviroment();
			} else if (intent.getExtras() != null) {
				// The extra is one-based and defaults to 1, which maps to pager item 0.
				mSavedPage = intent.getIntExtra("page", 1) - 1;
				mFileName = intent.getStringExtra(AppProperties.PDF_FILE_NAME);
				mFilePath = intent.getStringExtra(AppProperties.PDF_FILE_PATH);
				Utils.logging(this, "getintent from bookcasepdf  " + mSavedPage);
				Utils.logging(this, "getintent from bookcasepdf  " + mFileName);
				Utils.logging(this, "getintent from bookcasepdf  " + mFilePath);
			}

			// set view pager and connect listener.
			mHtmlPager = (HtmlViewer) findViewById(R.id.HtmlViewer);
			mHtmlPager.setOnPageChangeListener(this);
			mHtmlPager.setOnViewRequestListener(this);
			mHtmlPager.setOffscreenPageLimit(mPageLimit);

			// A missing name or file only shows the exit-only error dialog; the activity stays
			// open behind it until the user leaves.
			if (mFileName == null || !new File(mFilePath).exists()) {
				Utils.logging(this, "[File Name or Path Check Fail]");
				fileNotAvailable();
			}
		}
	}

	private boolean isEnviromentAvailable() {
		boolean result = false;
		if (!MemoryStatus.externalMemoryAvailable()) {
			externalStorageNotAvailable();
		} else if (MemoryStatus.getAvailableExternalMemorySize() < (1024 * 1024)) {
			externalStorageFreeSizeNotAvailable();
		} else {
			result = true;
		}
		return result;
	}

	private void externalStorageNotAvailable() {
		showErrorDialog(getResources().getString(
				R.string.ExternalStorageNotAvailable));
	}

	private void externalStorageFreeSizeNotAvailable() {
		showErrorDialog(getResources().getString(R.string.StorageNotEnoughSize));
	}

	private void fileNotAvailable() {
		showErrorDialog(getResources().getString(R.string.FileNotAvailable));
	}

	private void showErrorDialog(String msg) {
		showErrorDialog(msg, false);
	}

	/**
	 * Builds a non-cancelable dialog whose only way out is Exit, which finishes the activity; with
	 * report set, a neutral button also mails the message through Report.
	 */
	private void showErrorDialog(String msg, boolean report) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
				.setIcon(android.R.drawable.ic_menu_info_details)
				.setTitle(getResources().getString(R.string.error))
				.setCancelable(false)
				.setNegativeButton(R.string.exit,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								HtmlViewerActivity.this.finish();
							}
						});
		if (report) {
			builder.setNeutralButton("Report", new Report(msg, this));
		}
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * While a download is running, only the progress dialog hidden in onStop is shown again.
	 * Otherwise the converter and adapter are rebuilt on every resume, as long as onCreate set up
	 * the pager and the storage is still there.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (isAsyncDownloading) {
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
		} else if (mHtmlPager != null && isEnviromentAvailable()) {
			if (mFileName == null || mFilePath == null) {
				getRecentlyReadInfo();
			}
			initialize();
			setupPreference();
			initPDFInfo();
		}
	}

	/**
	 * Password entry dialog; confirming stores the text in mPassword and retries the info read
	 * through initPassword.
	 */
	private void showPasswordInputDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Title");
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		alert.setView(input);

		alert.setTitle(getString(R.string.input_password));
		alert.setPositiveButton(getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mPassword = input.getText().toString();
						initPassword();
					}
				});

		alert.show();
	}

	/**
	 * A second wrong password ends in the exit dialog rather than a new prompt; any other result
	 * goes through the normal error handling.
	 */
	protected void initPassword() {
		String errorMsg = getPDFInfo();
		if (errorMsg.contains("Incorrect") && errorMsg.contains("password")) {
			showErrorDialog(getString(R.string.Not_Correctly_Password_Error_MSG));
		} else {
			handlePDFInfoErrorMsg(errorMsg);
		}
	}

	private void initPDFInfo() {
		String errorMsg = getPDFInfo();
		handlePDFInfoErrorMsg(errorMsg);
	}

	/**
	 * Classifies the converter's info text by substring, checking for a password error first;
	 * empty text counts as a syntax error, and only text matching none of the checks attaches the
	 * adapter.
	 */
	private void handlePDFInfoErrorMsg(String errorMsg) {
		if (errorMsg.contains("Incorrect") && errorMsg.contains("password")) {
			showPasswordInputDialog();
		} else if (errorMsg.contains("May not be a PDF file")) {
			showErrorDialog(getString(R.string.Not_Correctly_PDF_File_Error_MSG));
		} else if (errorMsg.contains("No such file or directory")) {
			showErrorDialog(getString(R.string.Not_Correctly_Path_Error_MSG));
		} else if (errorMsg.contains("Couldn't find trailer dictionary")) {
			showErrorDialog(getString(R.string.Not_Correctly_Syntax_Error_MSG));
		} else if (errorMsg != null && errorMsg.length() == 0) {
			showErrorDialog(getString(R.string.Not_Correctly_Syntax_Error_MSG));
		} else {
			initAdapter();
		}
	}

	/**
	 * The password and parsed info are handed to the adapter before setAdapter, so pages it
	 * supplies can use them; the saved page is applied afterwards.
	 */
	private void initAdapter() {
		mFragmentAdapter.setPassword(mPassword);
		mFragmentAdapter.setPDFInfo(PDFInfo);
		mHtmlPager.setAdapter(mFragmentAdapter);
		mHtmlPager.setCurrentItem(mSavedPage);
	}

	/**
	 * Opens the shared database helper, takes the most recently read entry as the file to show and
	 * closes the helper again.
	 */
	private void getRecentlyReadInfo() {
		DatabaseOpenHelper.getInstance().open(this);
		ReadInfo Result = DatabaseOpenHelper.getInstance()
				.getRecentlyReadInfo();
		mFileName = Result.getPdfName();
		mFilePath = Result.getPdfPath();
		DatabaseOpenHelper.getInstance().close();
	}

	/**
	 * Depends on initialize having created CPM and a new adapter, which is why onResume calls it
	 * second; the two editor flags are re-read on every resume.
	 */
	private void setupPreference() {
		mFragmentAdapter.setViewMode(CPM.getPrefDefaultViewMode());
		mFragmentAdapter.setBackgroundColor(CPM.getPrefBackgroundColor());
		mFragmentAdapter.setFontSize(CPM.getPrefFontSize());
		useEditor = CPM.getPrefuseEditor();
		useAlohaEditor = CPM.getPrefuseAlohaEditor();
	}

	/**
	 * Builds a fresh converter and adapter on each call from the current file and the stored
	 * binary path, then makes the per-file data folder; a failure there shows the file error
	 * dialog.
	 */
	private void initialize() {
		// create instance.
		if (CPM == null) {
			CPM = new CustomPreferenceManager(this);
		}
		String binPath = CPM.getPrefBinaryPath();
		apt = new AppProperties(mFileName, mFilePath, binPath);
		mPDFconv = new PDFconverter(apt);
		mPDFconv.setOnPDFConverterErrorListener(this);
		mFragmentAdapter = new FragmentAdapter(this, mPDFconv,
				Utils.getNumOfCpus());
		try {
			boolean mkdirResult = Utils.makeDir(apt
					.getMD5encodedCurrentPDFdataPath());
			Utils.logging(this, "[MAKE DIRECTORY RESULT] : " + mkdirResult);
		} catch (Exception e) {
			fileNotAvailable();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			// Hidden rather than dismissed, so onResume can show the same dialog again.
			mProgressDialog.hide();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Conversion is stopped before the screenshot is taken, and the current item is kept so
		// the next resume returns to the same page.
		if (mFragmentAdapter != null) {
			mFragmentAdapter.shutdownService();
			WebviewFragment frag = mFragmentAdapter.getFragment(mHtmlPager,
					mHtmlPager.getCurrentItem());
			Picture screenCapture = frag.getScreenshot();
			if (screenCapture != null) {
				saveScreenshot(screenCapture);
			}
			mSavedPage = mHtmlPager.getCurrentItem();
		}
		if (mPDFconv != null) {
			mPDFconv.destroyAllProcess();
		}
		// The editor menu is swapped back now, so a resumed activity always starts in the general
		// menu.
		if (mCurrentMenu == EDITOR_MENU) {
			mCurrentMenu = GENERAL_MENU;
			changeUI(mEditorUI, mGeneralUI);
		}
		saveReadInfo();
		Utils.logging(this, "HTMLVIEWER onPause is finished ");
	}

	/**
	 * Renames any existing thumbnail to ".bak" before writing; if writing fails with anything
	 * other than FileNotFoundException, the backup is renamed back. After a successful write the
	 * backup stays on disk.
	 */
	private void saveScreenshot(Picture screenCapture) {
		String thumbnail = apt.getMD5encodedCurrentPDFdataPath()
				+ Utils.fileSeparator + AppProperties.THUMBNAIL;
		String thumbnailBackup = apt.getMD5encodedCurrentPDFdataPath()
				+ Utils.fileSeparator + AppProperties.THUMBNAIL + ".bak";

		File backup = new File(thumbnailBackup);
		File newThumbnail = new File(thumbnail);

		if (newThumbnail.exists()) {
			newThumbnail.renameTo(backup);
		}

		try {
			FileOutputStream fos = new FileOutputStream(newThumbnail);
			Bitmap screenshot = pictureDrawable2Bitmap(screenCapture);
			screenshot.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			if (backup.isFile()) {
				backup.renameTo(newThumbnail);
			}
		}
	}

	/**
	 * Clamps the picture to the pager size and draws it from the origin, e.g. a 1080x5000 page
	 * picture on a 1080x1700 pager becomes a 1080x1700 bitmap of the top of the page.
	 */
	private Bitmap pictureDrawable2Bitmap(Picture screenCapture) {
		int width = 0;
		if (screenCapture.getWidth() > mHtmlPager.getWidth()) {
			width = mHtmlPager.getWidth();
		} else {
			width = screenCapture.getWidth();
		}
		int height = 0;
		if (screenCapture.getHeight() > mHtmlPager.getHeight()) {
			height = mHtmlPager.getHeight();
		} else {
			height = screenCapture.getHeight();
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawPicture(screenCapture);
		return bitmap;
	}

	/**
	 * Stores file name, path, a minute-precision timestamp and the one-based page; apt is null
	 * only when initialize never ran, and then nothing is saved.
	 */
	public void saveReadInfo() {
		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date nowDate = new Date();
		String today = sdFormat.format(nowDate);

		if (apt != null) {
			ReadInfo saveReadInfo = new ReadInfo(apt.getPDFFileName(),
					apt.getPDFFilePath(), today,
					mHtmlPager.getCurrentItem() + 1);
			DatabaseOpenHelper.getInstance().open(this);
			long resultRowId = DatabaseOpenHelper.getInstance().saveReadInfo(
					saveReadInfo);
			DatabaseOpenHelper.getInstance().close();
			Utils.logging(this, "[DBQuery Result RowID] : " + resultRowId);
		}
	}

	/**
	 * Parses the converter's "Key: value" lines into PDFInfo, e.g. "Page size:  612 x 792 pts"
	 * gives Pagesize "612 x 792", and returns the raw text so callers can scan it for errors.
	 */
	private String getPDFInfo() {
		PDFInfo = new HashMap<String, String>();
		String info;
		if (mPassword == null) {
			info = mPDFconv.getPDFinfo();
		} else {
			info = mPDFconv.getPDFinfo(mPassword);
		}
		Scanner scanner = new Scanner(info);
		while (scanner.hasNextLine()) {
			String line = scanner.nextLine();
			if (line.startsWith("Pages")) {
				PDFInfo.put("Pages", clearString(line, "Pages:"));
			} else if (line.startsWith("Title")) {
				PDFInfo.put("Title", clearString(line, "Title:"));
			} else if (line.startsWith("Subject")) {
				PDFInfo.put("Subject", clearString(line, "Subject:"));
			} else if (line.startsWith("Author")) {
				PDFInfo.put("Author", clearString(line, "Author:"));
			} else if (line.startsWith("Page size")) {
				PDFInfo.put("Pagesize",
						clearString(clearString(line, "Page size:"), "pts"));
			}
		}
		return info;
	}

	/**
	 * replaceFirst reads its first argument as a regular expression; the prefixes passed in here
	 * contain no special characters, so they match literally.
	 */
	private String clearString(String arg, String clearString) {
		return arg.replaceFirst(clearString, "").trim();
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString(KEY_PDFFILENAME, mFileName);
		savedInstanceState.putString(KEY_PDFFILEPATH, mFilePath);
		Utils.logging(this, "onSaveInstanceState");
	}

	@Override
	public void onSaveCurrentPage(String html) {
		PrintWriter pw = null;
		try {
			String savedFullPath = mPDFconv
					.generateCurrentPageOutput(String.valueOf(getCurrentPage() + 1));
			File savedFile = new File(savedFullPath + ".atv");
			savedFile.createNewFile();
			pw = new PrintWriter(savedFile);
			pw.println(html);
			pw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}

	@Override
	public void shareSelectedHTML(String html) {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		sharingIntent.setType("image/*");
		ImgGetter imgGet = new ImgGetter();
		StringBuilder builder = new StringBuilder();

		builder.append("Subject : [").append(PDFInfo.get("Subject"))
				.append("]\t").append("Title : [")
				.append(PDFInfo.get("Title")).append("]\t")
				.append("Author : [").append(PDFInfo.get("Author"))
				.append("]\t");

		sharingIntent.putExtra(Intent.EXTRA_TITLE, builder.toString());

		sharingIntent.putExtra(Intent.EXTRA_TEXT,
				Html.fromHtml(html, imgGet, null).toString());
		ArrayList<Uri> srcs = imgGet.getImgSrc();
		sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, srcs);
		startActivity(Intent.createChooser(sharingIntent, "Share Contents"));
	}

	@Override
	public void onConvertFailed(int position) {
		mFragmentAdapter.forcedConvertPage(mHtmlPager, position);
	}

	@Override
	public void onPageReload(int position) {
		mFragmentAdapter.forcedConvertPage(mHtmlPager, position);
	}

	@Override
	public void onPageLink(String pageNum) {
		// The link names the 1-based page number, as pdftohtml writes it; the pager is 0-based.
		mHtmlPager.setCurrentItem(Integer.valueOf(pageNum) - 1);
	}

	public class ImgGetter implements Html.ImageGetter {
		private ArrayList<Uri> imgSrc = new ArrayList<Uri>();

		/**
		 * Drops the first eight characters of the source and uses the rest as a file path; the URI
		 * is recorded even when the picture cannot be loaded.
		 */
		public Drawable getDrawable(String source) {
			String s = source.substring(8);
			imgSrc.add(Uri.fromFile(new File(s)));
			Drawable drawFromPath = Drawable.createFromPath(s);
			// A picture that cannot be read gives null, which Html.fromHtml shows as a placeholder.
			if (drawFromPath != null) {
				drawFromPath.setBounds(0, 0,
						drawFromPath.getIntrinsicWidth(),
						drawFromPath.getIntrinsicHeight());
			}
			return drawFromPath;
		}

		public ArrayList<Uri> getImgSrc() {
			return imgSrc;
		}
	}

	public void reloadHtmlViewer() {
		mFragmentAdapter.forcedConvertPage(mHtmlPager,
				mHtmlPager.getCurrentItem());
	}

	@Override
	public void onViewModeChange() {
		mFragmentAdapter.ViewModeChange();
		mFragmentAdapter.notifyDataSetChanged();
		int pageNum = mHtmlPager.getCurrentItem();
		mHtmlPager.setAdapter(mFragmentAdapter);
		mHtmlPager.setCurrentItem(pageNum);
		mHtmlPager.invalidate();
	}

	@Override
	public DisplayMetrics getDeviceMetrics() {
		// The lock makes the first calls fill the cache once; later calls return the same
		// DisplayMetrics object.
		synchronized (this) {
			if (mMetrics == null) {
				Display display = getWindowManager().getDefaultDisplay();
				mMetrics = new DisplayMetrics();
				display.getMetrics(mMetrics);
				return mMetrics;
			} else {
				return mMetrics;
			}
		}
	}

	@Override
	public String getLoadingScreen() {
		if (mLoading != null) {
			return mLoading;
		} else {
			synchronized (this) {
				AssetManager mgr = getAssets();
				InputStream asset = null;
				try {
					asset = mgr.open("loading.html");
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					mLoading = IOUtils.toString(asset);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					IOUtils.closeQuietly(asset);
				}
			}
			return mLoading;
		}
	}

	@Override
	public String getErrorScreen() {
		if (mError != null) {
			return mError;
		} else {
			synchronized (this) {
				AssetManager mgr = getAssets();
				InputStream asset = null;
				try {
					asset = mgr.open("error.html");
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					String errorPage = IOUtils.toString(asset);
					// The asset holds the placeholders MSG#1 and MSG#2, replaced here with
					// localized text before the result is cached.
					errorPage = errorPage.replace("MSG#1",
							getResources().getString(R.string.Load_Error_MSG1));
					mError = errorPage.replace("MSG#2",
							getResources().getString(R.string.Load_Error_MSG2));
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					IOUtils.closeQuietly(asset);
				}
			}
			return mError;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		Utils.logging(this, "Page Scroll State Changed : " + state);
		// Starting a drag in editor mode clears the editor menu's state, so the next page does not
		// inherit it.
		if (state == ViewPager.SCROLL_STATE_DRAGGING
				&& mCurrentMenu == EDITOR_MENU && mEditorUI != null) {
			mEditorUI.clearState();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		Utils.logging(this, "onPageScrolled : " + position + " : "
				+ positionOffset + " : " + positionOffsetPixels);
	}

	// Stop conversion processes for pages outside the offscreen page limit.
	@Override
	public void onPageSelected(int position) {
		Utils.logging(this, "Page Selected : " + position);
		mPDFconv.destroyOverRangedProcess(position, mPageLimit);

		// The newly selected fragment gets the editor mode that matches the current menu, since
		// each page fragment holds its own state.
		if (mCurrentMenu == EDITOR_MENU) {
			getCurrentFragment().turnOnEditorMode();
		} else {
			getCurrentFragment().turnOffEditorMode();
		}

		// isAdded is checked because changeUI can have removed the general menu while the editor
		// menu is shown.
		if (mGeneralUI != null && mGeneralUI.isAdded()) {
			mGeneralUI.setCurrentPage(position);
		}
	}

	// event from each Webview Fragment
	@Override
	public void onShowMenu() {
		Utils.logging(this, "onShowMenu");
		// The general menu is created lazily on the first request; each call then toggles the
		// current menu's visibility.
		if (mCurrentMenu == GENERAL_MENU) {
			if (mGeneralUI == null) {
				addGeneralUI();
			}
			changeUIstate(mGeneralUI);
		} else if (mCurrentMenu == EDITOR_MENU) {
			changeUIstate(mEditorUI);
		}
	}

	/**
	 * Returns null when the menu for the current mode has not been created yet.
	 */
	private Fragment getCurrentUI() {
		Fragment result = null;
		if (mCurrentMenu == GENERAL_MENU) {
			if (mGeneralUI != null) {
				result = mGeneralUI;
			}
		} else if (mCurrentMenu == EDITOR_MENU) {
			if (mEditorUI != null) {
				result = mEditorUI;
			}
		}
		return result;
	}

	private void changeUIstate(Fragment UI) {
		if (UI.isVisible()) {
			getSupportFragmentManager().beginTransaction().hide(UI).commit();
		} else {
			getSupportFragmentManager().beginTransaction().show(UI).commit();
		}
	}

	private void addGeneralUI() {
		// Needs PDFInfo to hold a numeric "Pages" entry; the menu starts at the pager's current
		// item.
		mGeneralUI = GeneralUIFragment.newInstance(Integer.parseInt(PDFInfo
				.get("Pages")), mHtmlPager.getCurrentItem());
		getSupportFragmentManager().beginTransaction()
				.add(R.id.viewer_container, mGeneralUI).commit();
	}

	@Override
	public void IGeneralMenuOnButton1Clicked(View v) {
		onViewModeChange();
	}

	@Override
	public void IGeneralMenuOnButton2Clicked(View v) {
	}

	@Override
	public void IGeneralMenuOnButton3Clicked(View v) {
		// Editing requires both the preference and text reflow mode; the order is create the
		// editor menu, swap menus, set the flag, then enable editing on the current page.
		if (!useEditor) {
			Toast.makeText(this,
					getResources().getString(R.string.checkUseEditor),
					Toast.LENGTH_SHORT).show();
		} else if (mFragmentAdapter.getViewMode() == WebviewFragment.TEXT_REFLOW_MODE) {
			genEditorUI();
			changeUI(mGeneralUI, mEditorUI);
			mCurrentMenu = EDITOR_MENU;
			turnOnEditorMode();
		} else {
			Toast.makeText(
					this,
					getResources().getString(R.string.useinReflow),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void turnOnEditorMode() {
		getCurrentFragment().turnOnEditorMode();
	}

	/**
	 * Removes the current menu if attached, adds the target if absent, then toggles the target's
	 * visibility through changeUIstate.
	 */
	private void changeUI(Fragment currentUI, Fragment targetUI) {
		if (currentUI.isAdded()) {
			getSupportFragmentManager().beginTransaction().remove(currentUI)
					.commit();
		}
		if (!targetUI.isAdded()) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.viewer_container, targetUI).commit();
		}
		changeUIstate(targetUI);
	}

	private void genEditorUI() {
		Utils.logging(this, "showEditorUI");
		if (mEditorUI == null) {
			mEditorUI = new ViewerEditorUIFragment();
		}
	}

	@Override
	public void IGeneralMenuOnButton4Clicked(View v) {
	}

	@Override
	public void IGeneralMenuOnButton5Clicked(View v) {
	}

	@Override
	public void IGeneralMenuOnButton6Clicked(View v) {
		changeUIstate(mGeneralUI);
	}

	@Override
	public void OnNextClicked(View v) {
		mHtmlPager.setNextItem();
	}

	@Override
	public void OnPrevClicked(View v) {
		mHtmlPager.setPrevItem();
	}

	@Override
	public void OnSeekBarEvent(SeekBar seekbar, int progress, boolean user) {
		// The task returns the progress unchanged so that onPostExecute sets the page on the main
		// thread; progress is used directly as the zero-based item.
		new ProgressToPage().execute(progress);
	}

	private class ProgressToPage extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected void onPostExecute(Integer progress) {
			mHtmlPager.setCurrentItem(progress);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			return params[0];
		}
	}

	@Override
	public void OnBinaryNotAvailableException() {
		returnToMainForEnviroment();
	}

	public void returnToMainForEnviroment() {
		// Replaces CPM with a new manager; when the binary path preference equals "0" the file
		// name and path go to the main activity with LaunchingWithOther set, otherwise nothing
		// happens.
		CPM = new CustomPreferenceManager(this);
		if (CPM.getPrefBinaryPath().equals("0")) {
			Intent targetIntent = new Intent(this, mainActivity.class);
			targetIntent.putExtra("LaunchingWithOther", true);
			targetIntent.putExtra(AppProperties.PDF_FILE_NAME, mFileName);
			targetIntent.putExtra(AppProperties.PDF_FILE_PATH, mFilePath);
			startActivity(targetIntent);
			finish();
		}
	}

	@Override
	public String getDataFullPath() {
		// Concatenates the data path and the file name with no separator added between them.
		return apt.getDataPath() + apt.getPDFFileName();
	}

	// Editor Mode
	public WebviewFragment getCurrentFragment() {
		return mFragmentAdapter.getFragment(mHtmlPager,
				mHtmlPager.getCurrentItem());
	}

	/**
	 * Dialog button that offers the error message as an email through a chooser; a failure to
	 * start it shows a toast, and in either case the dialog closes and the activity finishes.
	 */
	private class Report implements DialogInterface.OnClickListener {

		private String msg;
		private Activity act;

		public Report(String msg, Activity con) {
			this.msg = msg;
			act = con;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("message/rfc822");
				i.putExtra(
						android.content.Intent.EXTRA_EMAIL,
						new String[] { "report@viewer.example" });
				i.putExtra(Intent.EXTRA_SUBJECT, "Error Report");
				i.putExtra(Intent.EXTRA_TEXT, msg);
				act.startActivity(Intent.createChooser(i, "Send Email"));
			} catch (Exception e) {
				Toast.makeText(act, "No activity was found to handle this action",
						Toast.LENGTH_SHORT).show();
			}
			dialog.dismiss();
			act.finish();
		}

	}

	@Override
	public void IEditorUIOnButton1Clicked() {
		Toast.makeText(this, "Save", Toast.LENGTH_SHORT).show();
		getCurrentFragment().saveCurrentPage();
	}

	@Override
	public void IEditorUIOnButton2Clicked() {
		Toast.makeText(this, "Enable Drag & Drop", Toast.LENGTH_SHORT).show();
		getCurrentFragment().enableDragNDropAll();
	}

	@Override
	public void IEditorUIOnButton3Clicked() {
		Toast.makeText(this, "Enable Create New Paragraph", Toast.LENGTH_SHORT).show();
		getCurrentFragment().enableCreateNewDiv();
	}

	@Override
	public void IEditorUIOnButton4Clicked() {
		Toast.makeText(this, "Enable Selection", Toast.LENGTH_SHORT).show();
		getCurrentFragment().enableSelect();
	}

	@Override
	public void IEditorUIOnButton5Clicked() {
		Toast.makeText(this, "Enable Sortable", Toast.LENGTH_SHORT).show();
		getCurrentFragment().enableSortable();
	}

	@Override
	public void IEditorUIOnButton6Clicked() {
		getCurrentFragment().getSelectedHTML();
	}

	@Override
	public void IEditorUIOnButton7Clicked() {
		// Returns to the general menu and turns editing off on the current page, the reverse of
		// IGeneralMenuOnButton3Clicked.
		changeUI(mEditorUI, mGeneralUI);
		mCurrentMenu = GENERAL_MENU;
		getCurrentFragment().turnOffEditorMode();
	}

	@Override
	public void IEditorUIOnButton2UnClicked() {
		Toast.makeText(this, "Disable Drag & Drop", Toast.LENGTH_SHORT).show();
		getCurrentFragment().disableDragNDropAll();
	}

	@Override
	public void IEditorUIOnButton3UnClicked() {
		Toast.makeText(this, "Disable Create New Paragraph", Toast.LENGTH_SHORT).show();
		getCurrentFragment().disableCreateNewDiv();
	}

	@Override
	public void IEditorUIOnButton4UnClicked() {
		Toast.makeText(this, "Disable Selection", Toast.LENGTH_SHORT).show();
		getCurrentFragment().disableSelect();
	}

	@Override
	public void IEditorUIOnButton5UnClicked() {
		Toast.makeText(this, "Disable Sortable", Toast.LENGTH_SHORT).show();
		getCurrentFragment().disableSortable();
	}

	@Override
	public void IEditorUIOnButton6UnClicked() {
	}

	@Override
	public void IEditorUIOnButton7UnClicked() {
		getCurrentFragment().turnOffEditorMode();
	}
	
	/**
	 * Zero-based; onSaveCurrentPage adds one when naming the saved page.
	 */
	public int getCurrentPage() {
		return mHtmlPager.getCurrentItem();
	}
}
