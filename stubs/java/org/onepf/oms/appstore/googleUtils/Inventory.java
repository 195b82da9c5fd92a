/*
 * Stand-in for OpenIAB's org.onepf.oms.appstore.googleUtils.Inventory. The stand-in store owns
 * nothing: no purchases, and a SkuDetails for each SKU it was asked about.
 */
package org.onepf.oms.appstore.googleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    private final List<Purchase> purchases = new ArrayList<>();

    public Inventory(List<String> skus) {
        if (skus != null) {
            for (String sku : skus) {
                skuDetails.put(sku, new SkuDetails(sku, SkuDetails.STAND_IN_PRICE));
            }
        }
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchases);
    }
}
