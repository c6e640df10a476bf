package com.google.android.gms.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in only (no such class in Google Mobile Ads): what the stand-in full-screen formats share.
 * There is no ad server here: loading always succeeds on the main looper, and the ad is a plain
 * dialog naming its unit and whether it is personalized; closing it reports the dismissal.
 */
public abstract class StandInFullScreenAd {
    private final String adUnitId;
    private final AdRequest request;
    private FullScreenContentCallback callback;

    protected StandInFullScreenAd(String adUnitId, AdRequest request) {
        this.adUnitId = adUnitId;
        this.request = request;
    }

    protected static <AdT> void deliver(final AdT ad, final AdLoadCallback<AdT> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(ad));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        final FullScreenContentCallback shownCallback = callback;
        boolean personalized = !"1".equals(request.networkExtras.getString("npa"));
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Ad")
                .setMessage(adUnitId + (personalized ? " (personalized)" : " (non-personalized)"))
                .setPositiveButton("Close", null)
                .create();
        dialog.setOnDismissListener(d -> {
            if (shownCallback != null) {
                shownCallback.onAdDismissedFullScreenContent();
            }
        });
        dialog.show();
        if (shownCallback != null) {
            shownCallback.onAdShowedFullScreenContent();
        }
    }
}
