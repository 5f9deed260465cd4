/*
 * Callbacks the hosting activity implements: data paths, loading and error screens, and device
 * metrics, plus page-link, reload, save, share and menu events.
 */
package com.prisaRex.htmlViewer;

import android.util.DisplayMetrics;

public interface OnViewRequestListener{
	void onPageReload(int position);
	void onConvertFailed(int position);
	String getDataFullPath();
	String getLoadingScreen();
	String getErrorScreen();
	void onShowMenu();
	DisplayMetrics getDeviceMetrics();
	void onPageLink(String page);
	void shareSelectedHTML(String html);
	void onSaveCurrentPage(String html);
	void onViewModeChange(); 
}
