package com.com.inapp.billing.util;

/**
 * STAND-IN for an in-app billing purchase. The billing stand-in never completes a purchase, so
 * it makes none.
 */
public abstract class Purchase {

    public abstract String getSku();
}
