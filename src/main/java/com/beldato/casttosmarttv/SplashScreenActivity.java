/*
 * Shows a splash layout for seven seconds, then opens StartScreenActivity and closes itself.
 * During onCreate it sets up a BillingProcessor with the app's license key and starts loading an
 * interstitial ad, so both have the whole delay to get ready. When the delayed task runs, the ad
 * is shown over the start screen only if the premium SKU is not subscribed and an ad has finished
 * loading. Otherwise the user simply arrives at the start screen.
 */
package com.beldato.casttosmarttv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class SplashScreenActivity extends Activity {
    /**
     * Delay in milliseconds before the hand-off to the start screen; it is also all the time the
     * interstitial gets to load.
     */
    private static int SPLASH_TIME_OUT = 7000;

    static final String id_ads_mobile_key = "id_ads_mobile";
    static final String id_ads_native_key = "id_ads_native";
    static final String id_ads_banner_key = "id_ads_banner";
    static final String id_ads_interstitial_key = "id_ads_interstitial";

    static String admob_app_id = "";
    static String admob_banner_ad_unit = "";
    static String admob_interstitial_ad_unit = "";
    static String admob_native_ad_unit = "";


    FirebaseRemoteConfig mFirebaseRemoteConfig;
    private InterstitialAd mInterstitialAd;
    private AdRequest adRequest;
    BillingProcessor bp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The processor is created with a null handler and initialised here, so it has the full
        // splash delay before movetoMainActivity asks it about the subscription.
        bp = new BillingProcessor(this, getString(R.string.LICENSE_KEY), null);
        bp.initialize();

        // Android requires window features to be requested before setContentView adds content, so
        // this call has to stay above it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_splash);
        // Loading starts before the timer so the ad request runs in parallel with the splash
        // delay.
        initialiseInterstitialAd();
        movetoMainActivity();
    }


    private void movetoMainActivity() {
        // A Handler built on the main thread posts to the main looper, so the runnable can start
        // activities and show the ad directly.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //Started activity
                startActivity(new Intent(SplashScreenActivity.this, StartScreenActivity.class));


                // The start screen is launched first and the ad opens over it, so closing the ad
                // lands the user on the start screen.
                if (!bp.isSubscribed(getString(R.string.SKU_PREMIUM))) {
                    openInterstitialAd();


                }
                // Finishing removes the splash from the back stack, so Back from the start screen
                // does not return here.
                finish();

            }
        }, SPLASH_TIME_OUT);
    }

    private void initialiseInterstitialAd() {

        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId(getString(R.string.id_ads_interstitial));

        // Requests from the listed devices are served test ads instead of live ones.
        adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("79B6C857A5FF1F60A57A9A0CFF6D45E8")
                .addTestDevice("DA9CB6B39C727CE4715DC7B14699E119").build();

        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {

            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load is retried at once with the same request, with no delay or limit,
                // which keeps an ad coming for the delayed check.
                mInterstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdClosed() {
                // After the ad closes, the same instance requests another one; isLoaded reports
                // false until it arrives.
                mInterstitialAd.loadAd(adRequest);
            }
        });
    }

    private void openInterstitialAd() {

        // Shows only an ad that has finished loading; if none has arrived when the timer fires, no
        // ad is shown.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded())
            mInterstitialAd.show();

    }
}
