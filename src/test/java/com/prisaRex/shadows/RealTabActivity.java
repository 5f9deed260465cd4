package com.prisaRex.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/** Lets the real TabActivity host its tabs (an activity group shadow, as Robolectric expects). */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivityGroup {
}
