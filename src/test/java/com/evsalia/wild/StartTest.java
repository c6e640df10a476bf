/*
 * Starts the game activity and checks in one pass that it has no action bar, that a local file
 * written through the glue reads back the same bytes, that the Lua promote call returns "android"
 * as its first value, and that ads are active with the activity in the foreground.
 */
package com.evsalia.wild;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.files.FileHandle;
import com.evsalia.wild.files.AndroidFilesGlue;
import com.evsalia.wild.utils.Utf8Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.luaj.vm2.Varargs;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startSetsGoingFilesLuaAndAds() {
        FullscreenWildActivity activity = Robolectric.buildActivity(FullscreenWildActivity.class).setup().get();
        TestSupport.idle();
        assertNull("fullscreen, no action bar", activity.getActionBar());

        FileHandle local = AndroidFilesGlue.newAndroidFileHandleForNative(Utf8Utils.toBytes("save.txt"), 2);
        // write returns the number of bytes written, which is 5 for "hello".
        assertEquals(5, AndroidFilesGlue.write(local, Utf8Utils.toBytes("hello"), false));
        assertArrayEquals(Utf8Utils.toBytes("hello"), AndroidFilesGlue.readBytes(local));

        Varargs promoted = activity.lua.globals.load("return _G['com.evsalia.Promote']()").invoke();
        assertEquals("android", promoted.arg1().tojstring());

        assertTrue(activity.adsHelper.getActive());
        assertTrue(activity.isInForeground());
    }
}
