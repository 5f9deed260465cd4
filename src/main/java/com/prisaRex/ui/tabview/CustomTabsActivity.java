/*
 * Builds a screen of four tabs, each hosting another activity, with an ad view below them.
 * onCreate adds the tabs before it picks the starting tab from the launching intent's "type"
 * extra. The ad view found in onCreate is loaded on every resume, stopped on pause and destroyed
 * on destroy, so that lookup must happen before those callbacks run.
 */
package com.prisaRex.ui.tabview;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.prisaRex.BookcasePDFActivity;
import com.prisaRex.ExternalStoragePDFActivity;
import com.prisaRex.R;
import com.prisaRex.SearchPDFActivity;
import com.prisaRex.SettingsActivity;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

/**
 * 탭바로 구성된 액티비티
 * 
 * 
 */
public class CustomTabsActivity extends TabActivity {

	private TabHost tabHost;

	/**
	 * These indexes follow the order in which setTabs adds tabs; the settings tab, added fourth,
	 * is index 3 and has no constant.
	 */
	private final int externalTab = 0;
	private final int searchTab = 1;
	private final int bookcaseTab = 2;

	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabview_main);

		// 인텐트 발신자 확인
		String type = getIntent().getStringExtra("type");
		// 광고
		adView = (AdView) findViewById(R.id.ad);
		// 탭을 구성한다
		setTabs();

		// Any other type value leaves the current tab unchanged.
		if (type.equals("showExternal")) {
			tabHost.setCurrentTab(externalTab);
		} else if (type.equals("showSearch")) {
			tabHost.setCurrentTab(searchTab);

		} else if (type.equals("showBookcase")) {
			tabHost.setCurrentTab(bookcaseTab);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// 광고 테스트 디바이스 설정
		AdRequest request = new AdRequest();
		// Marks requests from this one device as test requests.
		request.addTestDevice("60C15C56ACFA0B8FEC77D11B5DB675BC");
		adView.loadAd(request);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adView.destroy();

	}

	@Override
	protected void onPause() {
		super.onPause();
		adView.stopLoading();

	}

	private void setTabs() {

		tabHost = getTabHost();
		Intent choosePDF = new Intent(this, ExternalStoragePDFActivity.class);
		addTab(R.string.tab_1, R.drawable.device_external, choosePDF);
		Intent searchPDF = new Intent(this, SearchPDFActivity.class);
		addTab(R.string.tab_2, R.drawable.folder_search, searchPDF);
		Intent bookcasePDF = new Intent(this, BookcasePDFActivity.class);
		addTab(R.string.tab_3, R.drawable.bookscase, bookcasePDF);
		Intent preference = new Intent(this, SettingsActivity.class);
		addTab(R.string.tab_4, R.drawable.system_preferences, preference);
	}

	private void addTab(int labelId, int drawableId, Intent intent) {
		// The tag is built from the label resource id, so tags stay distinct while label ids
		// differ.
		TabHost.TabSpec spec = tabHost.newTabSpec("tab" + labelId);

		// Passing the tab widget as parent with attachToRoot false sets layout params from it, but
		// leaves the attaching to tabHost.addTab.
		View tabIndicator = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, getTabWidget(), false);
		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		title.setText(labelId);
		title.setTypeface(null, Typeface.BOLD);
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setImageResource(drawableId);

		spec.setIndicator(tabIndicator);
		// Makes the tab host start this intent's activity as the tab's content.
		spec.setContent(intent);

		tabHost.addTab(spec);

	}
}
