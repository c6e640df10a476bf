/*
 * Hosts the game. onCreate loads the native library, points libGDX file access at the app's assets
 * and files directory, starts ads and the Promote hook, routes a Bluetooth request code through
 * the activity-result registry, and starts screen tracking. The lifecycle callbacks keep ads and
 * the resumed flag current, and onActivityResult passes each result on to the listeners registered
 * for its code. isInForeground combines the resumed flag with the screen state.
 */
package com.evsalia.wild;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.evsalia.net.newrs.bt.BluetoothEnabler;
import com.evsalia.wild.ads.WildAdsHelper;
import com.evsalia.wild.files.AndroidFilesGlue;
import com.evsalia.wild.lua.LuaEnvironment;
import com.evsalia.wildagotchi.Promote;

import app.screen.ScreenStateManager;

/**
 * The game's activity: it loads the engine and sets going what the engine reaches through these
 * fields.
 */
public class FullscreenWildActivity extends Activity {
	public final WildAdsHelper adsHelper = new WildAdsHelper();
	public final LuaEnvironment lua = new LuaEnvironment();
	public final OnActivityResultListenersRegistry activityResultListeners = new OnActivityResultListenersRegistry();
	public AndroidFiles files;
	public ScreenStateManager screenStateManager;

	/** Read by the Bluetooth discoverer's timer thread. */
	private volatile boolean resumed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fullscreen without a title or action bar comes from the manifest's theme.
		super.onCreate(savedInstanceState);

		System.loadLibrary("wild");
		files = new AndroidFiles(getAssets(), getFilesDir().getAbsolutePath());
		// Local handles resolve their path through Gdx.files.
		Gdx.files = files;
		AndroidFilesGlue.initialize(files);

		adsHelper.create(this);
		Promote.register(this, lua);

		// The listener is registered before prepare, so a result for this code reaches
		// BluetoothEnabler; BluetoothTest relies on this to let the next request go out.
		int bluetoothRequestCode = activityResultListeners.getRequestCodesRegistry().obtain().getId();
		activityResultListeners.registerOnActivityResultListener(bluetoothRequestCode,
				(requestCode, resultCode, data) -> BluetoothEnabler.get().reportBluetoothRequestFinished());
		BluetoothEnabler.get().prepare(this, bluetoothRequestCode);

		screenStateManager = new ScreenStateManager(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		adsHelper.start(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		adsHelper.resume();
	}

	@Override
	protected void onPause() {
		resumed = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		adsHelper.release();
		// Unregisters the receiver that ScreenStateManager registered when onCreate created it.
		screenStateManager.close();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		activityResultListeners.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * True only while the activity is resumed and no screen-off has arrived since the last
	 * user-present broadcast; if either is false, the result is false.
	 */
	public boolean isInForeground() {
		return resumed && screenStateManager.isScreenActive();
	}
}
