/*
 * Robolectric tests of the activity's result routing, of request-code reuse in IntegersRegistry,
 * and of how isInForeground follows screen broadcasts and pausing.
 */
package com.evsalia.wild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evsalia.wild.utils.IntegersRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityResultsAndScreenTest {
    @Test
    public void resultsReachTheListenersOfTheirRequestCode() {
        FullscreenWildActivity activity = Robolectric.buildActivity(FullscreenWildActivity.class).setup().get();
        OnActivityResultListenersRegistry registry = activity.activityResultListeners;
        // Drawn from the same registry the activity took its Bluetooth code from, so the two codes
        // differ.
        int code = registry.getRequestCodesRegistry().obtain().getId();
        List<String> heard = new ArrayList<>();
        OnActivityResultListenersRegistry.OnActivityResultListener listener =
                (requestCode, resultCode, data) -> heard.add(requestCode + ":" + resultCode);
        registry.registerOnActivityResultListener(code, listener);

        Intent request = new Intent("com.evsalia.PICK");
        activity.startActivityForResult(request, code);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        // A result for another code must not reach this listener.
        activity.startActivityForResult(new Intent("com.evsalia.OTHER"), code + 1);
        shadowOf(activity).receiveResult(new Intent("com.evsalia.OTHER"), Activity.RESULT_OK, null);
        registry.unregisterOnActivityResultListener(code, listener);
        // After unregistering, the cancelled result is not heard, so only the first result is
        // recorded.
        activity.startActivityForResult(request, code);
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(code + ":" + Activity.RESULT_OK), heard);
    }

    @Test
    public void requestCodesAreReusedOldestFirst() {
        // Ids start at 5, so first gets 5 and second gets 6.
        IntegersRegistry registry = new IntegersRegistry(5);
        IntegersRegistry.IntegerEntry first = registry.obtain();
        IntegersRegistry.IntegerEntry second = registry.obtain();
        assertEquals(6, second.getId());
        registry.free(second);
        registry.free(first);
        // Freeing 5 twice must not queue it twice.
        registry.free(first);
        // Freed ids come back in the order they were freed, 6 then 5, and only then does a new id,
        // 7, appear; had 5 been queued twice, the third call would return 5.
        assertEquals(6, registry.obtain().getId());
        assertEquals(5, registry.obtain().getId());
        assertEquals(7, registry.obtain().getId());
        // 8 is freed into a different registry, so it does not come back here and the next id is
        // 9.
        new IntegersRegistry(100).free(registry.obtain());
        assertEquals(9, registry.obtain().getId());
    }

    @Test
    public void screenStateFollowsUserPresentAndScreenOff() {
        ActivityController<FullscreenWildActivity> controller = Robolectric.buildActivity(FullscreenWildActivity.class).setup();
        FullscreenWildActivity activity = controller.get();
        // setup() resumed the activity, and the screen starts out active.
        assertTrue(activity.isInForeground());
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestSupport.idle();
        assertFalse(activity.isInForeground());
        activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        TestSupport.idle();
        assertTrue(activity.screenStateManager.isScreenActive());
        assertTrue(activity.isInForeground());
        // Pausing clears the resumed flag, so isInForeground turns false while the screen stays
        // active.
        controller.pause();
        assertFalse(activity.isInForeground());
    }
}
