/*
 * Stand-in for the ad service's request: it only takes the call that the tabs screen makes.
 */
package com.google.ads;

public class AdRequest {

	public void addTestDevice(String deviceId) {
	}
}
