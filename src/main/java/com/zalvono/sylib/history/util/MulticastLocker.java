/*
 * Wraps a Wi-Fi multicast lock created through WifiManager, which lets the device receive
 * multicast packets while the lock is held; acquire and release forward to it.
 */
package com.zalvono.sylib.history.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;

public class MulticastLocker extends BroadcastLocker {

	private WifiManager.MulticastLock mLock = null;
	
	public MulticastLocker(Activity act) {
		super(act);
		WifiManager wifiManager = (WifiManager) act.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mLock = wifiManager.createMulticastLock("mylock");
	}
	

	@Override
	public void acquire() {
		if (mLock != null) {
			mLock.acquire();
		}
	}

	@Override
	public void release() {
		// Skipped unless the lock is held, so calling release without an earlier acquire does
		// nothing.
		if (mLock != null && mLock.isHeld()) {
			mLock.release();
		}
	}
}
