/*
 * Tests that each choice made on the settings screen is what CustomPreferenceManager reads back,
 * by clicking rows of the preference list and items in the dialogs they open. choose() clicks a
 * row by its key and pick() clicks an item in the newest dialog, so each pick must follow the
 * choose that opened its dialog. The last test only checks that the curation screen shows its
 * layout.
 */
package com.prisaRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.prisaRex.preference.CustomPreferenceManager;
import com.prisaRex.preference.FontSizePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@SuppressWarnings("deprecation")
	private static void choose(SettingsActivity act, int keyId) {
		PreferenceScreen screen = act.getPreferenceScreen();
		ListAdapter rows = screen.getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// Rows are matched by preference key, not by title, so the lookup does not depend on
			// displayed text.
			if (act.getString(keyId).equals(((Preference) rows.getItem(i)).getKey())) {
				shadowOf(act.getListView()).performItemClick(i);
				return;
			}
		}
		// A missing key fails with the key's name instead of a silent no-op.
		throw new AssertionError("no preference " + act.getString(keyId));
	}

	private static void pick(int item) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		// ListPreference closes its dialog through a view post that Robolectric's dialog window
		// does not run; the close is what stores the choice.
		dialog.dismiss();
		// Idling lets the stored value be written before the next read through the manager.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void whatIsChosenIsWhatTheViewerReads() {
		SettingsActivity act = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		CustomPreferenceManager cpm = new CustomPreferenceManager(act);
		// Before any choice the view mode reads as the default, 2.
		assertEquals(2, cpm.getPrefDefaultViewMode());

		choose(act, R.string.pref_viewmode_key);
		pick(1);
		assertEquals(1, cpm.getPrefDefaultViewMode());

		choose(act, R.string.pref_backgroundcolor_key);
		pick(1);
		assertEquals(act.getResources().getStringArray(0x7f0a0003)[1], cpm.getPrefBackgroundColor());

		choose(act, R.string.pref_fontsize_key);
		assertTrue(act.getPreferenceScreen().findPreference(act.getString(R.string.pref_fontsize_key)) instanceof FontSizePreference);
		AlertDialog sizes = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The font size dialog offers nine sizes, and the item at index 2 is stored as "18".
		assertEquals(9, sizes.getListView().getAdapter().getCount());
		pick(2);
		assertEquals("18", cpm.getPrefFontSize());

		// One click on each of the two editor rows is enough for both to read true.
		choose(act, R.string.pref_ues_editor_key);
		choose(act, R.string.pref_use_aloha_editor_key);
		assertTrue(cpm.getPrefuseEditor());
		assertTrue(cpm.getPrefuseAlohaEditor());
	}

	@Test
	public void curationShowsItsLayout() {
		CurationPDFActivity act = Robolectric.buildActivity(CurationPDFActivity.class).setup().get();
		ViewGroup content = act.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof FrameLayout);
	}
}
