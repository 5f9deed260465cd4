/*
 * Shows the bookcase list of PDFs read before. Each onResume starts a Bookcasetask that shows a
 * progress dialog and reads every ReadInfo from the database on a background thread. It attaches a
 * thumbnail path where the PDF's MD5-named data folder holds one, then builds a fresh adapter for
 * the ListView. The adapter calls back into loadHtmlViewer, expandingImg and removeReadInfo.
 * onPause cancels the pending load and dismisses its dialog.
 */
package com.prisaRex;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.prisaRex.AsyncTask.SafeAsyncTask;
import com.prisaRex.DB.DatabaseOpenHelper;
import com.prisaRex.htmlViewer.HtmlViewerActivity;

import java.io.File;
import java.util.List;

/**
 * 
 * 마지막으로 본 PDF 파일들을 보여주는 책장 Activity
 * 
 */
public class BookcasePDFActivity extends BaseActivity {

	/**
	 * Filled on the background thread and handed to the adapter in onPostExecute. ArrayAdapter
	 * keeps this list by reference, so adapter.remove also shrinks it.
	 */
	private List<ReadInfo> readInfos;
	private BookcaseListViewAdapter adapter;
	/**
	 * Public because the adapter's delete dialog takes its context from lv.
	 */
	public ListView lv;
	private ProgressDialog loadingDlg;
	private Bookcasetask task;
	private BookcasePDFActivity activity;
	private boolean isEvent=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookcase_main);
        activity = this;
		lv = (ListView)findViewById(R.id.bookcaseList);
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		task = new Bookcasetask();
		task.safeExecute();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// onResume starts a new load with its own dialog.
		if (task != null) {
			task.cancel(true);
		}
		if (loadingDlg != null) {
			loadingDlg.dismiss();
		}
	}
	
	/**
	 * Synchronized on the activity, like removeReadInfo, so a background load and a delete never
	 * run their DatabaseOpenHelper open and close at the same time. A thumbnail is set only when
	 * the file exists, which leaves it null otherwise so the adapter falls back to the plain icon.
	 */
	private synchronized void getReadInfo(){
		DatabaseOpenHelper DBOH = DatabaseOpenHelper.getInstance();
		DBOH.open(this);
		readInfos = DBOH.getAllReadInfo();
		DBOH.close();
		
		for(ReadInfo currRi : readInfos){
			String currPDFDataPath = Utils.getMD5encodedPDFdataPath(currRi.getPdfName());
			String thumbnail = currPDFDataPath+Utils.getfileSeparator()+AppProperties.THUMBNAIL;
			if (new File(thumbnail).exists()){
				currRi.setThumbnail(thumbnail);
			}
		}
	}

	public void loadHtmlViewer(int position) {
		
		// Taken from the adapter, so the row tapped is the one shown even after a cancelled load has
		// replaced readInfos.
		ReadInfo currItem = adapter.getItem(position);
		
		String PDFfileName     	= currItem.getPdfName();
		String PDFfileFullPath 	= currItem.getPdfPath();
		int page				= currItem.getPage();
		
		Intent intent = new Intent(this, HtmlViewerActivity.class);
		
		intent.putExtra(AppProperties.PDF_FILE_NAME, PDFfileName);
		intent.putExtra(AppProperties.PDF_FILE_PATH, PDFfileFullPath);
		// The page is passed under the literal key "page", not one of the AppProperties keys.
		intent.putExtra("page", page);
		
		startActivity(intent);
	}
	private ImageView iv = null;
	/**
	 * Creates the overlay ImageView once, centered in the layout and hidden, and reuses it on
	 * later calls. v must be an ImageView showing a BitmapDrawable, or the cast throws. The bitmap
	 * is copied, so the overlay does not share the row's bitmap object.
	 */
	public void expandingImg(View v){
		if(iv == null){
			iv = new ImageView(getBaseContext());
			iv.setVisibility(View.INVISIBLE);	// 시작은 보이지 않는 상태
			RelativeLayout expandingLayout = (RelativeLayout)findViewById(R.id.bookcaseRelativeLayout);
			RelativeLayout.LayoutParams layoutParams = 
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
												RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			iv.setLayoutParams(layoutParams);
			iv.setAlpha(230); // 투명도  0~255   255에 가까울수록 불투명하며 글씨가 잘보임
			iv.setBackgroundResource(R.drawable.expandingimg_background);
			iv.setAdjustViewBounds(true);
			expandingLayout.addView(iv);
		}
		// 여기서부턴 클릭 동작
		Bitmap rowBitmap = ((BitmapDrawable)((ImageView)v).getDrawable()).getBitmap();
		Bitmap shownBitmap = rowBitmap.copy(rowBitmap.getConfig(), true);
		iv.setImageBitmap(shownBitmap); // 비트맵 설정
		iv.setClickable(true);
		// The listener is replaced on every call. Its v is the overlay itself, which fades out and
		// is hidden on tap.
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation aniFadeOut = AnimationUtils.loadAnimation(v.getContext(), R.anim.fade_out);
				iv.startAnimation(aniFadeOut);
				v.setVisibility(View.INVISIBLE); // 다시 클릭시 안보이게
			}
		});
		
		Animation aniFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		iv.startAnimation(aniFadeIn);
		iv.setVisibility(View.VISIBLE);
	}
	
	 /**
	  * The adapter is updated first, so the row disappears at once. The database row is then
	  * deleted by PDF name, and finally the data folder is deleted, where any exception is only
	  * printed. This runs on the UI thread.
	  */
	 public synchronized void removeReadInfo(ReadInfo currRI)
	 {
		adapter.remove(currRI);
		adapter.notifyDataSetChanged();
		DatabaseOpenHelper DBOH = DatabaseOpenHelper.getInstance();
		DBOH.open(this);
		int result = DBOH.deleteReadInfo(currRI.getPdfName());
		DBOH.close();
		Utils.logging(this, "[Remove ReadInfo Query result] : "+result);
		try {
			Utils.DeleteDir(Utils.getMD5encodedPDFdataPath(currRI.getPdfName()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	 }
	/**
	 * Shows an indeterminate dialog and calls getReadInfo off the UI thread. It then swaps in a
	 * new adapter over the loaded list.
	 */
	public class Bookcasetask extends SafeAsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			loadingDlg = new ProgressDialog(BookcasePDFActivity.this);
			loadingDlg.setTitle(getString(R.string.Loading_dialog_title));
			loadingDlg.setMessage(getString(R.string.Loading_dialog_msg));
			loadingDlg.setIndeterminate(true);
			// Backing out of the dialog cancels the task through the task field, which holds the
			// most recently started load.
			loadingDlg.setCancelable(true);
			loadingDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					task.cancel(true);
				}
			});
			loadingDlg.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			getReadInfo();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A new adapter is made on each load rather than refilling the old one, so positions
			// always index the freshly read list.
			adapter = new BookcaseListViewAdapter(activity, R.layout.bookcase_list_row, readInfos);
			lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			loadingDlg.dismiss();
			isEvent = false;
		}
	}
}
