// Stand-in for the in-app billing inventory: it owns nothing, as for a user who has paid for
// nothing.
package com.com.inapp.billing.util;

public class Inventory {

    public boolean hasPurchase(String sku) {
        return false;
    }

    public Purchase getPurchase(String sku) {
        return null;
    }
}
