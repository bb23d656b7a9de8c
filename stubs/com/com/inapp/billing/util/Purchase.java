// Stand-in for an in-app billing purchase. The billing stand-in never completes a purchase, so it
// makes none.
package com.com.inapp.billing.util;

public abstract class Purchase {

    public abstract String getSku();
}
