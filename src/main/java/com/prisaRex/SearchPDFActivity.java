/*
 * Lists each file ending in .pdf found by a recursive walk of external storage, and of the micro
 * SD directory when one is reported, and opens the tapped file in HtmlViewerActivity. The walk
 * runs in a background task started from onResume, behind a cancelable progress dialog. The task
 * fills the shared files list off the UI thread. Only when it completes does it build the adapter
 * from that list and mark the search as done, so later resumes skip it.
 */
package com.prisaRex;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.prisaRex.AsyncTask.SafeAsyncTask;
import com.prisaRex.htmlViewer.HtmlViewerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchPDFActivity extends BaseListActivity{
	private ProgressDialog loadingDlg;
	private List<RowItem> files;
	private ListView lv;
	private FileListViewAdapter adapter;
	private boolean isSearched = false;
	private searchPDFtask task;
	
	@Override
	protected void onStart() {

		super.onStart();
		lv = this.getListView();
		lv.setSelector(R.drawable.list_selector);
		lv.setDivider(new ColorDrawable(Color.parseColor("#b5b5b5")));
		lv.setDividerHeight(1);

	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// The flag is set only when the search completes. A search cancelled from the dialog
		// leaves it false, so the search runs again on the next resume after its walk ends; a
		// search still running is not started twice.
		if(!isSearched && (task == null || task.getStatus() == AsyncTask.Status.FINISHED)){
			task = new searchPDFtask();
	    	task.safeExecute();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (task != null) {
			task.cancel(true);
		}
		if (loadingDlg != null) {
			loadingDlg.dismiss();
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// The adapter exists only after a completed search, and the list has no rows before then.
		RowItem currItem = adapter.getItem(position);
		String PDFFileName = currItem.getfileName();
		String PDFFilePath = currItem.getFilePath();

		Intent intent = new Intent(this, HtmlViewerActivity.class);
		intent.putExtra(AppProperties.PDF_FILE_NAME, PDFFileName);
		intent.putExtra(AppProperties.PDF_FILE_PATH, PDFFilePath);

		startActivity(intent);
	}
	
	public class searchPDFtask extends SafeAsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
	    	loadingDlg = new ProgressDialog(SearchPDFActivity.this);
	    	loadingDlg.setTitle(getString(R.string.searchPDF_dialog_title));
	    	loadingDlg.setMessage(getString(R.string.searchPDF_dialog_msg));
	    	loadingDlg.setIndeterminate(true);
	    	loadingDlg.setCancelable(true);
	    	
	    	loadingDlg.setOnCancelListener(new DialogInterface.OnCancelListener(){
	    		@Override
	    		public void onCancel(DialogInterface dialog) {
	    			// Goes through the activity's task field, which holds the task that onResume
	    			// most recently started.
	    			task.cancel(true);
	    		}
	    	});
	    	
	    	loadingDlg.show();
	    }
		
		@Override
		protected Void doInBackground(Void... params) {
			// A fresh list on each run, so a repeated search starts empty. searchPDF appends to it
			// through this field.
			files = new ArrayList<RowItem>();
			String dirPath = Utils.getExternalStoragePath();
			searchPDF(new File(dirPath));
			dirPath = Utils.getMicroSDCardDirectory();
			// A null result means no card directory, and then only external storage is searched.
			if(dirPath != null){
				searchPDF(new File(dirPath));
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, so the list filled in the background is handed to the adapter
			// only after the walk has ended.
			adapter = new FileListViewAdapter(SearchPDFActivity.this, R.layout.files_entry, files);
			SearchPDFActivity.this.setListAdapter(adapter);
			adapter.notifyDataSetChanged();
			loadingDlg.dismiss();
			isSearched = true;
	    }
	}
	private void searchPDF(File dir){
		File[] filelist = dir.listFiles();
		
		// listFiles gives null for a path that is not a readable directory, and that branch is
		// then skipped.
		if(filelist == null){
			return;
		}
		
		for(File currFile : filelist){
			if(currFile.isDirectory()){
				// The walk is depth-first, and results follow the order that listFiles returns.
				searchPDF(currFile);
			}else{
				String filename = currFile.getName();
				// The comparison ignores case, so ".PDF" counts too.
				if(filename.toLowerCase().endsWith(".pdf")){
					files.add(
							new RowItem(R.drawable.pdf_icon72x72, currFile.getName(), currFile.getAbsolutePath())
							);
				}
			}
		}
	}
}
