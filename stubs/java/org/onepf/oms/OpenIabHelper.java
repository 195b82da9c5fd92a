/*
 * Stand-in for OpenIAB's org.onepf.oms.OpenIabHelper (the billing library is not to be had). Only
 * the members the app calls. It talks to no store: setup succeeds, the inventory owns nothing and
 * offers every SKU asked for, and a purchase flow ends unpaid. Only test code may put another
 * answer in place (setPurchaseAnswer). Callbacks arrive later on the main thread, as from a store.
 */
package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

public class OpenIabHelper {
    public static final String NAME_GOOGLE = "com.google.play";

    /** How the store answers a purchase flow: the purchase made, or null when none was made. */
    public interface PurchaseAnswer {
        Purchase answer(String sku, String developerPayload);
    }

    private static final PurchaseAnswer UNPAID = new PurchaseAnswer() {
        @Override
        public Purchase answer(String sku, String developerPayload) {
            return null;
        }
    };

    private static final Map<String, Map<String, String>> storeSkus = new HashMap<>();
    private static PurchaseAnswer purchaseAnswer = UNPAID;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static class Options {
        public Map<String, String> storeKeys;
        public int verifyMode;
    }

    public OpenIabHelper(Context context, Options options) {
    }

    public static void enableDebugLogging(boolean enabled) {
    }

    public static synchronized void mapSku(String sku, String storeName, String storeSku) {
        Map<String, String> skus = storeSkus.get(storeName);
        if (skus == null) {
            skus = new HashMap<>();
            storeSkus.put(storeName, skus);
        }
        skus.put(sku, storeSku);
    }

    public static synchronized Map<String, String> getAllStoreSkus(String storeName) {
        Map<String, String> skus = storeSkus.get(storeName);
        return skus == null ? new HashMap<String, String>() : new HashMap<>(skus);
    }

    /** For tests only; null puts the unpaid answer back. */
    public static void setPurchaseAnswer(PurchaseAnswer answer) {
        purchaseAnswer = answer == null ? UNPAID : answer;
    }

    public void startSetup(final IabHelper.OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, final List<String> moreSkus,
            final IabHelper.QueryInventoryFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(
                        new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                        new Inventory(moreSkus));
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
            final IabHelper.OnIabPurchaseFinishedListener listener, final String developerPayload) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Purchase purchase = purchaseAnswer.answer(sku, developerPayload);
                IabResult result = purchase == null
                        ? new IabResult(IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not made.")
                        : new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Success");
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final IabHelper.OnConsumeFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase,
                        new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
            }
        });
    }

    public void consumeAsync(final List<Purchase> purchases, final IabHelper.OnConsumeMultiFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<IabResult> results = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    results.add(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
                }
                listener.onConsumeMultiFinished(purchases, results);
            }
        });
    }

    /** No store activity is ever started, so no result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        handler.removeCallbacksAndMessages(null);
    }
}
