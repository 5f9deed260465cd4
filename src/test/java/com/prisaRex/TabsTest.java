/*
 * Tests the tab activity: open() prepares storage and builds CustomTabsActivity with the given
 * "type" extra. The first test checks that the four tabs carry the titles tab_1 to tab_4 and an
 * icon each, and that "showBookcase" selects tab 2 with the bookcase activity. The second checks
 * that "showExternal" and "showSearch" select the storage browser and the search.
 */
package com.prisaRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.prisaRex.shadows.NoSdkSandboxActivities;
import com.prisaRex.shadows.RealTabActivity;
import com.prisaRex.shadows.RealTabHost;
import com.prisaRex.shadows.RealTabSpec;
import com.prisaRex.ui.tabview.CustomTabsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabSpec.class, RealTabActivity.class, NoSdkSandboxActivities.class })
public class TabsTest {

	private static CustomTabsActivity open(String type) {
		Device.storage();
		Intent intent = new Intent().putExtra("type", type);
		return Robolectric.buildActivity(CustomTabsActivity.class, intent).setup().get();
	}

	@Test
	public void fourTabsWithTitleAndIconOpenOnTheNamedTab() {
		CustomTabsActivity act = open("showBookcase");
		TabHost host = act.getTabHost();
		TabWidget tabs = host.getTabWidget();
		assertEquals(4, tabs.getTabCount());
		int[] titles = { R.string.tab_1, R.string.tab_2, R.string.tab_3, R.string.tab_4 };
		// Each tab view must have a title matching its string resource and an icon with a
		// drawable.
		for (int i = 0; i < 4; i++) {
			TextView title = tabs.getChildTabViewAt(i).findViewById(R.id.title);
			assertEquals(act.getString(titles[i]), title.getText().toString());
			assertTrue(((android.widget.ImageView) tabs.getChildTabViewAt(i).findViewById(R.id.icon)).getDrawable() != null);
		}
		// showBookcase opens on index 2, and the activity hosted there is the bookcase.
		assertEquals(2, host.getCurrentTab());
		assertTrue(act.getLocalActivityManager().getCurrentActivity() instanceof BookcasePDFActivity);
	}

	@Test
	public void typeExtraChoosesStorageOrSearch() {
		assertTrue(open("showExternal").getLocalActivityManager().getCurrentActivity() instanceof ExternalStoragePDFActivity);
		assertTrue(open("showSearch").getLocalActivityManager().getCurrentActivity() instanceof SearchPDFActivity);
	}
}
