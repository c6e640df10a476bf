/*
 * Turns screen broadcasts into an on/off flag on the owning ScreenStateManager: user-present marks
 * the screen active, and screen-off marks it inactive.
 */
package app.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenStateReceiver extends BroadcastReceiver {
    final ScreenStateManager owner;

    ScreenStateReceiver(ScreenStateManager screenStateManager, ScreenStateReceiverToken token) {
        this.owner = screenStateManager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        boolean active;
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            active = true;
        } else if (!Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            return;
        } else {
            active = false;
        }
        ScreenStateManager.setScreenActive(this.owner, active);
    }
}
