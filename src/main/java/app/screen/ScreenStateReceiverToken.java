package app.screen;

/**
 * Marks the ScreenStateReceiver constructor that only ScreenStateManager calls; passed as null.
 */
final class ScreenStateReceiverToken {
    private ScreenStateReceiverToken() {
    }
}
