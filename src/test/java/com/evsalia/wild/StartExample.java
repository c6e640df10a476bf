/*
 * Starts the game activity under Robolectric and makes one call of each kind the engine makes: a
 * file write and read, a text share, a picture share, the Lua promote call, a main ad and a LAN
 * service, printing each result rather than asserting it. Each step that posts work to the main
 * looper is followed by idle(), so the result is in place before it is read. The consent form that
 * start-up shows is answered before the main ad is triggered, so the trigger yields an ad dialog.
 */
package com.evsalia.wild;

import static com.evsalia.wild.TestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.badlogic.gdx.files.FileHandle;
import com.evsalia.net.newrs.WService;
import com.evsalia.wild.files.AndroidFilesGlue;
import com.evsalia.wild.utils.Utf8Utils;
import com.evsalia.wildagotchi.Share;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The README's start command: starts the game's activity under Robolectric, then makes each kind
 * of call that the engine makes once, printing what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    private static void print(String what, Object result) {
        System.out.println(what + ": " + result);
    }

    @Test
    public void start() {
        // setup() takes the activity through create, start and resume, and idle() then drains
        // whatever start-up posted to the main looper.
        FullscreenWildActivity activity = Robolectric.buildActivity(FullscreenWildActivity.class).setup().get();
        idle();
        print("started, in foreground", activity.isInForeground());

        // Type 2 is the local type, the LOCAL constant in AndroidFilesGlueTest; the path goes in
        // as UTF-8 bytes, as the engine passes it.
        FileHandle file = AndroidFilesGlue.newAndroidFileHandleForNative(Utf8Utils.toBytes("example.txt"), 2);
        // With append false the file is overwritten, so the text read back is only this string.
        AndroidFilesGlue.write(file, Utf8Utils.toBytes("saved by the engine"), false);
        print("file read back", Utf8Utils.toString(AndroidFilesGlue.readBytes(file)));

        Share.share(activity);
        idle();
        // The share starts a chooser, and the text sits in the intent it wraps as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        print("share text", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        // Width 1 and height 1 match the four bytes, one RGBA pixel.
        Share.shareFBO(activity, "Rex", new byte[]{(byte) 255, 0, 0, (byte) 255}, 1, 1);
        idle();
        chooser = shadowOf(activity).getNextStartedActivity();
        print("share picture", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM));

        print("Promote from Lua", activity.lua.globals.load("return _G['com.evsalia.Promote']()").invoke());

        // The positive button answers the consent form for personalized ads, as
        // AdsTestSupport.answerConsent maps it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        activity.adsHelper.triggerAdsMain(activity);
        idle();
        // A shown ad is an alert dialog whose message names the ad unit.
        print("main ad", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        WifiManager wifi = activity.getSystemService(WifiManager.class);
        DhcpInfo loopback = new DhcpInfo();
        // DhcpInfo holds the address as an int in little-endian byte order, so the loopback bytes
        // are read that way; netmask -1 sets every bit.
        loopback.ipAddress = ByteBuffer.wrap(InetAddress.getLoopbackAddress().getAddress()).order(ByteOrder.LITTLE_ENDIAN).getInt();
        loopback.netmask = -1;
        shadowOf(wifi).setDhcpInfo(loopback);
        WService lan = new WService(wifi, "example", "Player;1");
        print("LAN service running", lan.isRunning());
        lan.close();
    }
}
