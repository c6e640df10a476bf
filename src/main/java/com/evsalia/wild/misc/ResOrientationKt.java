/*
 * Reads the boolean resource is_landscape and reports portrait-or-unknown. The result is true when
 * the value is false, missing, or its lookup throws, and false only when the value is true.
 */
package com.evsalia.wild.misc;

import android.content.Context;

import com.evsalia.wild.ads.R;

import kotlin.jvm.internal.Intrinsics;

public final class ResOrientationKt {

    public static final boolean isResOrientationPortraitOrUnknown(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Boolean isLandscape;
        try {
            isLandscape = context.getResources().getBoolean(R.bool.is_landscape);
        } catch (Throwable ex) {
            ex.printStackTrace();
            isLandscape = null;
        }
        return isLandscape == null || !isLandscape;
    }
}
