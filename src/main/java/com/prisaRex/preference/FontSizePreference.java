/*
 * Shows a list preference whose dialog offers font sizes from 14 to 30 in steps of 2, each row
 * drawn at its own size. It saves the chosen size string under the preference key. The adapter and
 * the click handler both read the size list built when the dialog is prepared, so they depend on
 * that step running first.
 */
package com.prisaRex.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

public class FontSizePreference extends ListPreference {

	private List<String> mFontSize;

	public FontSizePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		mFontSize = new ArrayList<String>();
		// Yields nine values, 14, 16, and so on up to 30, since 32 fails the bound.
		for (int i = 14; i < 32; i += 2) {
			mFontSize.add(String.valueOf(i));
		}

		String selectedFontSize = getSharedPreferences().getString(getKey(), "");
		// An unset value or one not in the list gives -1, so no row starts checked.
		int checked_item = mFontSize.indexOf(selectedFontSize);
		FontAdapter adapter = new FontAdapter();
		builder.setSingleChoiceItems(adapter, checked_item, this);
		// With both buttons cleared, tapping a row saves it at once through onClick.
		builder.setPositiveButton(null, null);
		builder.setNegativeButton(null, null);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dialog button codes are negative, so this check lets only row taps inside the list
		// through.
		if ((which >= 0) && (which < mFontSize.size())) {
			String selectedFontSize = mFontSize.get(which);

			SharedPreferences.Editor editor = getSharedPreferences().edit();
			editor.putString(getKey(), selectedFontSize);
			editor.commit();

			dialog.dismiss();
			callChangeListener(selectedFontSize);
		}
	}

	public class FontAdapter extends BaseAdapter {

		public int getCount() {
			return mFontSize.size();
		}

		public Object getItem(int position) {
			return mFontSize.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the recycled row when one is given and otherwise inflates the platform
		 * single-choice row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(
						android.R.layout.select_dialog_singlechoice,
						parent, false);
			}

			if (v != null) {
				CheckedTextView tv = (CheckedTextView) v
						.findViewById(android.R.id.text1);
				tv.setText(mFontSize.get(position) + "PT abcdefABCDEF");
				// parseInt always gets one of the integer strings made by the loop, and the size
				// is taken in the default scaled units.
				tv.setTextSize(Integer.parseInt(mFontSize.get(position)));
			}

			return v;
		}
	}
}
