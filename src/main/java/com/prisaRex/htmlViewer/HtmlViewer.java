/*
 * A ViewPager that moves between items through its own gesture handling instead of ViewPager's
 * built-in dragging. Both touch hooks pass every event to a ViewerTouchListener, and its gesture
 * callbacks call scrollBy and the setNextItem, setPrevItem and setCurrItem methods. scrollBy adds
 * up horizontal drag in mSavedX, stops drags past the first or last item, and changes item once
 * the drag comes close to a full page width. setAdapter stores the item count that sets those
 * bounds. Single taps go to the OnViewRequestListener, which must be set before the first tap.
 */
package com.prisaRex.htmlViewer;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.prisaRex.Utils;

/**
 * @Description : HtmlViewerActivity에서 Viewpager, webview를 이용해서 보여주는 부분만 
 *                따로 빼놓은 view class  
 */
public class HtmlViewer extends ViewPager{
	/**
	 * In pixels: when the view width minus the total drag falls below this, scrollBy moves to the
	 * next or previous item.
	 */
	private static final int HORIZONTAL_ITEM_CHANGE_THRESHOLD = 100;
	private OnViewRequestListener mOnViewRequestListener;
	private ViewerTouchListener mViewerTouchListener;

	/**
	 * Net horizontal drag since the last item change or snap-back; a negative value means a drag
	 * toward the previous item, and each set*Item method sets it back to 0.
	 */
	private int mSavedX = 0;
	private int mCount = 0;

	public HtmlViewer(Context context) {
		super(context);
		mViewerTouchListener = new ViewerTouchListener(this);
	}
	
	public HtmlViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewerTouchListener = new ViewerTouchListener(this);
	}
	
	public void setOnViewRequestListener(OnViewRequestListener listener){
		mOnViewRequestListener = listener;
	}
	
	/**
	 * Both touch hooks return the listener's result, which is always false, so each event still
	 * goes on to the child WebView while the gesture detector also sees it.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mViewerTouchListener.onTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mViewerTouchListener.onTouchEvent(ev);
	}
	
	@Override
	public void scrollBy(int x, int y) {
		mSavedX += x;
		int curr = getCurrentItem();
				
		Utils.logging(this, "x : " + x + "savedX : " + mSavedX + " curr : " + curr + " count : " + mCount + " width : " + getWidth());
		
		/** 첫페이지와 마지막페이지에서는 swipe 금지 */
        if(curr == 0 && mSavedX < 0){
        	// Snapping back also resets mSavedX, so the drag has to start again from zero.
        	setCurrItem();
        }else if (curr == (mCount-1) && mSavedX > 0){
        	setCurrItem();
        }else{
        	/** 세로 방향 이동은 무시하고 가로로만 스크롤 */
        	super.scrollBy(x, 0);
        	
        	// Example: width 720 with mSavedX at 600 and x = 40 gives 640; 720 - 640 = 80 is under
        	// 100, so setNextItem runs.
        	if(getWidth() - Math.abs(mSavedX) < HORIZONTAL_ITEM_CHANGE_THRESHOLD){
            	if(mSavedX < 0){
            		setPrevItem();
            	}else{
            		setNextItem();
            	}
            }
        }
	}

	public void setNextItem(){
		mSavedX = 0;
		setCurrentItem(getCurrentItem()+1,true);
	}
	
	public void setPrevItem(){
		mSavedX = 0;
		setCurrentItem(getCurrentItem()-1,true);
	}
	
	public void setCurrItem(){
		mSavedX = 0;
		setCurrentItem(getCurrentItem(),true);
	}
	
	public void OnDoubleTap(MotionEvent e){
	}
	
	public void OnSingleTapUp(MotionEvent e){
		mOnViewRequestListener.onShowMenu();
	}
	
	@Override
	public void setAdapter(PagerAdapter adapter){
		super.setAdapter(adapter);
		// The count is read only here, so the adapter must be non-null, and scrollBy's bounds use
		// the count from when the adapter was set.
		mCount = adapter.getCount();
	}
}
