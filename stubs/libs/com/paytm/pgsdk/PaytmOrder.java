// Stand-in for the Paytm payment gateway order (not served here): holds the order's parameters.
package com.paytm.pgsdk;

import java.util.Map;

public class PaytmOrder {

    private final Map<String, String> params;

    public PaytmOrder(Map<String, String> params) {
        this.params = params;
    }

    Map<String, String> getParams() {
        return params;
    }
}
