package com.beldato.casttosmarttv;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.InterstitialAd;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {
    /**
     * Read from resources so the tests use the same product ID that the activity queries.
     */
    private final String premium = RuntimeEnvironment.getApplication().getString(R.string.SKU_PREMIUM);

    @Before
    public void emptyStore() {
        // The stubs keep store state in static fields that outlive a test; without this, a
        // purchase or a failing ad code would leak into the next test.
        BillingClient.skusOnSale.clear();
        BillingClient.purchasesByType.clear();
        BillingClient.launchedSku = null;
        InterstitialAd.loadErrorCode = 0;
    }

    private void putPremiumOnSale() throws Exception {
        // Type "subs" must match BillingClient.SkuType.SUBS, because the stub's
        // querySkuDetailsAsync filters on both the type and the ID.
        BillingClient.skusOnSale.add(new SkuDetails("{\"productId\":\"" + premium
                + "\",\"type\":\"subs\",\"price\":\"$2.99\",\"description\":\"No ads. \"}"));
    }

    private Purchase premiumPurchase(boolean acknowledged) throws Exception {
        return new Purchase("{\"productId\":\"" + premium + "\",\"purchaseToken\":\"token\",\"purchaseState\":1,\"acknowledged\":"
                + acknowledged + "}", "c2lnbmF0dXJl");
    }

    /** Opens the screen once the clock is past the 3 second click guard, as on a phone. */
    private SubscriptionActivity open() {
        // setup() runs create, start and resume; the idle also delivers the billing and ad
        // callbacks those steps posted.
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    private boolean adsVisible() {
        // The flag the activity writes to default shared preferences; it reads false if it was
        // never written.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("VISIBLE_ADS", false);
    }

    private void assertLeftForMainScreen(SubscriptionActivity activity) {
        // getNextStartedActivity consumes the intent, so each call sees only the newest start.
        assertEquals(MainScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void detailShowsStorePriceAndPolicyLinkOrKeepsLayoutText() throws Exception {
        TextView detail = open().findViewById(R.id.tv_detail);
        // With nothing on sale, the layout's own text stays.
        assertEquals("Premium: no ads.", detail.getText().toString());

        putPremiumOnSale();
        detail = open().findViewById(R.id.tv_detail);
        // The store description comes first, then the trial wording, then the price per week, with
        // the first link pointing at policy_url.
        assertTrue(detail.getText().toString().startsWith("No ads. Free for 3 days."));
        assertTrue(detail.getText().toString().contains("$2.99/week"));
        URLSpan[] links = ((Spanned) detail.getText()).getSpans(0, detail.length(), URLSpan.class);
        assertEquals(detail.getContext().getString(R.string.policy_url), links[0].getURL());
        assertTrue(adsVisible());
    }

    @Test
    public void buyLaunchesBillingFlowOnceWithinThreeSeconds() throws Exception {
        putPremiumOnSale();
        SubscriptionActivity activity = open();
        activity.findViewById(R.id.ln_premium).performClick();
        // The stub records the SKU and then posts a cancelled (code 1) reply.
        assertEquals(premium, BillingClient.launchedSku);

        BillingClient.launchedSku = null;
        // Two seconds later is still inside the 3 second guard, so the second click launches
        // nothing.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.ln_premium).performClick();
        assertNull(BillingClient.launchedSku);
    }

    @Test
    public void unverifiedPremiumPurchasesGrantNothing() throws Exception {
        // The stub BillingProcessor reports this acknowledged purchase as subscribed, yet ads must
        // stay visible.
        BillingClient.purchasesByType.put(BillingClient.SkuType.SUBS, new ArrayList<>(List.of(premiumPurchase(true))));
        SubscriptionActivity activity = open();
        assertTrue(adsVisible());

        // An OK result with an unacknowledged premium purchase; idling runs any posted work, and
        // still nothing is granted and no screen starts.
        activity.onPurchasesUpdated(new BillingResult(0), List.of(premiumPurchase(false)));
        shadowOf(getMainLooper()).idle();
        assertTrue(adsVisible());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedPurchasesAskToTryAgainButCancelDoesNot() {
        SubscriptionActivity activity = open();
        // Code 1, user cancelled, shows no dialog.
        activity.onPurchasesUpdated(new BillingResult(1), null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Code 6 and an OK code with a null list each show one dialog, two in all.
        activity.onPurchasesUpdated(new BillingResult(6), null);
        activity.onPurchasesUpdated(new BillingResult(0), null);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        for (Object dialog : ShadowDialog.getShownDialogs()) {
            assertEquals("Notice: Please try again!", shadowOf((android.app.AlertDialog) dialog).getMessage());
        }
    }

    @Test
    public void backAndCloseReturnToMainScreen() {
        SubscriptionActivity activity = open();
        activity.onBackPressed();
        assertLeftForMainScreen(activity);

        activity = open();
        activity.findViewById(R.id.img_close_premium).performClick();
        // Idling runs any work the click posted before the start is checked.
        shadowOf(getMainLooper()).idle();
        assertLeftForMainScreen(activity);

        // Created only, so there is no 3 second idle and no posted callbacks; close must still
        // leave at once.
        activity = Robolectric.buildActivity(SubscriptionActivity.class).create().get();
        activity.findViewById(R.id.img_close_premium).performClick();
        assertLeftForMainScreen(activity);
    }

    @Test
    public void failedAdLoadKeepsTheOfferOpenUntilClose() {
        // Every ad load fails with code 3; the screen must stay open until close is pressed.
        InterstitialAd.loadErrorCode = 3;
        SubscriptionActivity activity = open();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.img_close_premium).performClick();
        assertLeftForMainScreen(activity);
    }
}
