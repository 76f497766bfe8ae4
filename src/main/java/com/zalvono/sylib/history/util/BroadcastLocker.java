/*
 * No-op lock whose acquire and release do nothing; MulticastLocker overrides both.
 */
package com.zalvono.sylib.history.util;

import android.app.Activity;

public class BroadcastLocker {
	public BroadcastLocker(Activity act) {
	
	}
	
	public void acquire() {
		
	}
	
	public void release() {
		
	}
}
