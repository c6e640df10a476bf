/*
 * Starts Android share sheets. share sends fixed text. shareFBO converts a raw pixel buffer into a
 * PNG in the app's files directory, exposes it through a FileProvider URI, and sends it with a
 * caption naming the pet. Pixel conversion and file writing happen on the calling thread; only the
 * intents are started on the UI thread. Failures are logged rather than thrown.
 */
package com.evsalia.wildagotchi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Share {
	private static final String TAG = Share.class.getSimpleName();

	private static void _share(Context context) {
		String description = "Pixel pets are waiting for you! http://play.google.com/store/apps/details?id=com.evsalia.wildagotchi";

		Intent activityIntent = new Intent(Intent.ACTION_SEND);
		activityIntent.setType("text/plain");
		activityIntent.putExtra(Intent.EXTRA_TEXT, description);
		context.startActivity(Intent.createChooser(activityIntent, "Share Wildagotchi"));
	}

	private static void _share(Context context, File savePath, String petName) {
		// The authority must match a FileProvider declared for this app whose paths cover the
		// forshare directory. Otherwise getUriForFile throws IllegalArgumentException, which the
		// runnable in shareFBO logs.
		Uri uri = FileProvider.getUriForFile(context, "com.evsalia.wildagotchi.fileprovider", savePath);
		if (uri == null) {
			Log.e(TAG, "Didn't create png file.");
			return;
		}

		String description = "My " + petName + "! http://play.google.com/store/apps/details?id=com.evsalia.wildagotchi";

		Intent activityIntent = new Intent(Intent.ACTION_SEND);
		// The read grant lets the receiving app open the content URI without storage permission of
		// its own.
		activityIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activityIntent.putExtra(Intent.EXTRA_STREAM, uri);
		activityIntent.putExtra(Intent.EXTRA_TEXT, description);
		activityIntent.setType("image/png");
		context.startActivity(Intent.createChooser(activityIntent, "Share Cat Photo"));
	}

	/**
	 * Expects rgb to hold at least width*height*4 bytes, with rows running top to bottom.
	 * Color.rgb makes every resulting pixel fully opaque.
	 */
	private static Bitmap createRGBBitmap(byte[] rgb, int width, int height) {
		int[] colors = new int[width * height];

		// source pixels take 4 bytes each; the fourth byte is ignored
		for (int y = 0; y < height; y++) {
			int yw = y * width;
			int ci = yw * 4;

			for (int x = 0; x < width; x++) {
				// Example: with width 3, the pixel at x=1, y=2 has yw=6, ci=24 and idx=28. Its
				// colour is read from bytes 28 to 30 and stored in colors[7].
				int idx = x * 4 + ci;
				int r = rgb[idx] & 0xff;
				int g = rgb[idx + 1] & 0xff;
				int b = rgb[idx + 2] & 0xff;

				colors[yw + x] = Color.rgb(r, g, b);
			}
		}

		return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
	}

	private static File savePNG(Context context, Bitmap bmp) {
		try {
			File dir = new File(context.getFilesDir(), "forshare");
			dir.mkdirs();
			// Each call writes the same file name, so it replaces the image from the previous
			// share.
			File pngFile = new File(dir, "gotchi.png");
			FileOutputStream out = new FileOutputStream(pngFile);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return pngFile;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static File savePNG(Context context, byte[] rgb, int width, int height) {
		Bitmap bmp = createRGBBitmap(rgb, width, height);
		return savePNG(context, bmp);
	}

	public static void share(final Activity activity) {
		try {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						_share(activity);
					} catch (Throwable ex) {
						Log.w(TAG, ex);
					}
				}
			});
		} catch (Throwable ex) {
			Log.w(TAG, ex);
		}
	}

	public static void shareFBO(final Activity activity, final String petName, byte[] pixels, int width, int height) {
		final File imgFile = savePNG(activity, pixels, width, height);
		try {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						_share(activity, imgFile, petName);
					} catch (Throwable ex) {
						Log.w(TAG, ex);
					}
				}
			});
		} catch (Throwable ex) {
			Log.w(TAG, ex);
		}
	}

}
