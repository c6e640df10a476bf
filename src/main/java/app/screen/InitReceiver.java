/*
 * Broadcast receiver that reacts to every delivered intent the same way, whatever its action.
 */
package app.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.internal.ads.ll0;

final class InitReceiver extends BroadcastReceiver {
    /**
     * Both arguments are accepted but never stored, so the receiver keeps no state.
     */
    InitReceiver(ScreenStateManager screenStateManager, InitReceiverToken token) {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        ll0.i();
        ContextInitializer.initialize(context);
    }
}
