/*
 * Binds each RowItem of the list to a row view: getView inflates the layout resource passed to the
 * constructor only when no recycled view is handed in, then writes the item's icon and name into
 * that view.
 */
package com.prisaRex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Shows RowItems in the layout given, which holds files_entry_fileicon and files_entry_filename.
 */
public class FileListViewAdapter extends ArrayAdapter<RowItem> {
	private final int resourceId;

	public FileListViewAdapter(Context context, int resourceId, List<RowItem> items) {
		super(context, resourceId, items);
		this.resourceId = resourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is and only its icon and text are overwritten, so every
		// field a row shows has to be set again on each call, or a row would keep what an earlier
		// item put there.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
		}
		RowItem item = getItem(position);
		((ImageView) convertView.findViewById(R.id.files_entry_fileicon)).setImageResource(item.getImageId());
		((TextView) convertView.findViewById(R.id.files_entry_filename)).setText(item.getfileName());
		return convertView;
	}
}
