package com.evsalia.net.newrs.net;

import android.net.wifi.WifiManager;

/**
 * Shares one Wi-Fi multicast lock among all instances through a static count. The first instance
 * creates and acquires the lock, each instance adds one to the count, and the lock is released
 * when the count returns to zero. For example, two open discoverers give a count of 2: closing one
 * leaves the lock held, and closing both releases it.
 */
class CountedMulticastLock {
	
	private static int count = 0;
	private static WifiManager.MulticastLock _wifiLock = null;
	
	private boolean released = false;

	CountedMulticastLock(WifiManager wifi) {
		retain(wifi);
	}
	
	private static synchronized void release() {
		--count;
		if (count <= 0) {
			count = 0;
			if (_wifiLock != null) {
				_wifiLock.release();
				_wifiLock = null;
			}
		}
	}
	
	private static synchronized void retain(WifiManager wifi) {
		if (_wifiLock == null) {
			_wifiLock = wifi.createMulticastLock(
					"com.evsalia.net.rs1.SharedMulticastLock"
			);
			_wifiLock.setReferenceCounted(true);
            _wifiLock.acquire();
		}
		++count;
	}
	
	void unlockOnce() {
		synchronized(this) {
			// The released flag makes each instance decrement the shared count at most once.
			if (!released) {
				release();
				released = true;
			}
		}
	}
	
}
