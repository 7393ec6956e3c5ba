/*
 * Stand-in for the in-app billing library's BillingProcessor, which asks the Play Store for the
 * user's subscriptions. It reads them from the Play Billing stand-in, so it answers unpaid unless a
 * test added a purchase there.
 */
package com.anjlab.android.iab.v3;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;

public class BillingProcessor {
    public BillingProcessor(Context context, String licenseKey, Object handler) {
    }

    public void initialize() {
    }

    public boolean isSubscribed(String productId) {
        for (Purchase purchase : BillingClient.purchasesByType.getOrDefault(BillingClient.SkuType.SUBS, new ArrayList<>())) {
            if (purchase.getSku().equals(productId)) {
                return true;
            }
        }
        return false;
    }
}
