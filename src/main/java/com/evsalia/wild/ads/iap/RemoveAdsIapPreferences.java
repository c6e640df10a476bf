/*
 * Stores the last remove-ads purchase token and a launch counter in a SharedPreferences file named
 * for the package. Saving a non-null token resets the counter to 12, and each fallback consumption
 * lowers it by one. The history check uses this to keep ads off for a limited number of checks
 * that cannot confirm the purchase.
 */
package com.evsalia.wild.ads.iap;

import android.content.Context;
import android.content.SharedPreferences;

final class RemoveAdsIapPreferences {
	private static final String KEY_LAST_PURCHASE_ID = "KEY_LAST_PURCHASE_ID";
	private static final String KEY_VALID_LAUNCHES = "KEY_VALID_LAUNCHES";

	private static final int RETRIES = 12;
	private static final String TAG = "RemoveAdsIapPreferences";
	public static final Companion Companion = new Companion();

	private final SharedPreferences prefs;

	// Uses up one launch granted after the last purchase was seen; false when none are left
	public final boolean consumeFallbackLaunch() {
		// The literals match the key and RETRIES constants. A stored 15 clamps to 12 and writes
		// 11; a stored 0 or a negative value returns false and writes nothing.
		int current = this.prefs.getInt("KEY_VALID_LAUNCHES", 0);
		int left = Math.min(current, 12);
		boolean ret;
		if (left > 0) {
			--left;
			this.prefs.edit()
				.putInt(KEY_VALID_LAUNCHES, left)
					.apply();

			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	public final String getLastPurchaseId() {
		return this.prefs.getString(KEY_LAST_PURCHASE_ID, null);
	}

	public final void setLastPurchaseId(String lastPurchaseId) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_LAST_PURCHASE_ID, lastPurchaseId);
		// Storing null clears the id but leaves the counter as it was.
		if (lastPurchaseId != null) {
			editor.putInt(KEY_VALID_LAUNCHES, 12);
		}

		editor.apply();
	}

	public RemoveAdsIapPreferences(Context context) {
		// The file name is the package name, a dot and TAG, opened in private mode.
		this.prefs = context.getSharedPreferences(context.getPackageName() + "." + TAG, Context.MODE_PRIVATE);
	}

	public static final class Companion {
		private Companion() {}
	}
}
