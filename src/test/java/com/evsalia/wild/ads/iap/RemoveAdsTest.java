/*
 * Tests the remove-ads purchase against StandInStore: the billing flow for an unpaid user,
 * acknowledging and saving a completed purchase, keeping ads on for a pending one, and the
 * start-up checks against the purchase history. A completed purchase is kept in the
 * RemoveAdsIapPreferences file as its token plus a count of fallback launches, and ads off is kept
 * in AdConsentPreferences. savePurchase writes both directly to set up a past purchase. restart()
 * then runs a new process over that stored state, and endProcess after each test clears the store
 * and the consent helper.
 */
package com.evsalia.wild.ads.iap;

import static com.evsalia.wild.ads.AdsTestSupport.latestDialogMessage;
import static com.evsalia.wild.ads.AdsTestSupport.restart;
import static com.evsalia.wild.ads.AdsTestSupport.start;
import static com.evsalia.wild.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.StandInStore;
import com.evsalia.wild.FullscreenWildActivity;
import com.evsalia.wild.ads.AdsTestSupport;
import com.evsalia.wild.ads.consent.AdConsentPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {
    /**
     * These are the Play Billing purchase states passed to the Purchase constructor: 1 is
     * completed and 2 is pending.
     */
    private static final int PURCHASED = 1;
    private static final int PENDING = 2;

    private static SharedPreferences iapPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getPackageName() + ".RemoveAdsIapPreferences", Context.MODE_PRIVATE);
    }

    /** What a completed purchase leaves behind: its token, fallback launches and ads off. */
    private static void savePurchase(int fallbackLaunches) {
        iapPreferences().edit().putString("KEY_LAST_PURCHASE_ID", "token-1").putInt("KEY_VALID_LAUNCHES", fallbackLaunches).apply();
        new AdConsentPreferences(RuntimeEnvironment.getApplication()).setActive(false);
    }

    @After
    public void endProcess() throws ReflectiveOperationException {
        AdsTestSupport.endProcess();
    }

    @Test
    public void unpaidUserGetsTheBillingFlowOnceTheProductDetailsArrive() throws Exception {
        StandInStore.resetForTest();
        AdsTestSupport.newProcess();
        // The activity is only created and started; before resume the billing connection is not
        // ready, so the trigger only shows a toast.
        ActivityController<FullscreenWildActivity> controller = Robolectric.buildActivity(FullscreenWildActivity.class).create().start();
        FullscreenWildActivity activity = controller.get();
        activity.adsHelper.triggerRemoveAds();
        assertEquals("Google Play connection not ready yet. Please try again.", ShadowToast.getTextOfLatestToast());

        // After resume and idle the product details have arrived, but the store offers nothing to
        // buy, so the flow ends in a dialog and ads stay on with nothing pending.
        controller.resume();
        idle();
        activity.adsHelper.triggerRemoveAds();
        assertEquals("remove_ads: nothing can be bought here", latestDialogMessage());
        assertTrue(activity.adsHelper.getActive());
        assertFalse(activity.adsHelper.getIsIapPending());

        // Once the activity is destroyed no purchase updates reach the helper, so a purchase made
        // now leaves ads on.
        controller.pause().stop().destroy();
        StandInStore.purchaseForTest(new Purchase("remove_ads", "token-1", PURCHASED, false));
        idle();
        assertTrue("released: no more purchase updates", activity.adsHelper.getActive());
    }

    @Test
    public void completedPurchaseIsAcknowledgedSavedAndSwitchesAdsOff() throws Exception {
        FullscreenWildActivity activity = start().get();
        Purchase purchase = new Purchase("remove_ads", "token-1", PURCHASED, false);
        // A completed purchase is acknowledged, its token is saved with 12 fallback launches, and
        // ads are switched off.
        StandInStore.purchaseForTest(purchase);
        idle();
        assertTrue(purchase.isAcknowledged());
        assertFalse(activity.adsHelper.getActive());
        assertEquals("token-1", iapPreferences().getString("KEY_LAST_PURCHASE_ID", null));
        assertEquals(12, iapPreferences().getInt("KEY_VALID_LAUNCHES", 0));

        // With the saved state cleared and ads back on, the restart can only find the purchase in
        // the store's own purchase list, where it sits behind a purchase of another product.
        iapPreferences().edit().clear().apply();
        new AdConsentPreferences(activity).setActive(true);
        StandInStore.resetForTest();
        StandInStore.purchaseForTest(new Purchase("coins", "token-2", PURCHASED, false));
        StandInStore.purchaseForTest(purchase);
        activity = restart().get();
        assertFalse("found by the local check, past another product", activity.adsHelper.getActive());
        assertEquals("token-1", iapPreferences().getString("KEY_LAST_PURCHASE_ID", null));
    }

    @Test
    public void pendingPurchaseKeepsAdsOn() throws Exception {
        FullscreenWildActivity activity = start().get();
        Purchase purchase = new Purchase("remove_ads", "token-1", PENDING, false);
        StandInStore.purchaseForTest(purchase);
        idle();
        assertTrue(activity.adsHelper.getIsIapPending());
        assertTrue(activity.adsHelper.getActive());
        assertFalse(purchase.isAcknowledged());
    }

    @Test
    public void historyWithTheSavedPurchaseUsesUpFallbackLaunchesUntilNoneAreLeft() throws Exception {
        StandInStore.resetForTest();
        // The history holds the saved token and one fallback launch is left. That launch keeps ads
        // off and brings the count to 0, and the next launch turns ads back on.
        StandInStore.addHistoryForTest(new PurchaseHistoryRecord("remove_ads", "token-1"));
        savePurchase(1);
        assertFalse(restart().get().adsHelper.getActive());
        assertEquals(0, iapPreferences().getInt("KEY_VALID_LAUNCHES", -1));
        assertTrue("no launch left", restart().get().adsHelper.getActive());
    }

    @Test
    public void historyWithoutTheSavedPurchaseSwitchesAdsBackOn() throws Exception {
        savePurchase(12);
        StandInStore.resetForTest();
        // A history with only another token means the saved purchase is not found, so ads come
        // back on and the launch count stays at 12.
        StandInStore.addHistoryForTest(new PurchaseHistoryRecord("remove_ads", "token-other"));
        assertTrue(restart().get().adsHelper.getActive());
        assertEquals(12, iapPreferences().getInt("KEY_VALID_LAUNCHES", -1));
    }
}
