package com.com.inapp.billing.util;

/**
 * STAND-IN for an in-app billing purchase. The billing stand-in never completes a purchase, so
 * none is made outside tests.
 */
public class Purchase {

    private final String mSku;

    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
