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
        ScreenStateManager screenStateManager;
        boolean z;
        // The screen becomes active only when the user is present, not at screen-on; screen-off
        // clears it.
        if ("android.intent.action.USER_PRESENT".equals(intent.getAction())) {
            screenStateManager = this.owner;
            z = true;
        } else if (!"android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
            return;
        } else {
            screenStateManager = this.owner;
            z = false;
        }
        ScreenStateManager.setScreenActive(screenStateManager, z);
    }
}
