/*
 * Lets the user browse storage folders and pick a PDF to open in HtmlViewerActivity. The root
 * screen lists the external storage path, plus a second storage path when
 * Utils.getMicroSDCardDirectory returns one. depthPath holds the names entered, starting with the
 * chosen root path, and getFullPath joins them to rebuild the current folder. A click opens a
 * file, pops the stack for the up row, or pushes a folder name and lists that folder. onStart
 * resets the stack, so browsing restarts at the root each time the activity becomes visible.
 */
package com.prisaRex;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.prisaRex.htmlViewer.HtmlViewerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 *
 * PDF 파일이 저장되어있는 디렉토리에서 PDF파일을 선택할 수 있는 Activity
 *
 */
public class ExternalStoragePDFActivity extends BaseListActivity{

	private File[] mFiles;
	private List<RowItem> files;
	
	private FileListViewAdapter adapter;
	private String rootPath;
	private Stack<String> depthPath;
	private String prevPath;
	
	@Override
	protected void onStart() {
		super.onStart();

		ListView lv=getListView();
		lv.setSelector(R.drawable.list_selector);

		lv.setDivider(new ColorDrawable(Color.parseColor("#b5b5b5")));
		lv.setDividerHeight(1);
		
		depthPath = new Stack<String>();
		rootPath  = Utils.getExternalStoragePath();
		prevPath  = getResources().getString(R.string.prevPath);

		showRootDirectoryList();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// Positions match because the same files list backs the current adapter.
		String fileName =  files.get(position).getfileName();
		// At the root the stack is empty, so getFullPath() is "" and the full path is the storage
		// path itself. With stack [root, "Books"], a click on "x.pdf" gives root, separator,
		// "Books", separator, "x.pdf".
		String fileFullPath = getFullPath()+fileName;
		
		if(new File(fileFullPath).isFile()){
			Intent intent = new Intent(this, HtmlViewerActivity.class);
			
			intent.putExtra(AppProperties.PDF_FILE_NAME, fileName);
			intent.putExtra(AppProperties.PDF_FILE_PATH, fileFullPath);
			
			startActivity(intent);
		} else {
			// The up row is recognized only by its label, so a folder whose name equals
			// R.string.prevPath also goes up one level.
			if (fileName.equals(prevPath)) {
				depthPath.pop();
				// 뒤로가기로 루트 디렉토리까지 올라온 경우
				if (depthPath.size() == 0)
					showRootDirectoryList();
				else {
					showDirectoryList(getFullPath());
				}
			}
			
			else {
				depthPath.push(fileName);
				showDirectoryList(fileFullPath);
			}
		}
	}
	
	private String getFullPath(){
		StringBuffer currentPath = new StringBuffer();
		int size = depthPath.size();
		for(int i=0;i<size;i++){
			currentPath.append(depthPath.get(i));
			currentPath.append(Utils.fileSeparator);
		}
		return currentPath.toString();
	}
	
	/**
	 * The up row comes first whenever the stack is not empty. Folders are always listed, while
	 * files are listed only if their names end in ".pdf" ignoring case, as in "A.PDF", in the
	 * order listFiles returns. A path that cannot be listed gives a null array and shows only the
	 * up row.
	 */
	private void showDirectoryList(String Path){
		mFiles = new File(Path).listFiles();
		files  = new ArrayList<RowItem>();

		if (depthPath.size() > 0)
			files.add(new RowItem(R.drawable.folder_with_file96x96, prevPath));

		if (mFiles != null && mFiles.length > 0)
			for (File f : mFiles){
				if(f.isDirectory())
					files.add(new RowItem(R.drawable.folder_with_file96x96, f.getName()));
				else if (f.isFile() && f.getName().toLowerCase().endsWith(".pdf"))
					files.add(
							new RowItem(R.drawable.pdf_icon72x72, f.getName()));
			}
		
		adapter=new FileListViewAdapter(this, R.layout.files_entry, files);

		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Root rows carry full storage paths as their names, so the next click pushes an absolute path
	 * as the stack's first entry.
	 */
	private void showRootDirectoryList(){
		files  = new ArrayList<RowItem>();
		
		files.add(new RowItem(R.drawable.folder_with_file96x96, rootPath));

		String anotherStorage = Utils.getMicroSDCardDirectory();
		if (anotherStorage != null)
			files.add(new RowItem(R.drawable.folder_with_file96x96, anotherStorage));
		
		adapter=new FileListViewAdapter(this, R.layout.files_entry, files);
		
		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
}
