/*
 * Shows an overlay control panel for the viewer: page number labels, a seek bar, previous and next
 * arrows and a row of image buttons. Clicks and user seek-bar moves are forwarded to the host
 * activity, which must implement IGeneralMenuEventListener or onAttach throws. The page count and
 * current page come from newInstance, survive recreation through the saved-state bundle, and are
 * pushed into the views in onCreateView; setCurrentPage keeps them in step afterwards. The
 * fullscreen button is handled here, and the text-setting button hides this fragment before
 * notifying the host.
 */
package com.prisaRex.htmlViewer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prisaRex.R;

public class GeneralUIFragment extends Fragment implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	private Activity mAct;
	private ImageView prev, next;
	private ImageButton imageButton1, imageButton2, imageButton3, imageButton4,
			imageButton5, imageButton6;// uipannel
	private TextView currentpage, maxpage;
	private SeekBar pageseeker;
	private boolean useEditor, useAlohaEditor;
	/**
	 * Layout inflated as the overlay; it has to contain every id looked up in onCreateView, or the
	 * casts and setters there fail.
	 */
	private static int overlayUi_id = R.layout.viewer_general_overlay_ui;
	View mOverlayUI;

	/**
	 * These defaults apply only to an instance built without newInstance and restored without
	 * saved state.
	 */
	private int mMaxPageCount = 1;
	private int mCurrentPage = 1;
	/**
	 * Bundle keys carry the class name so they stay apart from other entries in the same saved
	 * state.
	 */
	private final String KEY_MAXPAGECOUNT = "GeneralUIFragment:MaxPageCount";
	private final String KEY_CURRENTPAGE = "GeneralUIFragment:CurrentPage";

	private IGeneralMenuEventListener mListener;

	// fullscreen
	private boolean isFullScreen = false;

	/**
	 * The page index starts at 0 and is shown as page+1, while the seek bar uses the same 0-based
	 * value against a maximum of maxPageCount - 1, the last page.
	 */
	public static GeneralUIFragment newInstance(int maxPageCount, int page) {
		GeneralUIFragment fragment = new GeneralUIFragment();
		fragment.mMaxPageCount = maxPageCount;
		fragment.mCurrentPage = page;

		return fragment;
	}

	public interface IGeneralMenuEventListener {
		void IGeneralMenuOnButton1Clicked(View v);

		void IGeneralMenuOnButton2Clicked(View v);

		void IGeneralMenuOnButton3Clicked(View v);

		void IGeneralMenuOnButton4Clicked(View v);

		void IGeneralMenuOnButton5Clicked(View v);

		void IGeneralMenuOnButton6Clicked(View v);

		void OnPrevClicked(View v);

		void OnNextClicked(View v);

		void OnSeekBarEvent(SeekBar seekBar, int progress, boolean fromUser);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment recreated by the system comes back through the default constructor.
		if (savedInstanceState != null) {
			// Each key falls back to the current field value if it is missing from the bundle.
			mMaxPageCount = savedInstanceState.getInt(KEY_MAXPAGECOUNT, mMaxPageCount);
			mCurrentPage = savedInstanceState.getInt(KEY_CURRENTPAGE, mCurrentPage);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_MAXPAGECOUNT, mMaxPageCount);
		outState.putInt(KEY_CURRENTPAGE, mCurrentPage);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for this fragment's own use; the listener below is the same activity seen through
		// the callback interface.
		mAct = activity;
		// Verify that the host activity implements the callback interface
		try {
			// Keep the listener so we can send events to the host
			mListener = (IGeneralMenuEventListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement IGeneralMenuEventListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mOverlayUI = inflater.inflate(overlayUi_id, container, false);
		imageButton1 = (ImageButton) setListener(mOverlayUI
				.findViewById(R.id.imageButton1));
		imageButton2 = (ImageButton) setListener(mOverlayUI
				.findViewById(R.id.imageButton2));

		imageButton3 = (ImageButton) setListener(mOverlayUI
				.findViewById(R.id.imageButton3));

		imageButton4 = (ImageButton) setListener(mOverlayUI
				.findViewById(R.id.imageButton4));

		imageButton5 = (ImageButton) setListener(mOverlayUI
				.findViewById(R.id.imageButton5));

		imageButton6 = (ImageButton) setListener(mOverlayUI
				.findViewById(R.id.imageButton6));

		pageseeker = (SeekBar) setListener(mOverlayUI
				.findViewById(R.id.pageseeker));// seekBar
		// Example: 10 pages gives max 9, so progress 0 to 9 maps to shown pages 1 to 10.
		pageseeker.setMax(mMaxPageCount - 1);
		pageseeker.setProgress(mCurrentPage);

		next = (ImageView) setListener(mOverlayUI.findViewById(R.id.next));
		prev = (ImageView) setListener(mOverlayUI.findViewById(R.id.prev));

		currentpage = (TextView) mOverlayUI.findViewById(R.id.currentpage);
		
		// Buttons 4 and 5 are hidden and have no case in onClick, so they send no events.
		imageButton4.setVisibility(View.GONE);
		imageButton5.setVisibility(View.GONE);

		currentpage.setText(String.valueOf(mCurrentPage + 1));
		
		maxpage = (TextView) mOverlayUI.findViewById(R.id.maxpage);
		maxpage.setText(String.valueOf(mMaxPageCount));

		return mOverlayUI;
	}

	/**
	 * ImageButton is itself an ImageView, so both of those branches give it the click listener;
	 * other view types are returned without a listener.
	 */
	public View setListener(View v) {
		if (v instanceof ImageButton) {
			v.setOnClickListener(this);
		} else if (v instanceof SeekBar) {
			((SeekBar) v).setOnSeekBarChangeListener(this);
		} else if (v instanceof ImageView) {
			v.setOnClickListener(this);
		}
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButton1: {
			onButton1Clicked(v);
			break;
		}
		case R.id.imageButton2: {// fullscreen
			onButton2Clicked(v);
			break;
		}

		case R.id.imageButton3: {// TEXT_SETTING
			onButton3Clicked(v);
			break;
		}


		case R.id.imageButton6: {// OPEN
			onButton6Clicked(v);
			break;
		}

		case R.id.next: {
			onNextClicked(v);
			break;
		}

		case R.id.prev: {
			onPrevClicked(v);
			break;
		}
		default:
			break;
		}
	}

	private void onPrevClicked(View v) {
		mListener.OnPrevClicked(v);
	}

	private void onNextClicked(View v) {
		mListener.OnNextClicked(v);
	}

	private void onButton1Clicked(View v) {
		mListener.IGeneralMenuOnButton1Clicked(v);
	}

	private void onButton2Clicked(View v) {
		//fullscreen
		FragmentActivity act = getActivity();
		 // Enter and exit flip FLAG_FULLSCREEN and FLAG_FORCE_NOT_FULLSCREEN as a pair, so only
		 // one of them is set at a time; the title bar's parent is hidden or shown too, and any
		 // failure in finding it is ignored.
		 if(!isFullScreen){
		    try{
			((View) act.findViewById(android.R.id.title).getParent()).setVisibility(View.GONE);
		   }catch(Exception anr){}

		    //hide actionBar and Status bar
		    act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		    isFullScreen = true;
		 }else{
		    try {
			((View) act.findViewById(android.R.id.title).getParent()).setVisibility(View.VISIBLE);
		    } catch(Exception anr){}

		    //show actionBar and Status bar
		    act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		    act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    isFullScreen = false;
		 }	
	}

	private void onButton3Clicked(View v) {
			// commit only schedules the hide, so it takes effect after this method and the host
			// callback return.
			GeneralUIFragment.this.getActivity().getSupportFragmentManager()
						.beginTransaction().hide(GeneralUIFragment.this)
						.commit();
		mListener.IGeneralMenuOnButton3Clicked(v);
	}

	private void onButton6Clicked(View v) {
		mListener.IGeneralMenuOnButton6Clicked(v);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags are forwarded; setProgress calls from onCreateView and setCurrentPage
		// arrive with fromUser false and so do not loop back to the host.
		if (fromUser)
			mListener.OnSeekBarEvent(seekBar, progress, fromUser);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * page is 0-based: the seek bar takes it directly and the label shows page+1. Before
	 * onCreateView the views are null, so only the field changes, and onCreateView applies it
	 * later.
	 */
	public void setCurrentPage(int page) {
		mCurrentPage = page;
		if (pageseeker != null)
			pageseeker.setProgress(page);
		if (currentpage != null)
			currentpage.setText(String.valueOf(page + 1));
	}
}
