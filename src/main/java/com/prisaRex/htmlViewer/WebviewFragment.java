/*
 * A fragment that shows one pager page in a WebView. The activity is cast to OnViewRequestListener
 * in onAttach; it supplies device metrics and the loading and error screens, and it receives link,
 * reload, save and share events. loadContent stores HTML and its base path. loadContentToWebview
 * then adds a viewport and style header sized from the page and screen and loads the result, or
 * shows the loading screen when nothing is stored. onResume runs it again, so content set before
 * the view existed still appears. Page scripts call back through the HTMLVIEWER interface, and the
 * editor-mode state is applied again after every page finishes loading.
 */
package com.prisaRex.htmlViewer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Picture;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.prisaRex.Utils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * WebviewFragment - html을 보여주는 fragment. html을 보여준다.
 */

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public final class WebviewFragment extends Fragment{

	// Bundle keys written in onSaveInstanceState and read back in onCreateView.
	private final String KEY_POSITION = "WebviewFragment:Position";
	private final String KEY_CONTENT = "WebviewFragment:Content";
	private final String KEY_DATAPATH = "WebviewFragment:DataPath";
	private final String KEY_PAGEWIDTH = "HtmlViewerActivity:PageWidth";
	private final String KEY_PAGEHEIGHT = "HtmlViewerActivity:PageHeight";
	
	// HTML_MODE gets the fixed-width, scaled layout and drag paging; TEXT_REFLOW_MODE and
	// IMAGE_MODE share the reflow layout.
	public static final int TEXT_REFLOW_MODE = 1;
	public static final int HTML_MODE = 2;
	public static final int IMAGE_MODE = 3;
	
	private int mViewMode = HTML_MODE;
	private int mPosition = 0;
	private String mContent = null;
	private String mDataPath = null;
	
	// Source page size in pixels; the width sets the viewport scale, while the height is only
	// stored and logged.
	private int mPageWidth;
	private int mPageHeight;
	
	/** 실제로 html을 보여주는 뷰 */
	private WebView mWebView = null;
	
	
	// Root view returned by onCreateView; mWebView is its only child.
	private RelativeLayout mRelativeLayout = null;
	
	/** editor가 on 인지 off인지 체크하는 플래그 */
	private boolean isEditorOn = false;
	
	
	/** 액티비티에 설정한 콜백을 통해 실제 이벤트를 처리할 클래스 */
	OnViewRequestListener mCallback;
	
	// Sets position and mode on the new instance; the mode decides both the markup that is built
	// and the WebView settings.
	public static WebviewFragment newInstance(int p, int ViewMode){
		WebviewFragment frag = new WebviewFragment();
		frag.mPosition = p;
		frag.mViewMode = ViewMode;
        return frag;
    }
	
	public WebviewFragment(){
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		Utils.logging(this,"onAttach : "+activity.toString());
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnViewRequestListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnViewRequestListener");
        }
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        Utils.logging(this,"onCreate : "+mPosition);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	Utils.logging(this,"onCreateView : "+mPosition);
        // With no container no view is made, so mWebView stays null and later load calls only
        // store their data.
        if (container == null) {
            return null;
        }
        
        // Restores what onSaveInstanceState wrote; if the page size keys are missing, they read as
        // 0.
        if(savedInstanceState != null){
        	if(savedInstanceState.containsKey(KEY_POSITION))
        		mPosition = savedInstanceState.getInt(KEY_POSITION);
        	
        	if(savedInstanceState.containsKey(KEY_DATAPATH))
        		mDataPath = savedInstanceState.getString(KEY_DATAPATH);
        	
        	if(savedInstanceState.containsKey(KEY_CONTENT))
        		mContent = savedInstanceState.getString(KEY_CONTENT);
        	
        	mPageWidth = savedInstanceState.getInt(KEY_PAGEWIDTH);
        	mPageHeight = savedInstanceState.getInt(KEY_PAGEHEIGHT);
        }
        
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
        		android.view.ViewGroup.LayoutParams.MATCH_PARENT,
        		android.view.ViewGroup.LayoutParams.MATCH_PARENT);

        // A new WebView is built with each view, which is why the settings and client are applied
        // again on every load.
        mRelativeLayout = new RelativeLayout(getActivity());
        mWebView = new WebView(mRelativeLayout.getContext());
        mWebView.setLayoutParams(param);
        mRelativeLayout.addView(mWebView,param);
        return mRelativeLayout;
    }
    
    @Override
    public void onResume() {
    	Utils.logging(this,"onResume : "+mPosition + "loadContent :  dataPath : " + mDataPath);
    	super.onResume();
    	// Renders whatever loadContent stored earlier, or the loading screen if nothing is stored
    	// yet.
    	loadContentToWebview();
    }
 
    @Override
    public void onPause() {
    	Utils.logging(this,"onPause : "+mPosition);
    	super.onPause();
    }
    
    @Override
    public void onDestroyView() {
    	Utils.logging(this,"onDestroyView : "+mPosition);
    	
    	// Detaches the WebView before destroying it; setting mWebView to null makes later loads
    	// only store data and turns the same cleanup in onDestroy into a no-op.
    	if(mRelativeLayout != null){
    		mRelativeLayout.removeAllViews();
    	}
    	
    	if(mWebView != null){
    		mWebView.destroy();
    		mWebView = null;
    	}

    	super.onDestroyView();
    }
    
    @Override
    public void onDestroy() {
    	Utils.logging(this,"onDestroy : "+mPosition);
    	
    	if(mRelativeLayout != null){
    		mRelativeLayout.removeAllViews();
    	}
    	
    	if(mWebView != null){
    		mWebView.destroy();
    		mWebView = null;
    	}
    	
    	// With content and path cleared, a later loadContentToWebview shows the loading screen.
    	mContent = null;
    	mDataPath = null;
    	super.onDestroy();
    }
    
    // Stores the page first, so onResume can render it if the view doesn't exist yet.
    public void loadContent(String content, String dataPath, int pageWidth, int pageHeight){
    	mDataPath = dataPath;
    	mContent = content;
    	mPageWidth = pageWidth;
    	mPageHeight = pageHeight;
    	
    	if(mWebView != null){
    		loadContentToWebview();
    	}
    }
    
    // Stores the callback's error screen, the asset directory as base path and a 1x1 page size in
    // place of the arguments; a width of 1 never triggers downscaling.
    public void loadErrorContent(String content,String dataPath,int pageWidth, int pageHeight){
    	mDataPath = "/android_asset";
    	mContent = mCallback.getErrorScreen();
    	mPageWidth = 1;
    	mPageHeight = 1;
    	
    	if(mWebView != null){
    		loadContentToWebview();
    	}
    }
    
    private void loadContentToWebview(){
    	DisplayMetrics metrics = mCallback.getDeviceMetrics();
    	StringBuffer sbContent = new StringBuffer();
    	// US symbols keep '.' as the decimal separator in the meta tag whatever the device locale;
    	// values get at most two decimals.
    	DecimalFormat df = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)); 

    	int width = mPageWidth;
    	
    	int displayWidth = metrics.widthPixels;
    	
    	if(mDataPath != null && mContent != null && mViewMode == HTML_MODE){
    		Utils.logging(this,"loadContentToWebview :  position : "+mPosition);
    		String scale = "1.0";
    		String viewPort = null;
    		// Pages wider than the screen are shrunk to fit. Example: a 1200 px page on a 720 px
    		// display gives scale 720/1200 = 0.6, formatted "0.6", with width 720; a 600 px page
    		// keeps width 600 and no initial-scale.
    		if(width > displayWidth){
    			scale = df.format((float)displayWidth/width);
    			width = displayWidth;
    			viewPort = "<meta name='viewport' content='target-densityDpi= " 
    				+ df.format(metrics.densityDpi) + " , width= " + width + " , initial-scale= "+ scale +" '>";
    		}else{
    			viewPort = "<meta name='viewport' content='target-densityDpi= " 
    				+ df.format(metrics.densityDpi) + " , width= " + width + "'>";
    		}
    		
    		sbContent.append(viewPort);
    		sbContent.append("<style>");
    		// Centres the body vertically and horizontally with the old WebKit box layout and
    		// removes default margins and padding.
    		sbContent.append("body { height: 100%;width: 100%;margin: 0; padding: 0;display: -webkit-box;-webkit-box-align: center;-webkit-box-pack: center;-webkit-box-orient: vertical;-webkit-box-direction: normal;} p {margin: 0; padding: 0;}");
    		sbContent.append("</style>");
    		
    		Utils.logging(this, "Pw : " + mPageWidth + " Ph : " + mPageHeight + " Dw  : " +
    				metrics.widthPixels + " Dh : " + metrics.heightPixels + " scale : " + scale);
    		
    		// Strips the name after each font-family:. Example: "font-family:Arial;" becomes
    		// "font-family:;".
    		String content = mContent.replaceAll("([;]?font-family:)([\\w:]*[+]?)", "$1");
    		sbContent.append(content);
    	}else if(mDataPath != null && mContent != null && (mViewMode == TEXT_REFLOW_MODE || mViewMode == IMAGE_MODE)){
    		// Layout width in CSS pixels at 160 dpi. Example: 1080 px at density 3.0 gives 360,
    		// used both as the viewport width and as the maximum image width.
    		float density = metrics.density;
    		float deviceWidth = displayWidth/density;
    		sbContent.append("<meta name='viewport' content='target-densityDpi= 160, width=" + df.format(deviceWidth) + ";'/>");
    		sbContent.append("<style>");
    		sbContent.append("img { max-width:" + df.format(deviceWidth) + "px;  }");
    		sbContent.append("</style>");
			sbContent.append(mContent);
		}else{
			// Nothing is stored to render, so the loading screen is shown; with no view, nothing
			// happens.
			if(mWebView != null){
				Utils.logging(this,"loading screen ");
				showFixedScreen(mCallback.getLoadingScreen());
				return;
			}
		}
    	
    	if(mWebView != null){
			Viewersetting();
			// The base is mDataPath plus a trailing slash, so relative links and images in the
			// content resolve inside that directory.
			String baseUrl = "file://" + mDataPath + "/";
			mWebView.loadDataWithBaseURL(baseUrl,sbContent.toString(),"text/html", "UTF-8",null);
    	}
    }
    
    private void showFixedScreen(String htmlScreen){
    	if(mWebView != null){
    		Viewersetting();
    		// Fixed screens are asset pages, so their relative references resolve inside the app's
    		// assets.
    		String baseUrl = "file:///android_asset/";
    		mWebView.loadDataWithBaseURL(baseUrl,htmlScreen,"text/html", "UTF-8",null);
    	}
    }
    
    // Runs before every load, so mode-specific settings and a fresh WebViewClient are applied each
    // time.
    private void Viewersetting(){
    	if(mViewMode == HTML_MODE){
    		HtmlViewerSetting();
    	}else if(mViewMode == TEXT_REFLOW_MODE || mViewMode == IMAGE_MODE){
    		XmlViewerSetting();
    	}
    }
    
    private void HtmlViewerSetting(){
    	/** WebSettings setting */
    	mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    	// Clears the previous page before the new one loads.
    	mWebView.clearView();
    	
    	mWebView.getSettings().setDefaultTextEncodingName("utf-8");
    	mWebView.getSettings().setBuiltInZoomControls(false);
    	
    	// A wide viewport makes the WebView follow the viewport meta tag built in
    	// loadContentToWebview.
    	mWebView.getSettings().setUseWideViewPort(true);
    	mWebView.getSettings().setSupportZoom(true);
    	
    	mWebView.getSettings().setJavaScriptEnabled(true);
    	// Below 4.2 a page's scripts could reach every method of the object through reflection.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
    		// Page scripts reach getAllHTML, shareSelectedHTML and pageReload as
    		// window.HTMLVIEWER; on older releases no interface is added, so those calls have no
    		// receiver.
    		mWebView.addJavascriptInterface(this,"HTMLVIEWER");
    	}
    	
    	/** padding 초기화 */
    	mWebView.setPadding(0,0,0,0);
    	
    	/** WebViewClient setting */
    	setWebViewClient();
    }
     
    private void XmlViewerSetting(){
    	/** WebSettings setting */
    	mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    	
    	mWebView.getSettings().setDefaultTextEncodingName("utf-8");
    	// Reflow layout: no wide viewport, overview mode and a single column fit text to the
    	// screen width, with 10 px side padding.
    	mWebView.getSettings().setLoadWithOverviewMode(true);
    	mWebView.getSettings().setUseWideViewPort(false);
    	mWebView.setScrollbarFadingEnabled(true);
    	
    	mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

    	mWebView.getSettings().setJavaScriptEnabled(true);
    	// Below 4.2 a page's scripts could reach every method of the object through reflection.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
    		mWebView.addJavascriptInterface(this,"HTMLVIEWER");
    	}
    	
    	mWebView.setPadding(10, 0, 10, 0);

    	/** WebViewClient setting */
    	setWebViewClient();
    }

    @JavascriptInterface
    public void pageReload(){
    	Utils.logging(this, "page reload event : "+ mPosition);
    	// Script interface calls arrive off the UI thread, so the callback and the WebView work
    	// are posted to it.
    	getActivity().runOnUiThread(new Runnable(){
    		public void run(){
    			mCallback.onPageReload(mPosition);
    			showFixedScreen(mCallback.getLoadingScreen());
    		}
    	});
    }
    
    private void setWebViewClient(){
    	mWebView.setWebViewClient(new WebViewClient(){
    		@Override 
    		public void onLoadResource(WebView view, String url){
    			super.onLoadResource(view, url);
    			Utils.logging(this, "[onLoadResource] : "+url);
    			// Only local files outside the assets are checked, which leaves out the
    			// asset-based loading and error screens.
    			if(url.startsWith("file://") && !url.startsWith("file:///android_asset/")){
    				/** page link가 눌려질때 이부분에 걸린다.*/
    				String filePath = url.replaceFirst("file://", "");
    				if(filePath.endsWith("html")){
    					// The page number is the text between the last '-' and the final five
    					// characters (".html"). Example: page-12.html trims to page-12, and the
    					// backward scan collects "21", reversed to "12". The scan stops before
    					// index 0, so with no '-' it returns everything except the first
    					// character.
    					char[] temp = filePath.substring(0,filePath.length()-5).toCharArray();
    					StringBuffer pageNum = new StringBuffer();
    					for(int i = temp.length - 1; i > 0; i--){
    						char c = temp[i]; 
    						if(c == '-') break;
    						pageNum.append(c);
    					}
    					mCallback.onPageLink(pageNum.reverse().toString());
    				}
    				// Any local resource that isn't found, html or not, reports this page's
    				// position as a failed conversion.
    				File file = new File(filePath);
    				if(!file.exists()){
    					Utils.logging(this, "file not exist");
    					mCallback.onConvertFailed(mPosition);
    				}
    			}
    			
       		}
    		
    		@Override 
    		public void onReceivedError(WebView view, int errorCode,String description,String failingUrl){
    			super.onReceivedError(view, errorCode, description, failingUrl);
    			Utils.logging(this, "[onReceivedError] errorCode : "+errorCode+" desc : "+description 
    					+ " url : " +failingUrl);
    		}
    		
    		// isEditorOn lasts across loads, so each finished page gets the editor state that was
    		// last requested.
    		@Override
    		public void onPageFinished(WebView view, String url){
    			/** 페이지 로딩이 끝난 이후 editor모드 on 작업해줘야함 */
    			if(isEditorOn){
    				turnOnEditorMode();
    			}else{
    				turnOffEditorMode();
    			}
    		}
    	});
    }
    
    public boolean isZoom(){
    	boolean bReturn = false;

    	if(mWebView != null){
    		float scale = mWebView.getScale();
    		float vh = mWebView.getHeight();
    		float ch = mWebView.getContentHeight();
    		
    		Utils.logging(this,"scale : "+scale+" vh : "+vh + " ch : "+ch);
    		
    		// Zoomed means the scale is more than 1.1 times the scale that would fit the whole
    		// content height. Example: a 1000 px view with 2000 of content gives a threshold of
    		// 0.55, so scale 1.0 is zoomed and 0.5 is not; with no view the result is false.
    		if(scale > vh/ch*1.1){
    			bReturn = true;
    		}else{
    			bReturn = false;
    		}
    	}
    	return bReturn;
    }
    
    public Picture getScreenshot(){
    	// null when the view has been destroyed.
    	return (mWebView != null) ? mWebView.capturePicture() : null;
    }
    
    // Pairs with the restore in onCreateView; mContent is saved as the raw HTML, before the
    // viewport header is added.
    @Override
    public void onSaveInstanceState(Bundle outState){
    	super.onSaveInstanceState(outState);
    	Utils.logging(this, "onSaveInstanceState");
    	outState.putInt(KEY_POSITION, mPosition);
    	outState.putString(KEY_CONTENT, mContent);
    	outState.putString(KEY_DATAPATH, mDataPath);
    	outState.putInt(KEY_PAGEWIDTH, mPageWidth);
    	outState.putInt(KEY_PAGEHEIGHT, mPageHeight);
    }
    
    // Wraps the html element's inner markup in head tags and hands it to getAllHTML, which
    // forwards it to onSaveCurrentPage; the view must exist.
    public void saveCurrentPage(){
    	/** JS에서 html 전체를 얻어와 HTMLVIEWER 인터페이스의 getAllHTML로 넘겨받는다. */
    	mWebView.loadUrl("javascript:window.HTMLVIEWER.getAllHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
    }
    
    public void getSelectedHTML(){
    	// The page's getSelectedHtml result is sent back through shareSelectedHTML.
    	mWebView.loadUrl("javascript:window.HTMLVIEWER.shareSelectedHTML(getSelectedHtml());");
    }
    
    // Each enable and disable method runs the page script function of the same name and, unlike
    // the editor toggles, needs the view to exist.
    public void enableDragNDropAll(){
    	mWebView.loadUrl("javascript:enableDragNDropAll();");
    }
    
    public void enableCreateNewDiv(){
    	mWebView.loadUrl("javascript:enableCreateNewDiv();");
    }
    
    public void enableSelect(){
    	mWebView.loadUrl("javascript:enableSelect();");
    }
    
    public void enableSortable(){
    	mWebView.loadUrl("javascript:enableSortable();");
    }
    
    public void disableDragNDropAll(){
    	mWebView.loadUrl("javascript:disableDragNDropAll();");
    }
    
    public void disableCreateNewDiv(){
    	mWebView.loadUrl("javascript:disableCreateNewDiv();");
    }
    
    public void disableSelect(){
    	mWebView.loadUrl("javascript:disableSelect();");
    }
    
    public void disableSortable(){
    	mWebView.loadUrl("javascript:disableSortable();");
    }
    
    @JavascriptInterface
    public void getAllHTML(String html){
    	// Called from page scripts on a non-UI thread and, unlike pageReload, forwarded straight
    	// to the callback without posting.
    	mCallback.onSaveCurrentPage(html);
    }
    
    @JavascriptInterface
    public void shareSelectedHTML(String html){
    	mCallback.shareSelectedHTML(html);
    }
    
    public void turnOnEditorMode(){
    	// The flag is set even with no view, so onPageFinished applies it to the next page that
    	// loads.
    	isEditorOn = true;
    	if(mWebView != null){
    		mWebView.loadUrl("javascript:editorModeOn();");
    	}
    }
    
    public void turnOffEditorMode(){
    	isEditorOn = false;
    	if(mWebView != null){
    		mWebView.loadUrl("javascript:editorModeOff();");
    	}
    }
    
    public int getCurrentMode(){
    	// Read by ViewerTouchListener so drag paging happens only in HTML_MODE.
    	return mViewMode;
    }
}
