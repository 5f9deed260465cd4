package com.prisaRex.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.prisaRex.R;
import com.prisaRex.htmlViewer.WebviewFragment;

/**
 * Preference관련 클래스
 *
 */
public class CustomPreferenceManager {
	private Context mCon;

	public CustomPreferenceManager(Context con) {
		mCon = con;
	}

	/**
	 * 설정값 불러오기
	 */
	private SharedPreferences getPreference() {
		// Reads the app-wide default preferences file, so these values are shared with the
		// settings screens.
		return PreferenceManager.getDefaultSharedPreferences(mCon);
	}
	
	/**
	 * 기본 표시모드 설정 불러오기
	 */
	public int getPrefDefaultViewMode(){
		String prefViewModeKey = mCon.getResources().getString(
				R.string.pref_viewmode_key);
		String viewModeCode = getPreference().getString(prefViewModeKey, "");
		// Both "0" and any unset or unknown value map to HTML mode; only "1" maps to reflow.
		if(viewModeCode.equals("0")){
			return WebviewFragment.HTML_MODE;
		}else if(viewModeCode.equals("1")){
			return WebviewFragment.TEXT_REFLOW_MODE;
		}else{
			return WebviewFragment.HTML_MODE;
		}
	}
	/**
	 * pdf 배경색 설정 불러오기
	 */
	public String getPrefBackgroundColor(){
		String prefviewBackgroundColorKey = mCon.getResources().getString(
				R.string.pref_backgroundcolor_key);
		return getPreference().getString(prefviewBackgroundColorKey, "0");
	}
	
	/**
	 * 글자 크기 설정 불러오기
	 */
	public String getPrefFontSize(){
		String prefviewFontSizeKey = mCon.getResources().getString(
				R.string.pref_fontsize_key);
		return getPreference().getString(prefviewFontSizeKey, "0");
	}
	
	/**
	 * ues editor 설정 불러오기
	 */
	public boolean getPrefuseEditor(){
		String prefuseEditorKey = mCon.getResources().getString(
				R.string.pref_ues_editor_key);
		return getPreference().getBoolean(prefuseEditorKey, false);
	}
	
	
	/**
	 * ues aloha editor 설정 불러오기
	 */
	public boolean getPrefuseAlohaEditor(){
		String prefuseAlohaKey = mCon.getResources().getString(
				R.string.pref_use_aloha_editor_key);
		return getPreference().getBoolean(prefuseAlohaKey, false);
	}
	
	/**
	 * 저장된 바이너리의 경로를 불러온다
	 */
	public String getPrefBinaryPath(){
		// This key is a fixed literal, not a string resource, so getPrefBinaryPath and
		// setPrefBinaryPath must keep the same spelling.
		String binaryPathKey = "pdfutils_static";
		// Returns "0" when no path has been stored yet.
		return getPreference().getString(binaryPathKey, "0");
	}
	
	/**
	 * 바이너리의 경로를 설정해놓는다
	 * @param path
	 */
	public void setPrefBinaryPath(String path){
		String binaryPathKey = "pdfutils_static";
		SharedPreferences pref = getPreference();
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(binaryPathKey, path);
		// commit() writes synchronously, so the path is on disk before this method returns.
		editor.commit();
	}
	
	
}
