/*
 * Binds ReadInfo records into bookcase rows and turns touches on each row into calls on the owning
 * BookcasePDFActivity. getView fills a recycled row through a ViewHolder and stores the row's
 * position in it. One shared MyGestureDetector receives every row's touches and resolves the
 * touched item on onDown. A single tap then asks the activity to open the viewer at that position,
 * and a long press shows a delete dialog that goes through the activity's removeReadInfo.
 */
package com.prisaRex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class BookcaseListViewAdapter extends ArrayAdapter<ReadInfo> {

	Context context;
	BookcasePDFActivity act;
	LayoutInflater mInflater;
	
	/**
	 * getView needs the other constructor, because this one leaves mInflater, act and
	 * mMyGestureDetector null.
	 */
	public BookcaseListViewAdapter(Context context, int resourceId,	List<ReadInfo> items) {
		super(context, resourceId, items);
		this.context = context;
	}
	
	/**
	 * The application context is used for inflating and string lookups, and the activity for
	 * callbacks and the dialog's parent.
	 */
	public BookcaseListViewAdapter(BookcasePDFActivity act, int resourceId,	List<ReadInfo> items) {
		super(act.getApplicationContext(), resourceId, items);
		this.act = act;
		this.context = act.getApplicationContext();
		mInflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mMyGestureDetector = new MyGestureDetector(context);
	}
	
	
	@Override
	public ReadInfo getItem(int position) {
		return super.getItem(position);
	}
	View.OnTouchListener gestureListener;
	
	/* view holder pattern */
	private class ViewHolder {
		LinearLayout root;
		TextView pdfName;
		TextView author;
		TextView readDate;
		TextView page;
		ImageView imageView;
		int position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		ReadInfo readInfoItem = getItem(position);
		ViewHolder holder = null;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bookcase_list_row, null);
			holder = new ViewHolder();
			holder.root = (LinearLayout) convertView.findViewById(R.id.bookcase_list_row_root);
			holder.pdfName = (TextView) convertView.findViewById(R.id.pdf_title);
			holder.author = (TextView) convertView.findViewById(R.id.author);
			holder.readDate = (TextView) convertView.findViewById(R.id.readDate);
			holder.page = (TextView) convertView.findViewById(R.id.page);
			holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.pdfName.setText(readInfoItem.getPdfName());
		holder.author.setText(readInfoItem.getAuthor());
		// Page number followed by the R.string.page suffix.
		holder.page.setText(readInfoItem.getPage()+context.getString(R.string.page));
		holder.readDate.setText(context.getString(R.string.recently_read)+readInfoItem.getDate());
		
		// onDown reads this back from the touched view's tag to find which item was pressed.
		holder.position = position;
		
		String imgpath = readInfoItem.getThumbnail();
		// Rows without a thumbnail get the plain icon and no click listener back, since the view may
		// be recycled from a row that had one.
		if (imgpath != null){
			Uri uri = Uri.parse(imgpath);
			holder.imageView.setImageURI(uri);
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					act.expandingImg(v);
				}
			});
		} else {
			holder.imageView.setImageResource(R.drawable.pdf_icon72x72);
			holder.imageView.setOnClickListener(null);
		}
		
		/* SimpleOnGestureListener를 상속받은객체를 터치 리스너로 등록 */
		holder.root.setOnTouchListener(mMyGestureDetector);
		
		return convertView;
	}

	/**
	 * Removes by position from the adapter's list and redraws. Unlike the activity's
	 * removeReadInfo, it touches neither the database nor the data folder.
	 */
	protected void removeReadInfo(int position) {
		remove(getItem(position));
		notifyDataSetChanged();
	}
	
	MyGestureDetector mMyGestureDetector;

	/* SimpleOnGestureListener를 상속받아 커스터마이징 함 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
		private GestureDetector gestureDetector;
		Context mContext;
		View mView;
		ViewHolder holder;
		ReadInfo currRI;
		public MyGestureDetector(Context context) {
			mContext = context;
			gestureDetector = new GestureDetector(context, this);
		}

		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			mView = v;
			/* 콘텐츠 클릭을 위해 touch 이벤트를 view로 전달 */
			v.onTouchEvent(ev);
			/* SimpleOnGestureListener를 상속받은객체를 GestureDetector에셋  */
			return gestureDetector.onTouchEvent(ev);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			Utils.logging(this, "onDown");
			holder = (ViewHolder)mView.getTag();
			currRI = getItem(holder.position); // key가 되는 현재 ReadInfo
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Utils.logging(this, "onSingleTapConfirmed");
			act.loadHtmlViewer(holder.position);
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			Utils.logging(this, "onLongPress");
			menuDialog();
		}
		/**
		 * The dialog is built on the ListView's context, which belongs to the activity, rather
		 * than on the stored application context.
		 */
		private void menuDialog(){
			final String delete = context.getResources().getString(R.string.delete);
			final CharSequence[] additionalMenus = { delete };
			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(act.lv.getContext());
			dlgBuilder.setTitle(currRI.getPdfName());
			dlgBuilder.setItems(additionalMenus, new DialogInterface.OnClickListener() { 
				@Override
				public void onClick(DialogInterface dialog, int position) {
					switch (position) {
					// Index matches the single entry in additionalMenus.
					case 0: // Delete
						// Deleting through the activity removes the list row, the database record
						// and the MD5-named data folder together.
						act.removeReadInfo(currRI);
						break;
					default:
						break;
					}
				}
			});
			AlertDialog alert = dlgBuilder.create();
			alert.show();
		}
	}
}
