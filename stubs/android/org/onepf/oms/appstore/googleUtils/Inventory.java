// Stand-in for OpenIAB, which is not served: an inventory that owns nothing.
package org.onepf.oms.appstore.googleUtils;

public class Inventory {
    public Purchase getPurchase(String sku) {
        return null;
    }
}
