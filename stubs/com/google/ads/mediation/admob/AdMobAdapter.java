package com.google.ads.mediation.admob;

/**
 * Stand-in for the AdMob mediation adapter class; only its name is used, as the key of the
 * network extras.
 */
public final class AdMobAdapter {
}
