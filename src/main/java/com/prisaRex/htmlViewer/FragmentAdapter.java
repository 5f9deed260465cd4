/*
 * Supplies one WebviewFragment per PDF page to a view pager and fills each fragment in the
 * background. getItem builds a fragment, records a ContentLoadTask in a shared synchronized list
 * and submits a loader to a cached thread pool. The loader asks the PDFconverter to convert the
 * page to an HTML or XML file, turns that file into an HTML string, removes its task and posts a
 * ContentDisplayer to the UI thread, which pushes the string into the fragment. setPDFInfo must
 * run before paging, since it sets the page count and the fallback page size. The password,
 * background colour and font size set here are read by loaders at load time.
 */
package com.prisaRex.htmlViewer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.prisaRex.DynamicDocFactory.DocMaker;
import com.prisaRex.Utils;
import com.prisaRex.pdfEngine.PDFconverter;
import com.prisaRex.popplerXmlParser;
import com.prisaRex.xmlElements.Page;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParserException;

/**
 * FragmentAdapter
 *
 * Pager adapter that creates WebviewFragments and loads their page content in the background.
 */
public class FragmentAdapter extends FragmentStatePagerAdapter{
	
	/**
	 * Number of pages reported to the pager; it stays zero until setPDFInfo supplies the "Pages"
	 * value.
	 */
	private int mPageCount;
	/**
	 * Document info keyed by names such as "Pages" and "Pagesize"; setPageSize and getPDFPageCount
	 * read it.
	 */
	private HashMap<String, String> mPDFInfo;
	private PDFconverter mPDFconv;
	private HtmlViewerActivity mHtmlViewerActivity;
	/**
	 * Tasks whose loaders have not finished; forcedConvertPage checks it to skip a duplicate
	 * request, and each loader removes its own task when done.
	 */
	private List<ContentLoadTask> mTaskList;
	private FragmentManager mFragmentManager;
	/**
	 * Fraction of the pager width one page takes, as returned by getPageWidth; 1 means one page
	 * fills the pager.
	 */
	private float pageWidth;
	/**
	 * Fallback page size in the units of the "Pagesize" info, used whenever a page's own size
	 * cannot be read from its HTML.
	 */
	private int mPageWidth;
	private int mPageHeight;
	private DocMaker mDocMaker;

	private String mBackgroundColor;
	private String mFontSize;
	/**
	 * When non-null, the loaders pass it to every conversion call.
	 */
	private String mPassword;
	/**
	 * 뷰어 모드 : 1 = xml, 2 = html, 3 = TBD
	 */
	private int mViewMode;
	
	/**
	 * Cached pool: each submitted loader gets an idle or new thread, so several pages can convert
	 * at the same time.
	 */
	private ExecutorService executorService;

	public FragmentAdapter(FragmentManager fm, PDFconverter PDFconv, int cpuNum) {
		super(fm);
		this.pageWidth = 1f;
		this.mPDFconv = PDFconv;
		this.executorService = Executors.newCachedThreadPool();
	}

	public FragmentAdapter(HtmlViewerActivity htmlViewerActivity, PDFconverter PDFconv, int cpuNum) {
		super(htmlViewerActivity.getSupportFragmentManager());
		this.mFragmentManager = htmlViewerActivity.getSupportFragmentManager();
		this.mHtmlViewerActivity = htmlViewerActivity;
		this.pageWidth = 1f;
		this.mPDFconv = PDFconv;
		this.mViewMode = WebviewFragment.HTML_MODE;	// 기본 모드
		// Loaders remove their tasks on pool threads while the UI thread adds and looks them up.
		this.mTaskList = Collections.synchronizedList(new LinkedList<ContentLoadTask>());
		this.executorService = Executors.newCachedThreadPool();
		this.mDocMaker = new DocMaker();
	}
	
	@Override
    	public Fragment getItem(int position) {
		Utils.logging(this, "getItem Position : "+position);
		WebviewFragment fragment = WebviewFragment.newInstance(position, mViewMode);
		// The task captures the converter's current data path at creation time, and the displayer
		// later passes that same path to the fragment.
		ContentLoadTask task = new ContentLoadTask(position, fragment, mPDFconv.getMD5encodedCurrentPDFdataPath());
		mTaskList.add(task);
	
		// Only HTML and text-reflow modes start a loader; in image mode the fragment is returned
		// without any content being queued.
		if(mViewMode == WebviewFragment.HTML_MODE){
			submitLoader(new HtmlContentLoader(task, mPDFconv));
		}else if(mViewMode == WebviewFragment.TEXT_REFLOW_MODE){
			submitLoader(new XmlContentLoader(task, mPDFconv));
		}

		return fragment;
    	}

    	@Override
    	public int getCount() {
        	return mPageCount;
    	}
    
    	public void setCount(int count) {
        	this.mPageCount = count;
    	}

    	// support-v4 r7's PagerAdapter has no getPageWidth, so this is not an override there.
    	public float getPageWidth(int position) {
        	return pageWidth;
    	}

    	public void setPageWidth(float width) {
        	this.pageWidth = width;
    	}

    	/**
    	 * One page load request: the 0-based pager position, the fragment to fill, the data path,
    	 * and whether the converter's force-convert calls are to be used.
    	 */
    	private static class ContentLoadTask{
        	public WebviewFragment mWebViewFragment;
        	public int mPage;
        	public String mDataPath;
	    	public boolean forced;
	
        	public ContentLoadTask(int page, WebviewFragment webviewFragment, String dataPath){
            		mPage = page;
            		mWebViewFragment = webviewFragment;
            		mDataPath = dataPath;
	 		forced = false;
        	}

	    	public ContentLoadTask(int page, boolean isforced, WebviewFragment webviewFragment, String dataPath){
            		mPage = page;
            		mWebViewFragment = webviewFragment;
            		mDataPath = dataPath;
	    		forced = isforced;
        	}

	    	@Override
        	public boolean equals(Object obj){
		
		    if(obj instanceof ContentLoadTask){
                		ContentLoadTask target = (ContentLoadTask)obj;
                	// Two tasks match only when page, fragment, data path and forced flag all
                	// match, so a forced request never counts as a duplicate of the normal load
                	// queued by getItem.
                	if(mPage == target.mPage && mWebViewFragment.equals(target.mWebViewFragment) && mDataPath.equals(target.mDataPath) && forced == target.forced){
                    		return true;
				
                	}else return false;
            }else return false;
        }
	
        	@Override
        	public int hashCode() {
            		// Leaves out the forced flag; tasks that differ only in it share a hash but
            		// still compare unequal, which keeps hashCode consistent with equals.
            		int hash = 1;
            		hash += mPage;
            		hash += mWebViewFragment.hashCode();
            		hash += mDataPath.hashCode();
            		return hash;
        	}
    }

    	/**
    	 * After shutdownService the pool rejects new work; the rejection is swallowed, so the
    	 * loader is dropped without any notice.
    	 */
    	private void submitLoader(ContentLoader cl){
       	 	try{
			executorService.submit(cl);
	        } catch (RejectedExecutionException ex){
       		 }
    	}

    	/**
    	 * Precondition: "Pages" must hold a decimal integer, otherwise Integer.parseInt throws
    	 * NumberFormatException, and it does so for a missing key as well.
    	 */
    	public void setPDFInfo(HashMap<String, String> PDFInfo) {
        	this.mPDFInfo = PDFInfo;
        	this.setCount(getPDFPageCount());
        /* Get pagesize of PDF */
        	 setPageSize();
    	}
	
    	/**
    	 * Example: "612 x 792 pts" splits on 'x' into "612" and "792 pts"; removing the first
    	 * non-digit and everything after it leaves 612 and 792. Without the key the size falls
    	 * back to 1 by 1.
    	 */
    	private void setPageSize(){
        	String pagesizeInfo = mPDFInfo.get("Pagesize");
        	if( pagesizeInfo != null){
            		Pagesize pagesize = new Pagesize(mPDFInfo.get("Pagesize"));

            		if(pagesize != null){
                		mPageWidth = Integer.parseInt(pagesize.Width.replaceAll("\\D.+", ""));
                		mPageHeight = Integer.parseInt(pagesize.Height.replaceAll("\\D.+", ""));
            		}
		}else{
			mPageWidth = 1;
            		mPageHeight = 1;
		}
    	}

    	private int getPDFPageCount() {
        	return Integer.parseInt(mPDFInfo.get("Pages"));
    	}

	    /**
	     * PageNum is 0-based like pager positions; the loader adds one before calling the
	     * converter's force-convert methods.
	     */
	    public void forcedConvertPage(ViewGroup container, int PageNum){
        		WebviewFragment frag = getFragment(container, PageNum);
        		Utils.logging(this,  frag.toString());

        		ContentLoadTask task = new ContentLoadTask(PageNum, true, frag, mPDFconv.getMD5encodedCurrentPDFdataPath());
        	// contains uses ContentLoadTask.equals, so only an unfinished forced task for the same
        	// page, fragment and path blocks a new one.
        	if (mTaskList.contains(task)) {
			Utils.logging(this,"Task is already in work queue : " + PageNum);
           	 	return;
       	 	}else{
			Utils.logging(this,"New Task is put in the work queue : " + PageNum);
                	 mTaskList.add(task);
               		if(mViewMode == WebviewFragment.HTML_MODE){
	                    submitLoader(new HtmlContentLoader(task, mPDFconv));
                		}else if(mViewMode == WebviewFragment.TEXT_REFLOW_MODE){
                    		submitLoader(new XmlContentLoader(task, mPDFconv));
            		}
		}
    	}

    	public WebviewFragment getFragment(ViewGroup container, int position) {
        // FragmentStatePagerAdapter.instantiateItem returns the fragment already held for this
        // position or creates one through getItem, which then also queues a normal load.
        return (WebviewFragment) instantiateItem(container, position);
    }

	/**
	 * Toggles between text reflow and HTML, with image mode also moving to text reflow. Only later
	 * getItem calls and displayers that run afterwards see the new mode; running converter work is
	 * stopped through destroyAllProcess.
	 */
	public void ViewModeChange(){

		if( mViewMode == WebviewFragment.HTML_MODE || mViewMode == WebviewFragment.IMAGE_MODE ){
			mViewMode = WebviewFragment.TEXT_REFLOW_MODE;
		}else if( mViewMode == WebviewFragment.TEXT_REFLOW_MODE ){
			mViewMode = WebviewFragment.HTML_MODE;
		}
		
        	mPDFconv.destroyAllProcess();
	}

	/**
	 * Runs on the UI thread through runOnUiThread and hands the loaded string to the task's
	 * fragment. It reads the adapter's view mode when it runs, not the mode that was in force when
	 * the load started.
	 */
	class ContentDisplayer implements Runnable{
		String mContent;
		ContentLoadTask mContentToLoad;
		
		public ContentDisplayer(String content, ContentLoadTask ContentToLoad){
			this.mContent = content;
			this.mContentToLoad = ContentToLoad;
		}
		
		@Override
		public void run() {
			Utils.logging(this,"DataPath : "+mContentToLoad.mDataPath);
			if(mContent != null){
				
				// In HTML mode the page's own div size wins: a div with width:595px;height:842px
				// gives 595 by 842, and the size from setPageSize is used only when no such div
				// matches.
				if( FragmentAdapter.this.mViewMode == WebviewFragment.HTML_MODE ){
					/* Get pagesize of PDF */ 
					int[] pagesize = getPageSize(mContent);
					if( pagesize != null ){
						mContentToLoad.mWebViewFragment.loadContent(mContent, mContentToLoad.mDataPath, pagesize[0], pagesize[1]);
					}else{
						mContentToLoad.mWebViewFragment.loadContent(mContent, mContentToLoad.mDataPath, mPageWidth, mPageHeight);
					}
						
				}else if ( FragmentAdapter.this.mViewMode == WebviewFragment.TEXT_REFLOW_MODE){
					mContentToLoad.mWebViewFragment.loadContent(mContent, mContentToLoad.mDataPath, mPageWidth, mPageHeight);
				}else if ( FragmentAdapter.this.mViewMode == WebviewFragment.IMAGE_MODE ){
					mContentToLoad.mWebViewFragment.loadContent(mContent, mContentToLoad.mDataPath, mPageWidth, mPageHeight);
				}
			}else {
				//로딩이 실패했거나 총 페이지를 넘어선 경우.
				//에러 스트링을 출력해야한다.
				mContentToLoad.mWebViewFragment.loadErrorContent(mContent, mContentToLoad.mDataPath, 0, 0);
			}
		}
	}

	/**
	 * Base for the two page loaders: run() executes on a pool thread, calls getContent, then posts
	 * the result to the UI thread.
	 */
	abstract class ContentLoader implements Runnable {

        	protected abstract String getContent(int position);

    	}

	class HtmlContentLoader extends ContentLoader {
        	private ContentLoadTask mContentToLoad;
        	private String mHtmlFileFullPath;
	        private PDFconverter mPDFconv;

        	HtmlContentLoader(ContentLoadTask ContentToLoad, PDFconverter pdfconv) {
            		mContentToLoad = ContentToLoad;
	        	mPDFconv = pdfconv;
        	}

        	@Override
        	public void run() {
						
			// mPage is the 0-based pager position; getContent turns it into the 1-based page
			// number the converter takes.
			String content = getContent(mContentToLoad.mPage);
			ContentDisplayer cdp = new ContentDisplayer(content, mContentToLoad);
	            	FragmentAdapter.this.mHtmlViewerActivity.runOnUiThread(cdp);
        	}

        	@Override
        	protected String getContent(int position) {

			int page = position + 1;
			if( mContentToLoad.forced ){
				 if( FragmentAdapter.this.mPassword != null ){
	        			mHtmlFileFullPath = mPDFconv.forceConvertPDFtoHTMLbyPageNum(page, FragmentAdapter.this.mPassword);
				}else{
					mHtmlFileFullPath = mPDFconv.forceConvertPDFtoHTMLbyPageNum(page);
				}
			}else{
				if( FragmentAdapter.this.mPassword != null ){
	                		mHtmlFileFullPath = mPDFconv.convertPDFtoHTMLbyPageNum(page, FragmentAdapter.this.mPassword);
                		}else{
		               		 mHtmlFileFullPath = mPDFconv.convertPDFtoHTMLbyPageNum(page);
               			}
			}
			// Stays null if the file cannot be opened or read, which makes ContentDisplayer show
			// the error content.
			String content = null;
			FileInputStream htmlStream = null;

	            	try {
            	    		htmlStream = new FileInputStream(new File(mHtmlFileFullPath));
            	    		content = IOUtils.toString(htmlStream);
                
            		} catch (FileNotFoundException e) {
                		e.printStackTrace();
            		} catch (IOException e) {
                		e.printStackTrace();
            		}finally{
                		IOUtils.closeQuietly(htmlStream);
                		Utils.logging(this, "Html ContentLoading finish");
                		// Removed in finally so that a failed read also clears the entry, and a
                		// later forced request for this page is accepted again.
                		FragmentAdapter.this.mTaskList.remove(mContentToLoad);
            		}
			Utils.logging(this, "Html ContentLoader : " +mHtmlFileFullPath);
            	return content;
        	}
    	}

	class XmlContentLoader extends ContentLoader{
			private ContentLoadTask mContentToLoad;
	        	private String mXmlFileFullPath;
		        private popplerXmlParser mPopplerXmlParser;

	        	private PDFconverter mPDFconv;
	
	        	XmlContentLoader(ContentLoadTask ContentToLoad, PDFconverter pdfconv){
		            mContentToLoad = ContentToLoad;
		            mPDFconv = pdfconv;
	        	}
	
		        @Override
	        	public void run(){
					String content = getContent(mContentToLoad.mPage);
					ContentDisplayer cdp = new ContentDisplayer(content, mContentToLoad);
					FragmentAdapter.this.mHtmlViewerActivity.runOnUiThread(cdp);
		        }

			 @Override
		        protected String getContent(int position){
	            		int pageNum = position + 1;
		            	
				// Remains null when parsing throws or the file extension is neither xml nor atv,
				// which leads to the error content.
				String content = null;
				try {
	                		mPopplerXmlParser = new popplerXmlParser();
					if( mContentToLoad.forced ){
						 if( FragmentAdapter.this.mPassword != null ){
				        			mXmlFileFullPath = mPDFconv.forceConvertPDFtoXMLbyPageNum(pageNum, FragmentAdapter.this.mPassword);
						}else{
							mXmlFileFullPath = mPDFconv.forceConvertPDFtoXMLbyPageNum(pageNum);
						}
					}else{
						if( FragmentAdapter.this.mPassword != null ){
		       		         		mXmlFileFullPath = mPDFconv.forceConvertPDFtoXMLbyPageNum(pageNum, FragmentAdapter.this.mPassword);
               					}else{
                               						mXmlFileFullPath = mPDFconv.forceConvertPDFtoXMLbyPageNum(pageNum);
               					}
					}

					// The converter's output is told apart by its extension: "page.xml" yields
					// "xml" and is parsed and rendered, while an "atv" file is read through
					// Utils.readFile.
					int pos = mXmlFileFullPath.lastIndexOf( "." );
					String ext = mXmlFileFullPath.substring( pos + 1 );

					if( ext.equals("xml")){
                                		mPopplerXmlParser.setInputStream(new File(mXmlFileFullPath));
						
						Page page = mPopplerXmlParser.processXmlParsing();
						
						/* get HTML contents from DocMaker */
						mDocMaker.setBackgroundColor(mBackgroundColor);
						// mDocMaker is one instance shared by every loader thread; colour and font
						// size are set on it right before toHtml renders the parsed page.
						mDocMaker.setFontSize(mFontSize);
						content = mDocMaker.toHtml(page);
										
					}else if( ext.equals("atv") ){
					
						content = Utils.readFile(mXmlFileFullPath);
						
					}

	            		} catch (XmlPullParserException e) {
	                		e.printStackTrace();
	            		} catch (IOException e) {
			                e.printStackTrace();
            			}finally{
                			Utils.logging(this, "Xml ContentLoading finish");
	                		// Removed in finally, as in the HTML loader, so parse failures also
	                		// clear the entry.
	                		FragmentAdapter.this.mTaskList.remove(mContentToLoad);
        			}

				Utils.logging(this, "Xml ContentLoader : " +mXmlFileFullPath);
	            		return content;
		        }
    	}

    	/**
    	 * Finds the page div first; if the content has none, find fails and group throws
    	 * IllegalStateException, caught below, giving null. Otherwise each digits-before-px value
    	 * fills result in order, so width:595px;height:842px gives {595, 842}; the page number in
    	 * the id has no px and is skipped.
    	 */
    	public int[] getPageSize(String content){

		int result[] = new int[2];
		
			Pattern pattern;
			Matcher match;
			try{
				pattern = Pattern.compile("<div id=\"page[0-9]+-div\" style=\"position:relative;width:[0-9]+px;height:[0-9]+px;\">");
				match = pattern.matcher(content);
				match.find();
			
				String pageDiv = match.group(0); 
		
		
				pattern = Pattern.compile("\\d+(px)");
				match = pattern.matcher(pageDiv);
			
				int i = 0;
				while(match.find()){
					result[i++] = Integer.valueOf(match.group().replace("px","").trim());
				}
	
				if( i > 0){
					return result;
				}else
					return null;
				
			}catch(IllegalStateException e){
				// no page div found in the content
				e.printStackTrace();
			}

			return null;
    	}

    	/**
    	 * Splits on every 'x'; a string without one leaves a single piece, and reading Height then
    	 * throws ArrayIndexOutOfBoundsException.
    	 */
    	class Pagesize{
       		public String Width;
	        public String Height;
	
	        public Pagesize(String pagesizeInfo){
	            String[] pagesize = pagesizeInfo.split("x");
                	Width = pagesize[0].trim();
                	Height = pagesize[1].trim();
	        }
	}
	
    	public void shutdownService() {
        	// shutdown lets loaders already submitted finish but makes the pool reject later
        	// submissions.
        	executorService.shutdown();
    	}
	
    	public void setViewMode(int ViewMode) {
        	// Takes effect for fragments created afterwards and for displayers that run later.
        	this.mViewMode = ViewMode;
    	}
	
    	public int getViewMode() {
        	return mViewMode;
    	}

	public void setBackgroundColor(String backgroundcolor) {
		mBackgroundColor = backgroundcolor;
	}

	public void setFontSize(String fontsize) {
		mFontSize = fontsize;
	}

	 public void setPassword(String Password) {
        	mPassword = Password;
    	}
}
