package com.prisaRex.htmlViewer.editor;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.prisaRex.R;

/**
 * A simple {@link Fragment} subclass. The hosting activity must implement the
 * {@link ViewerEditorUIFragment.IEditorUIEventListener} interface to handle
 * interaction events.
 * 
 */
public class ViewerEditorUIFragment extends Fragment implements View.OnClickListener {
	private static int overlayUi_id = R.layout.viewer_editor_overlay_ui;
	View mOverlayUI;
	private IEditorUIEventListener mListener;

	public ViewerEditorUIFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public interface IEditorUIEventListener {
		public void IEditorUIOnButton1Clicked();

		public void IEditorUIOnButton2Clicked();

		public void IEditorUIOnButton3Clicked();

		public void IEditorUIOnButton4Clicked();

		public void IEditorUIOnButton5Clicked();

		public void IEditorUIOnButton6Clicked();

		public void IEditorUIOnButton7Clicked();

		public void IEditorUIOnButton2UnClicked();

		public void IEditorUIOnButton3UnClicked();

		public void IEditorUIOnButton4UnClicked();

		public void IEditorUIOnButton5UnClicked();

		public void IEditorUIOnButton6UnClicked();

		public void IEditorUIOnButton7UnClicked();
		

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The activity must implement the listener. A failed cast is rethrown with the
			// activity named in the message.
			mListener = (IEditorUIEventListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement IEditorUIEventListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mOverlayUI = inflater.inflate(overlayUi_id, container, false);
		mImageButton1 = (ImageButton)setListener(mOverlayUI.findViewById(R.id.imageButton1));
		mImageButton2 = (ImageButton)setListener(mOverlayUI.findViewById(R.id.imageButton2));
		mImageButton3 = (ImageButton)setListener(mOverlayUI.findViewById(R.id.imageButton3));
		mImageButton4 = (ImageButton)setListener(mOverlayUI.findViewById(R.id.imageButton4));
		mImageButton5 = (ImageButton)setListener(mOverlayUI.findViewById(R.id.imageButton5));
		mImageButton6 = (ImageButton)setListener(mOverlayUI.findViewById(R.id.imageButton6));
		mImageButton7 = (ImageButton)setListener(mOverlayUI.findViewById(R.id.imageButton7));

		return mOverlayUI;
	}

	// set all interested UIs to listen for click events
	public View setListener(View v) {
		if (v instanceof ImageButton) {
			v.setOnClickListener(this);
		}
		return v;
	}

	//// Overlay User Interface Buttons
	private ImageButton mImageButton1;
	private ImageButton mImageButton2;
	private ImageButton mImageButton3;
	private ImageButton mImageButton4;
	private ImageButton mImageButton5;
	private ImageButton mImageButton6;
	private ImageButton mImageButton7;
	// denotes whether any of the image buttons will be currently in a pressed
	// state
	private ImageButton mCurrentPressedImageButton;

	@Override
	public void onClick(View v) {
		// unClickEventHandler runs first because it decides whether this tap is a click or only a
		// change of pressed state.
		if(!unClickEventHandler(v)){
		switch (v.getId()) {

		case R.id.imageButton1: {
			// mCurrentPressedImageButton is this button, set moments earlier by
			// unClickEventHandler, so this resets button 1's own background.
			mCurrentPressedImageButton.setBackgroundResource(R.drawable.btn_default_transparent_normal);
			mCurrentPressedImageButton = null;
			mListener.IEditorUIOnButton1Clicked();
			break;
		}
		case R.id.imageButton2: {
			mListener.IEditorUIOnButton2Clicked();
			break;
		}
		case R.id.imageButton3: {
			mListener.IEditorUIOnButton3Clicked();
			break;
		}
		case R.id.imageButton4: {
			mListener.IEditorUIOnButton4Clicked();
			break;
		}
		case R.id.imageButton5: {
			mListener.IEditorUIOnButton5Clicked();
			break;
		}
		case R.id.imageButton6: {
			mListener.IEditorUIOnButton6Clicked();
			break;
		}
		case R.id.imageButton7: {
			mCurrentPressedImageButton.setBackgroundResource(R.drawable.btn_default_transparent_normal);
			mCurrentPressedImageButton = null;
			mListener.IEditorUIOnButton7Clicked();
			break;
		}
		}}
	}
	
	/**
	 * Precondition: mCurrentPressedImageButton is non-null. Buttons 1 and 7 have no unclick
	 * callback, so those ids fall through silently.
	 */
	private void unClick(){
		switch (mCurrentPressedImageButton.getId()) {

		case R.id.imageButton2: {
			mListener.IEditorUIOnButton2UnClicked();
			break;
		}
		case R.id.imageButton3: {
			mListener.IEditorUIOnButton3UnClicked();
			break;
		}
		case R.id.imageButton4: {
			mListener.IEditorUIOnButton4UnClicked();
			break;
		}
		case R.id.imageButton5: {
			mListener.IEditorUIOnButton5UnClicked();
			break;
		}
		case R.id.imageButton6: {
			mListener.IEditorUIOnButton6UnClicked();
			break;
		}
		}
	}

	// toggles the pressed state of the image buttons; returns true when the
	// click only changed the pressed state and must not be forwarded as a
	// click event
	private boolean unClickEventHandler(View v) {
		ImageButton currentButton = ((ImageButton) v);
		boolean handled = false;
		// Buttons 1 and 7 never stay pressed. They become the pressed button here only so that
		// onClick has a non-null button to reset; assigning before returning keeps onClick from
		// dereferencing null.
		if (currentButton.getId() == R.id.imageButton1 || currentButton.getId() == R.id.imageButton7) {
			// Any button that was already pressed gets its unclick callback and its normal look
			// before button 1 or 7 fires its click.
			if (mCurrentPressedImageButton != null) {
				mCurrentPressedImageButton.setBackgroundResource(R.drawable.btn_default_transparent_normal);
				unClick();		
			}
			mCurrentPressedImageButton = currentButton;
			return handled;
		} else if (currentButton.getId() == R.id.imageButton6 && mCurrentPressedImageButton == mImageButton4) {
			// button 6 keeps button 4 pressed
			return handled;
		} else if (mCurrentPressedImageButton != null) {
			// Once a button is pressed, clicking a different button moves the pressed state to it,
			// fires the old button's unclick and then the new one's click. Clicking the same
			// button again releases it.
			if (mCurrentPressedImageButton != currentButton) {
				mCurrentPressedImageButton.setBackgroundResource(R.drawable.btn_default_transparent_normal);
				unClick();	
				mCurrentPressedImageButton = currentButton;
				mCurrentPressedImageButton.setBackgroundResource(R.drawable.btn_default_selected);
				return handled;
			}
			else{
				mCurrentPressedImageButton.setBackgroundResource(R.drawable.btn_default_transparent_normal);
				unClick();		
				mCurrentPressedImageButton = null;
			}
				// Returning true here stops onClick from firing a click callback for the released button.
				handled = true;
		} else {
			// With nothing pressed, the tapped button becomes pressed and its click callback still
			// fires.
			mCurrentPressedImageButton = currentButton;
			mCurrentPressedImageButton.setBackgroundResource(R.drawable.btn_default_selected);
			return handled;
		}
		return handled;
	}
	
	/**
	 * Fires the pressed button's unclick callback before clearing, so the listener sees the
	 * release. It does nothing when no button is pressed.
	 */
	public void clearState(){
		if(mCurrentPressedImageButton != null){
			unClick();
			mCurrentPressedImageButton.setBackgroundResource(R.drawable.btn_default_transparent_normal);
			mCurrentPressedImageButton = null;
		}
	}
}
