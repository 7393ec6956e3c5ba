/*
 * Stand-in for the Mobile Ads SDK's InterstitialAd. No ad server is here: every load fills with a
 * blank ad unless a test sets loadErrorCode, and show() shows and dismisses it at once. Listeners
 * are called later on the main looper, never within the calling method.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private boolean loaded;
    /** The error code every load fails with; 0, the default, fills each load. Only tests set it. */
    public static int loadErrorCode;

    public InterstitialAd(Context context) {
    }

    /**
     * Ignored, unlike the SDK, whose loadAd throws when no ad unit ID was set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        mainHandler.post(() -> {
            loaded = loadErrorCode == 0;
            if (adListener != null && loaded) {
                adListener.onAdLoaded();
            } else if (adListener != null) {
                adListener.onAdFailedToLoad(loadErrorCode);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            mainHandler.post(() -> adListener.onAdClosed());
        }
    }
}
