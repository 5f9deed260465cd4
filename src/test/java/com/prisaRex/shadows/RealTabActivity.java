package com.prisaRex.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Lets the real TabActivity host its tabs. */
@Implements(TabActivity.class)
public class RealTabActivity {
}
