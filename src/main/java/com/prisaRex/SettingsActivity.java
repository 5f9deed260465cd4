package com.prisaRex;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings tab: view mode, viewer look (background colour, font size) and the editor.
 * CustomPreferenceManager reads what is chosen here.
 */
public class SettingsActivity extends PreferenceActivity {

	/**
	 * addPreferencesFromResource is deprecated. The three resources are added in turn and appear
	 * on screen in this order.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_general);
		addPreferencesFromResource(R.xml.pref_viewer_enviroment);
		addPreferencesFromResource(R.xml.pref_viewer_editor);
	}
}
