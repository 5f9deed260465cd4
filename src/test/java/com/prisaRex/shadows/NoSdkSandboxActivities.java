package com.prisaRex.shadows;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The tabs' embedded activities are never SDK sandbox activities here. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class NoSdkSandboxActivities {

	@Implementation
	public static boolean isSdkSandboxActivityIntent(Object context, Intent intent) {
		return false;
	}
}
