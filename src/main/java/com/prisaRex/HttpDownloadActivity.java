/*
 * Handles a VIEW intent whose data is an http link, and saves the linked file under the data
 * directory, named after the last segment of the link's path. onCreate checks the network, rejects
 * a target path that resolves outside that directory, and creates the file. It then starts a
 * background task that streams the response into the file and reports percent progress to the bar
 * and the text. mFileName and mFilePath are set before the task starts and are read when it ends.
 * A nonzero byte count opens the file in HtmlViewerActivity; any other result shows an error
 * dialog whose button finishes the activity.
 */
package com.prisaRex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisaRex.htmlViewer.HtmlViewerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class HttpDownloadActivity extends Activity{
	
	private ProgressBar mProgressBar;
	private TextView mDownFileName;
	private TextView mDownPercent;
	private AsyncTask<String, Integer, Long> mDownloadFileTask;
	private String mFilePath;
	private String mFileName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_http_download);
		
		mProgressBar = (ProgressBar)findViewById(R.id.progressBar1);
		mDownFileName = (TextView)findViewById(R.id.download_file_name);
		mDownPercent = (TextView)findViewById(R.id.download_percent);
		
		Intent intent = getIntent();

		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
		    Uri uri = intent.getData();
		    // Only the http scheme is handled. Any other scheme, or an action other than VIEW,
		    // leaves the layout on screen with no task started.
		    if(uri.getScheme().equals("http")){
		    	if(!Utils.isOnline(this)){
		    		showErrorDialog(getResources().getString(R.string.NetworkNotAvailable));
		    		return;
		    	}
		    	List<String> ps = uri.getPathSegments();
		    	// The last path segment becomes both the shown name and the local file name; for
		    	// example, a path /docs/a.pdf gives a.pdf.
		    	mFileName = ps.get(ps.size() - 1);
		    	mDownFileName.setText(mFileName);
		    	mFilePath = Utils.getDataPath() + Utils.getfileSeparator() + mFileName;
		    	try {
		    		// Canonical paths resolve dot segments and links, so a name that would land
		    		// outside the data directory is refused before any file is created.
		    		if (!isInsideDirectory(new File(Utils.getDataPath()), new File(mFilePath))) {
		    			showErrorDialog("Cannot Download file");
		    			return;
		    		}
		    	} catch (IOException e) {
		    		showErrorDialog("Cannot Download file");
		    		return;
		    	}
		    	try {
					File file = new File(mFilePath);
					// The return value is ignored, so an existing file of the same name is not an
					// error; the FileOutputStream in the task truncates it and writes over it.
					file.createNewFile();
				} catch (IOException e) {
					showErrorDialog("Cannot Download file");
					return;
				}
		    	// The link and the local path travel as the task's two string parameters. The
		    	// handle is kept so that onDestroy can cancel the download.
		    	mDownloadFileTask = new DownloadFile().execute(uri.toString(), mFilePath);
		    }
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDownloadFileTask != null) {
			// Passing true also interrupts the worker thread while it blocks on the network or on
			// the file.
			mDownloadFileTask.cancel(true);
		}
	}
	
	/**
	 * Adding the trailing separator stops a sibling from matching on a shared prefix. For example,
	 * base /data/app becomes /data/app/, which /data/app/x.pdf starts with and /data/appX/x.pdf
	 * does not.
	 */
	private static boolean isInsideDirectory(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
	
	/**
	 * The dialog cannot be dismissed by the back key, and its only button finishes the activity,
	 * so each error path ends this screen.
	 */
	private void showErrorDialog(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
			   .setIcon(android.R.drawable.ic_menu_info_details)
			   .setTitle(getResources().getString(R.string.error))
		       .setCancelable(false)
		       .setNegativeButton(R.string.exit,
		    		      new DialogInterface.OnClickListener() {
		                      public void onClick(DialogInterface dialog, int id) {
		                    	  dialog.dismiss();
		                    	  HttpDownloadActivity.this.finish();
		                      }
		                  });
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
    private class DownloadFile extends AsyncTask<String, Integer, Long> {
    	private AsyncTask<String, Integer, Long> Download = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Download = this;
        }
        
        @Override
	    protected void onProgressUpdate(final Integer... progress) {
	        super.onProgressUpdate(progress);
	        // The value is a 0 to 100 percentage, and it arrives only when the server sent a
	        // length.
	        mProgressBar.setProgress(progress[0]);
	        mDownPercent.setText(Integer.toString(progress[0]));
	    }
 
        @Override
        protected Long doInBackground(String... sUrl) {
            long bytesCopied = 0;
            String fileURL = sUrl[0];
            File saveFile = new File(sUrl[1]);
            try {
                URL url = new URL(fileURL);         
                HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                int responseCode = httpConn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // The name parsed here is only logged; the body is always written to sUrl[1],
                    // which was chosen in onCreate.
                    String fileName = "";
                    String disposition = httpConn.getHeaderField("Content-Disposition");
                    String contentType = httpConn.getContentType();
                    int contentLength = httpConn.getContentLength();
                    
                    if (disposition != null) {
                        int index = disposition.indexOf("filename=");
                        if (index > 0) {
                            // Adding 10 skips filename= and the opening quote, and the end index
                            // drops the closing quote; for example, attachment; filename="a.pdf"
                            // yields a.pdf. An index of 0 is not accepted.
                            fileName = disposition.substring(index + 10, disposition.length() - 1);
                        }
                    } else {
                        fileName = fileURL.substring(fileURL.lastIndexOf("/") + 1, fileURL.length());
                    }
                    
                    Utils.logging(this,"Content-Type = " + contentType);
                    Utils.logging(this,"Content-Disposition = " + disposition);
                    Utils.logging(this,"Content-Length = " + contentLength);
                    Utils.logging(this,"fileName = " + fileName);
                    
                    InputStream inputStream = httpConn.getInputStream();
                    
                    FileOutputStream outputStream = new FileOutputStream(saveFile);
                    
                    int bytesRead = -1;
                    // The body is copied in 1024-byte chunks. The running total gives both the
                    // progress and the task's result.
                    byte[] buffer = new byte[1024];
                    
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        bytesCopied += bytesRead;
                        // contentLength is -1 when the server sends no length; progress is then
                        // not shown. Example: 51200 of 102400 bytes gives (51200*100)/102400 = 50.
                        if (contentLength > 0) {
                            // bytesCopied is a long, so the multiply by 100 does not overflow for
                            // files larger than about 21 MB.
                            int progress = (int) ((bytesCopied * 100) / contentLength);
                            publishProgress (progress);
                        }
                        outputStream.write(buffer, 0, bytesRead);                      
                    }
                    outputStream.close();
                    inputStream.close();
                    
                    Utils.logging(this,"File downloaded");
                } else {
                	Utils.logging(this,"No file to download. Server replied HTTP code: " + responseCode);
                }
            } catch (IOException e) {
                // A connection lost partway leaves a cut file, so it counts as no download.
                bytesCopied = 0;
            }
            return bytesCopied;
        }
        
        @Override
		protected void onCancelled(){
			// Runs in place of onPostExecute once the task is cancelled, so a cancelled download
			// closes the screen without showing the error dialog.
			HttpDownloadActivity.this.finish();
        }
        
        @Override
        protected void onPostExecute(Long result) {
        	// A result of 0 covers a non-200 response, an I/O failure and an empty body, and all
        	// three show the network error.
        	if(!this.isCancelled() && result != 0){
            	// The viewer gets the same name and path that onCreate chose, plus a page extra of
            	// 0.
            	Intent intent = new Intent(HttpDownloadActivity.this, HtmlViewerActivity.class);
            	intent.putExtra(AppProperties.PDF_FILE_NAME, mFileName);
            	intent.putExtra(AppProperties.PDF_FILE_PATH, mFilePath);
            	intent.putExtra("page", 0);
            	HttpDownloadActivity.this.startActivity(intent);
            	HttpDownloadActivity.this.finish();
        	}else{
        		showErrorDialog(getResources().getString(R.string.NetworkNotAvailable));
        	}
        }
    }
}
