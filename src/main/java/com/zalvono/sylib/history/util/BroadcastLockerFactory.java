/*
 * Returns MulticastLocker when Utilities reports multicast-lock support and the no-op
 * BroadcastLocker otherwise, so callers treat both alike.
 */
package com.zalvono.sylib.history.util;

import android.app.Activity;

public class BroadcastLockerFactory {

	public static BroadcastLocker getMulticastLock(Activity act) {
		BroadcastLocker locker;
		if (Utilities.isSupportMulticastLock()) {
			locker = new MulticastLocker(act);
		} else {
			locker = new BroadcastLocker(act);
		}
		return locker;
	}

}
