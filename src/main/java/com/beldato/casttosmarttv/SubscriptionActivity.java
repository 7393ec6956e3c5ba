/*
 * Presents the premium weekly subscription offer and sells it through the Play Billing Library.
 * onCreate starts loading an interstitial and connects the billing client. Once connected, the
 * client fetches the SKU details for the offer text and checks existing subscriptions, setting
 * VISIBLE_ADS in default SharedPreferences to true unless a verified premium purchase exists.
 * Tapping the premium area launches the billing flow, and each returned purchase is
 * signature-checked, acknowledged if needed and applied by setting VISIBLE_ADS false. Each path
 * that leaves the screen goes through BackToMain to MainScreenActivity.
 */
package com.beldato.casttosmarttv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own purchase-update, acknowledgement and click listener, which is why
 * setupBillingClient, handlePurchase and onCreate pass this.
 */
public class SubscriptionActivity extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener, View.OnClickListener {

    private LinearLayout lnPremium;
    private TextView tvDetail;

    private Context mContext;
    private BillingClient mBillingClient;
    /**
     * Set true by the startup purchase check or by a completed purchase; onAdFailedToLoad reads it
     * to decide whether to leave.
     */
    boolean isPremium = false;
    private boolean readypurchased = false;
    private boolean waitresponse = false;
    /**
     * elapsedRealtime of the last accepted purchase click. Starting at 0 lets the first click
     * through unless the device has been up for under three seconds.
     */
    private long mLastPurchaseClickTime = 0L;


    private ImageView img_close_premium;

    /**
     * SKU ids sent to the details query; onCreate adds the premium SKU once.
     */
    private List<String> mSkuList;
    /**
     * Replaced by the details query result. Until that arrives it stays empty, so purchase finds
     * nothing to launch.
     */
    private List<SkuDetails> mSkuDetailsList;

    private InterstitialAd mInterstitialAd;
    private AdRequest adRequest;

    FirebaseRemoteConfig mFirebaseRemoteConfig;

    static final String id_ads_mobile_key = "id_ads_mobile";
    static final String id_ads_native_key = "id_ads_native";
    static final String id_ads_banner_key = "id_ads_banner";
    static final String id_ads_interstitial_key = "id_ads_interstitial";

    static String admob_app_id = "";
    static String admob_banner_ad_unit = "";
    static String admob_interstitial_ad_unit = "";
    static String admob_native_ad_unit = "";


    /**
     * Both lists exist from construction, so purchase can loop over mSkuDetailsList safely before
     * any query returns.
     */
    public SubscriptionActivity() {
        this.mSkuList = new ArrayList<>();
        this.mSkuDetailsList = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for SharedPreferences inside the billing setup callback.
        this.mContext = this.getApplicationContext();
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_buy_subscibe);

        // Loading starts at once so that an ad may be ready when the close button is pressed.
        initialiseInterstitialAd();

        this.lnPremium = this.findViewById(R.id.ln_premium);
        this.tvDetail = this.findViewById(R.id.tv_detail);
        this.lnPremium.setOnClickListener(this);

        img_close_premium = findViewById(R.id.img_close_premium);
        img_close_premium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a loaded ad, closing leaves through the ad listener; with none loaded yet or
                // after a failed load, openInterstitialAd returns to the main screen at once.
                openInterstitialAd();
            }
        });
        // Added before the billing connection starts, because getProductDetail sends this list
        // once setup succeeds.
        this.mSkuList.add(getString(R.string.SKU_PREMIUM));

        this.setupBillingClient();

    }

    private void initialiseInterstitialAd() {

        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId(getString(R.string.id_ads_interstitial));

        adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("79B6C857A5FF1F60A57A9A0CFF6D45E8")
                .addTestDevice("DA9CB6B39C727CE4715DC7B14699E119").build();


        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {

            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load leaves only a premium user found at startup; anyone else stays on
                // the offer until they close it.
                if (isPremium)
                    BackToMain();
            }

            @Override
            public void onAdClosed() {
                // Closing the ad always leaves the offer for the main screen.
                BackToMain();
            }
        });
    }

    private void openInterstitialAd() {

        if (mInterstitialAd != null && mInterstitialAd.isLoaded())
            mInterstitialAd.show();
        else
            BackToMain();

    }


    private void setupBillingClient() {
        // enablePendingPurchases is required by the library before build. setListener(this) routes
        // purchase results to onPurchasesUpdated.
        this.mBillingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();

        this.mBillingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Response code 0 is OK. Any other setup result leaves the offer text empty and
                // VISIBLE_ADS unwritten.
                if (billingResult.getResponseCode() == 0) {
                    getProductDetail();
                    // queryPurchases returns synchronously from the Play Store's cached
                    // subscription purchases, unlike the asynchronous details query above.
                    Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                    // VISIBLE_ADS is reset to true on every successful connection, and only a
                    // matching purchase below writes false after it.
                    editor.putBoolean("VISIBLE_ADS", true);
                    editor.apply();
                    if (purchasesResult.getPurchasesList() != null) {
                        for (Purchase purchase : purchasesResult.getPurchasesList()) {
                            // Only purchases that are already acknowledged and carry a valid
                            // signature count. An unacknowledged premium purchase found here is
                            // neither acknowledged nor applied.
                            if (purchase.isAcknowledged() && isSignatureValid(purchase)) {
                                Log.e("PURCHASE", purchase.getSku());
                                if (purchase.getSku().equalsIgnoreCase(getString(R.string.SKU_PREMIUM))) {
                                    SharedPreferences.Editor editorPremium = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                                    editorPremium.putBoolean("VISIBLE_ADS", false);
                                    editorPremium.apply();
                                    isPremium = true;
                                    // The interstitial is rebuilt now that isPremium is true, so
                                    // if its load fails onAdFailedToLoad sends the user straight
                                    // to the main screen.
                                    initialiseInterstitialAd();


                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

    }

    private void getProductDetail() {
        // isReady is true only after a successful setup; the setup callback calls this first, so
        // normally the query is sent.
        if (this.mBillingClient.isReady()) {
            SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(this.mSkuList).setType(BillingClient.SkuType.SUBS).build();
            this.mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                    if (billingResult.getResponseCode() == 0) {
                        // The returned details are kept so that purchase can find the SkuDetails
                        // for an SKU id.
                        mSkuDetailsList = list;
                        for (SkuDetails skuDetails : list) {
                            if (skuDetails.getSku().equals(getString(R.string.SKU_PREMIUM))) {
                                // The description is joined directly to the fixed text with no
                                // space. For a description "Premium." and a price "$2.99", the
                                // text reads "Premium.Free for 3 days. Cancel anytime.
                                // Automatically extends to weekly subscription for $2.99/week."
                                // followed by the policy sentence.
                                String str = "<html>" + skuDetails.getDescription() + "Free for 3 days." + " Cancel anytime. Automatically extends to weekly subscription for " + skuDetails.getPrice() + "/week. Understand and agree to our <a href=\"" + getString(R.string.policy_url) + "\">privacy policy</a></html>";

                                // Html.fromHtml turns the anchor into a link span, and
                                // LinkMovementMethod makes that span respond to taps.
                                tvDetail.setText(Html.fromHtml(str));
                                tvDetail.setMovementMethod(LinkMovementMethod.getInstance());
                            }
                        }
                    }
                }
            });
        }
    }

    private boolean isSignatureValid(Purchase purchase) {
        try {
            // LICENSE_KEY is decoded from base64 as an X.509 RSA public key. The signed data is
            // the purchase's raw JSON in UTF-8, and the signature is its base64 field.
            byte[] decodedKey = Base64.decode(getString(R.string.LICENSE_KEY), Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            verifier.update(purchase.getOriginalJson().getBytes("UTF-8"));
            return verifier.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    private void handlePurchase(Purchase purchase) {
        // State 1 is PURCHASED, so pending and unspecified purchases are skipped here.
        if (purchase.getPurchaseState() == 1 && isSignatureValid(purchase)) {
            // Acknowledgement is asynchronous and its result arrives in
            // onAcknowledgePurchaseResponse. applyPurchase runs without waiting for it.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

                this.mBillingClient.acknowledgePurchase(params, this);
            }
            this.applyPurchase(purchase);
        }
    }

    private void applyPurchase(Purchase purchase) {
        // Only the premium SKU changes anything; other SKUs pass through unapplied.
        if (purchase.getSku().equalsIgnoreCase(getString(R.string.SKU_PREMIUM))) {
            isPremium = true;
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            // This writes false, since isPremium was set just above.
            editor.putBoolean("VISIBLE_ADS", !isPremium);
            editor.apply();
            BackToMain();
        }
    }

    public void purchase(String sku) {
        // Clicks within 3000 ms of the last accepted one are dropped. For example, an accepted
        // click at 10000 ms followed by one at 12500 ms gives 2500, which is ignored; a click at
        // 13000 ms passes.
        if (SystemClock.elapsedRealtime() - this.mLastPurchaseClickTime < 3000L) {
            Log.d("PURCHASE", "Purchase click cancelled");
            return;
        }

        // The time is recorded before the lookup, so a click made before details arrive still
        // starts the 3000 ms wait without launching anything.
        this.mLastPurchaseClickTime = SystemClock.elapsedRealtime();
        for (SkuDetails skuDetails : this.mSkuDetailsList) {
            if (sku.equals(skuDetails.getSku())) {
                BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                this.mBillingClient.launchBillingFlow(this, params);
                break;
            }
        }
    }

    private void buy() {
        this.purchase(getString(R.string.SKU_PREMIUM));
    }

    private void complain(String message) {
        // Prefixes the message with "Notice: " before showing it in a dialog.
        alert("Notice: " + message);
    }

    private void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        // With a null listener, the OK button only dismisses the dialog.
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    /**
     * A fresh MainScreenActivity is started and this activity finishes, so the offer is not left
     * in the back stack.
     */
    private void BackToMain() {
        startActivity(new Intent(this, MainScreenActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back leaves for the main screen at once, without showing the interstitial.
        BackToMain();
    }

    @Override
    public void onClick(View v) {
        if (v == this.lnPremium) {
            this.buy();
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // The thanks dialog appears only after a successful acknowledgement, so purchases that
        // were already acknowledged never show it.
        if (billingResult.getResponseCode() == 0) {
            this.complain("Thanks for your purchase!");
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Code 0 is OK and 1 is USER_CANCELED. An OK result with a null list falls through to the
        // last branch and shows the retry notice.
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                this.handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == 1) {
            // do nothing on cancel
        } else {
            this.complain("Please try again!");

        }
    }
}
