package app.screen;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tracks whether the screen is in use: active once the user is present, inactive after screen
 * off. It starts active, since it is created while the activity starts.
 */
public final class ScreenStateManager {
    private final Context context;
    private final ScreenStateReceiver receiver = new ScreenStateReceiver(this, null);
    private volatile boolean screenActive = true;

    public ScreenStateManager(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(receiver, filter);
    }

    static void setScreenActive(ScreenStateManager manager, boolean active) {
        manager.screenActive = active;
    }

    public boolean isScreenActive() {
        return screenActive;
    }

    public void close() {
        context.unregisterReceiver(receiver);
    }
}
