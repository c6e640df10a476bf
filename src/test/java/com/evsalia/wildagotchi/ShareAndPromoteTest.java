/*
 * Checks the two share calls and the Lua promote call on the game activity. Each share starts a
 * chooser whose EXTRA_INTENT holds the send intent, and shared() unwraps it. The picture share
 * writes a PNG under the files directory and hands it out through a content URI with read
 * permission. The promote test registers resolving apps for one market link and one web store link
 * and turns on activity checking, so the link each Lua callback picks shows in the next started
 * activity.
 */
package com.evsalia.wildagotchi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.evsalia.wild.FullscreenWildActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.luaj.vm2.Varargs;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareAndPromoteTest {
    private FullscreenWildActivity activity;

    @Before
    public void startTheGame() {
        activity = Robolectric.buildActivity(FullscreenWildActivity.class).setup().get();
    }

    /** The intent inside the chooser that the last call started. */
    private Intent shared() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    @Test
    public void shareSendsTheInviteText() {
        Share.share(activity);
        Intent sent = shared();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Pixel pets are waiting for you!"));
    }

    @Test
    public void sharedPictureIsAPngOfThePetWithReadableContentUri() {
        // Each pixel takes four bytes, so twelve bytes fit width 3 and height 1, read back in
        // order below.
        byte[] rgba = {(byte) 255, 0, 0, (byte) 255, 0, (byte) 255, 0, 0, 0, 0, (byte) 255, 7};
        Share.shareFBO(activity, "Rex", rgba, 3, 1);
        File png = new File(activity.getFilesDir(), "forshare/gotchi.png");
        Bitmap bitmap = BitmapFactory.decodeFile(png.getPath());
        assertEquals(3, bitmap.getWidth());
        assertEquals(1, bitmap.getHeight());
        assertEquals(Color.RED, bitmap.getPixel(0, 0));
        assertEquals(Color.GREEN, bitmap.getPixel(1, 0));
        assertEquals(Color.BLUE, bitmap.getPixel(2, 0));

        Intent sent = shared();
        assertEquals("image/png", sent.getType());
        // The content URI names forshare/gotchi.png in the files directory, reached through the
        // file provider's authority.
        assertEquals(Uri.parse("content://com.evsalia.wildagotchi.fileprovider/forshare/gotchi.png"),
                sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        // The receiving app needs this read grant to open the content URI.
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("My Rex!"));
    }

    @Test
    public void promoteOpensTheMarketPageOrElseTheWebStore() {
        Varargs promoted = activity.lua.globals.load("return _G['com.evsalia.Promote']()").invoke();
        // Promote returns three values: the platform name and two callbacks.
        assertEquals(3, promoted.narg());
        assertEquals("android", promoted.arg1().tojstring());
        assertTrue(promoted.arg(2).isfunction() && promoted.arg(3).isfunction());

        Uri market = Uri.parse("market://details?id=com.evsalia.catgotchi");
        Uri webStore = Uri.parse("https://play.google.com/store/apps/details?id=com.evsalia.dogotchi");
        // Only the market link for the first id and the web link for the second id resolve, so the
        // first callback must land on the market page and the second on the web store.
        handledByAnApp(market);
        handledByAnApp(webStore);
        // checkActivities(true) makes startActivity fail for any intent that no app resolves.
        shadowOf(activity.getApplication()).checkActivities(true);
        promoted.arg(2).call();
        assertEquals(market, shadowOf(activity).getNextStartedActivity().getData());

        promoted.arg(3).call();
        assertEquals("no market app for the second game", webStore, shadowOf(activity).getNextStartedActivity().getData());
    }

    private void handledByAnApp(Uri uri) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, uri), app);
    }
}
