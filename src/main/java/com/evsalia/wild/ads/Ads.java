/*
 * Holds the publisher and ad unit id parts that the ad helpers join into full ad unit ids.
 */
package com.evsalia.wild.ads;

public final class Ads {

    public static final Ads INSTANCE = new Ads();

    public static final String PUBLISHER_ID = "YOUR_PUBLISHER_ID";
    public static final String UNIT_MAIN_ID = "YOUR_MAIN_UNIT_ID";
    public static final String UNIT_OPEN_ID = "YOUR_OPEN_UNIT_ID";

    private Ads() {
    }
}
