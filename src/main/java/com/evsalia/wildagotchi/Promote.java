/*
 * Registers a Lua extension named com.evsalia.Promote that returns three values: the string
 * "android" and two functions. Each function opens the store listing of a fixed app package. The
 * opening is posted to the UI thread and tries the market: scheme first. On any failure it retries
 * with the web listing address, and errors are only logged.
 */
package com.evsalia.wildagotchi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.evsalia.wild.lua.LuaEnvironment;
import com.evsalia.wild.lua.LuaFunction;
import com.evsalia.wild.lua.LuaState;

public class Promote {
	private static final String TAG = Promote.class.getSimpleName();

	private static void _promote(Context context, String appPackageName) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (Throwable ex) {
			Log.w(TAG, ex);
			// If this fallback startActivity also fails, the runnable in promote catches and logs
			// it.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	}

	private static void promote(Activity activity, String appPackageName) {
		try {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						_promote(activity, appPackageName);
					} catch (Throwable ex) {
						Log.w(TAG, ex);
					}
				}
			});
		} catch (Throwable ex) {
			Log.w(TAG, ex);
		}
	}

	public static void register(final Activity activity, LuaEnvironment luaEnvironment) {
		luaEnvironment.setExtensionFunction("com.evsalia.Promote", new LuaFunction() {
			@Override
			public int call(LuaState state) {
				state.pushString("android");
				state.pushJavaLuaFunction(new LuaFunction() {
					@Override
					public int call(LuaState state) {
						promote(activity, "com.evsalia.catgotchi");
						return 0;
					}
				});
				state.pushJavaLuaFunction(new LuaFunction() {
					@Override
					public int call(LuaState state) {
						promote(activity, "com.evsalia.dogotchi");
						return 0;
					}
				});
				// Tells Lua that three results were pushed, in push order: the string, then the
				// two functions.
				return 3;
			}
		});
	}
}
