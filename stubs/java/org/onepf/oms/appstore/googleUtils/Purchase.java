/*
 * Stand-in for OpenIAB's org.onepf.oms.appstore.googleUtils.Purchase: what a store hands back for
 * a purchase. The stand-in store never makes one; only tests do.
 */
package org.onepf.oms.appstore.googleUtils;

public class Purchase {
    private final String sku;
    private final String developerPayload;
    private final String originalJson;
    private final String signature;

    public Purchase(String sku, String developerPayload, String originalJson, String signature) {
        this.sku = sku;
        this.developerPayload = developerPayload;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
