// Stand-in for OpenIAB, which is not served: a purchase of one item.
package org.onepf.oms.appstore.googleUtils;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
