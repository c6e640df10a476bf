/*
 * Process-wide singleton that asks the user to make the Bluetooth adapter discoverable for 300
 * seconds. Callers call prepare with a context and an optional request code, then
 * tryAskingForBluetooth. Requests are throttled to one per 5000 ms. A request launched for a
 * result from an Activity blocks further requests until reportBluetoothRequestFinished is called.
 */
package com.evsalia.net.newrs.bt;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

public class BluetoothEnabler {
	private static final BluetoothEnabler instance = new BluetoothEnabler();
	
	private Context context;
	private Integer requestCode = null;
	/**
	 * Time of the last launched request in milliseconds; the starting value of 0 lets the first
	 * call through at once.
	 */
	private volatile long lastTime = 0;
	
	/**
	 * Cleared while a for-result request is outstanding; prepare and
	 * reportBluetoothRequestFinished set it again.
	 */
	private boolean mayGo = false;

	public static BluetoothEnabler get() {
		return instance;
	}
	
	public synchronized void prepare(Context context, Integer requestCode) {
		this.context = context;
		this.requestCode = requestCode;
		mayGo = true;
	}
	
	public synchronized void prepareAndTryAskingForBluetooth(Context context, Integer requestCode) {
		prepare(context, requestCode);
		tryAskingForBluetooth();
	}
	
	public synchronized void reportBluetoothRequestFinished() {
		mayGo = true;
	}
	
	public synchronized void tryAskingForBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || context == null) {
			return;
		}
		if (!mayGo) {
			return;
		}
		if (adapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			long now = System.currentTimeMillis();
			// For example, a call 3000 ms after the last launch does nothing, while a call 6000 ms
			// after it launches a new request.
			if (now - lastTime > 5000) {
				lastTime = now;
				Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
				discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
				
				if (requestCode != null && context instanceof Activity) {
					((Activity)context).startActivityForResult(discoverableIntent, requestCode);
					// Asks again only after reportBluetoothRequestFinished.
					mayGo = false;
				} else {
					// Without a request code or an Activity there is no result to wait for, so
					// mayGo stays set and only the time throttle applies.
					context.startActivity(discoverableIntent);
				}
			}
		}
	}
	
}
