/*
 * Turns touches on an HtmlViewer into paging. onTouchEvent feeds every event to a GestureDetector
 * and always returns false, so the touch still reaches the page underneath. Flings change the item
 * directly. Scrolls go to HtmlViewer.scrollBy only when the current WebviewFragment is in HTML
 * mode and not zoomed. Single taps open the menu through the viewer.
 */
package com.prisaRex.htmlViewer;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.prisaRex.Utils;

public class ViewerTouchListener extends GestureDetector.SimpleOnGestureListener implements GestureDetector.OnGestureListener  {

	private final int SWIPE_MIN_DISTANCE = 80;
	private final int SWIPE_MAX_OFF_PATH = 150;
	private final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	private GestureDetector mGestureDetector;
	private HtmlViewer viewer;
	public ViewerTouchListener(HtmlViewer v){
		viewer = v;
		mGestureDetector = new GestureDetector(viewer.getContext(),this);
	}
	
	@Override
	public boolean onDown(MotionEvent e) {	
		Utils.logging(this,"onDown");
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
        // A fling that drifts more than 150 px vertically counts as vertical and does not page.
        if(Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH){
            return false;
        }
        
        boolean nextPage = false;
        // distance is start X minus end X, so a positive value means the finger moved left.
        // Example: distance 40 with velocityX -500 is under 80 px but fast enough, so setNextItem
        // runs; distance 40 at velocity 100 does nothing.
        float distance = e1.getX() - e2.getX();
        if(Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){
            nextPage = true;
        }
        
        if(distance > SWIPE_MIN_DISTANCE || (nextPage && distance > 0)){
            viewer.setNextItem();
        }else if(distance < -SWIPE_MIN_DISTANCE || (nextPage && distance < 0)){
            viewer.setPrevItem();
        }
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {      
		Utils.logging(this,"onLongPress");
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
        boolean bReturn = true;
        // Assumes a FragmentStatePagerAdapter whose items are WebviewFragments; instantiateItem
        // fetches the fragment at the current item.
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter)viewer.getAdapter();
        WebviewFragment frag = (WebviewFragment)adapter.instantiateItem(viewer, viewer.getCurrentItem());
        // While zoomed, the scroll is left to the WebView for panning; in modes other than HTML,
        // dragging never pages.
        if(frag.isZoom()){
        	bReturn = false;
        }else if(frag.getCurrentMode() == WebviewFragment.HTML_MODE){
        	viewer.scrollBy((int)distanceX,0);
        }
        
		return bReturn;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {
		Utils.logging(this,"onShowPress");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Utils.logging(this,"onSingleTapUp");		
		viewer.OnSingleTapUp(e);
		return true;
	}
	
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		Utils.logging(this,"onDoubleTapUp");
		viewer.OnDoubleTap(e);
		return false;
	}
	
	public boolean onTouchEvent(MotionEvent ev){
		// The detector's result is dropped here, so the callbacks' return values don't change
		// event routing; only their effects on the viewer count.
		mGestureDetector.onTouchEvent(ev);
		/** false로 넘겨주어 touch 이벤트가 하위 뷰로 넘어가도록 함 */
		return false;
	}
}
