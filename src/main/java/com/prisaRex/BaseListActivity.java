package com.prisaRex;

import android.app.ListActivity;

/**
 * Base of the app's file list screens.
 */
public class BaseListActivity extends ListActivity {
}
