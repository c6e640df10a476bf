/*
 * Drives Bluetooth device discovery on a daemon timer and feeds the results into a
 * ServicesCollector. The constructor registers a broadcast receiver and schedules two periodic
 * tasks: one starts a scan every 5000 ms, and the other asks BluetoothEnabler for discoverability
 * every 3000 ms. Both tasks do nothing unless the context is a FullscreenWildActivity in the
 * foreground. Found devices update the collector, and each finished scan increments its cycle. One
 * lock guards running and mayScan across the timer, receiver and caller threads; pause and resume
 * gate scanning without stopping the timer.
 */
package com.evsalia.net.newrs.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evsalia.net.newrs.Discoverer;
import com.evsalia.net.newrs.ServicesCollector;
import com.evsalia.net.newrs.WConnection;
import com.evsalia.wild.FullscreenWildActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements scanning for bluetooth devices and periodically asks
 * to keep the local adapter discoverable while the activity is in foreground.
 */
public class BtDiscoverer extends Discoverer {
	private static final String TAG = WConnection.class.getName();

	// timer schedule
	private static final long START_DISCOVERY_INITIAL_DELAY = 100;
	private static final long ENSURE_DISCOVERABLE_INITIAL_DELAY = 50;
	private static final long ENSURE_DISCOVERABLE_DELAY = 3000;
	private static final long START_DISCOVERY_PERIOD = 5000;
	
	private final Object lifecycleLock = new Object();
	private boolean running = false;
	
	private boolean mayScan = true;

	private final Context context;
	private final BluetoothAdapter bluetoothAdapter;
	private final Timer timer;
	
	/**
	 * Builds the id as name;description;BT, so Tab and AA give Tab;AA;BT; returns null if either
	 * part is null.
	 */
	public static String formatServiceId(String name, String description) {
		if (name == null || description == null)
			return null;
		else
			return String.format("%s;%s;BT", name, description);
	}
	
	public BtDiscoverer(Context context, BluetoothAdapter adapter) {
		super(
			formatServiceId(adapter.getName(), adapter.getAddress()), 
			new ServicesCollector(null)
		);
		this.context = context;

		this.bluetoothAdapter = adapter;
		// Daemon timer, so its thread does not keep the process alive.
		this.timer = new Timer(TAG, true);
		

		// Registration and scheduling happen under the lock, so no task or broadcast can act on
		// state before running is true.
		synchronized (lifecycleLock) {
			running = true;
			
			context.registerReceiver(discoveryEventsReceiver, 
					new IntentFilter(BluetoothDevice.ACTION_FOUND)
			);
			context.registerReceiver(discoveryEventsReceiver, 
					new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
			);
			timer.schedule(ensureDiscoverableTask,
							ENSURE_DISCOVERABLE_INITIAL_DELAY, ENSURE_DISCOVERABLE_DELAY);
			timer.schedule(discoveryStarterTask,
					START_DISCOVERY_INITIAL_DELAY, START_DISCOVERY_PERIOD);
		}
	}
	
	/**
	 * Only a FullscreenWildActivity that reports itself in the foreground counts; any other
	 * context makes both timer tasks skip their work.
	 */
	private boolean isContextValid() {
		if (context instanceof FullscreenWildActivity) {
			return ((FullscreenWildActivity)context).isInForeground();
		}
		return false;
	}
	
	private final TimerTask discoveryStarterTask = new TimerTask() {
		
		@Override
		public void run() {
			if (!isContextValid())
				return;
			
			synchronized (lifecycleLock) {
				// Skips the scan if one is already in progress, or if the discoverer is closed or
				// paused.
				if (!bluetoothAdapter.isDiscovering() && running && mayScan)
					bluetoothAdapter.startDiscovery();
			}
		}
	};
		
	
	private final TimerTask ensureDiscoverableTask = new TimerTask() {
		
		@Override
		public void run() {
			if (!isContextValid())
				return;
			
			synchronized (lifecycleLock) {
				// Called every 3000 ms, but BluetoothEnabler itself launches at most one request
				// per 5000 ms.
				if (running)
					BluetoothEnabler.get().tryAskingForBluetooth();
			}
		}
	};
	
	private final BroadcastReceiver discoveryEventsReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(final Context context, final Intent intent) {
			synchronized (lifecycleLock) {
				// Broadcasts that are still delivered after close are ignored.
				if (!running)
					return;
				
				final String action = intent.getAction();

	            // When discovery finds a device
	            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
	                // Get the BluetoothDevice object from the Intent
	                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	                _collector.updateService(device);
	            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
	            	// Each completed scan marks one cycle in the collector inherited from
	            	// Discoverer.
	            	_collector.incrementCycle();
				}
			}
		}
    };
    
	@Override
	public void close() {
		synchronized (lifecycleLock) {
			// Guards against closing twice, which would unregister the receiver a second time.
			if (!running)
				return;
			running = false;
			
			context.unregisterReceiver(discoveryEventsReceiver);
			
			// Failures while cancelling the timer or the discovery are swallowed, so the rest of
			// shutdown still runs.
			try {
				timer.cancel();
			} catch (Throwable th) {}
			try {
				bluetoothAdapter.cancelDiscovery();
			} catch (Throwable th) {}
		}
	}
	
	@Override
	public boolean isRunning() {
		synchronized (lifecycleLock) {
			return running;
		}
	}

	public void pause() {
		synchronized (lifecycleLock) {
			mayScan = false;
			// Stops a scan in progress at once; the starter task will not begin a new one while
			// mayScan is false.
			bluetoothAdapter.cancelDiscovery();
		}
	}
	
	public void resume() {
		synchronized (lifecycleLock) {
			// Scanning restarts on the next starter tick, up to 5000 ms later, not immediately.
			mayScan = true;
		}
	}

}
