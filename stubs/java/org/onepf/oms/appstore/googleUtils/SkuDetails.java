/*
 * Stand-in for OpenIAB's org.onepf.oms.appstore.googleUtils.SkuDetails: a SKU and its price text.
 */
package org.onepf.oms.appstore.googleUtils;

public class SkuDetails {
    /** The price every SKU of the stand-in store shows. */
    static final String STAND_IN_PRICE = "¥100";

    private final String sku;
    private final String price;

    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
