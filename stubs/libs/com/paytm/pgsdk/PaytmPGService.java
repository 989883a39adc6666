// Stand-in for the Paytm payment gateway (not served here, billing): every transaction answers
// UNPAID, RESPCODE "141" (cancelled by the user) with STATUS "TXN_FAILURE". Only a test's own
// call to setNextResponseCode changes the answer, for the next transaction only.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class PaytmPGService {

    static final String UNPAID_RESPONSE_CODE = "141";
    static final String SUCCESS_RESPONSE_CODE = "01";

    private static String nextResponseCode;

    private PaytmOrder order;

    private PaytmPGService() {
    }

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    /**
     * For tests only: the next transaction answers with this code ("01" is a success), later ones
     * are unpaid again.
     */
    public static synchronized void setNextResponseCode(String code) {
        nextResponseCode = code;
    }

    private static synchronized String takeResponseCode() {
        String code = nextResponseCode != null ? nextResponseCode : UNPAID_RESPONSE_CODE;
        nextResponseCode = null;
        return code;
    }

    /**
     * The certificate is not used; our code passes null.
     */
    public void initialize(PaytmOrder order, Object certificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        final PaytmPaymentTransactionCallback callback) {
        String code = takeResponseCode();
        Map<String, String> params = order.getParams();
        final Bundle response = new Bundle();
        response.putString("MID", params.get("MID"));
        response.putString("ORDERID", params.get("ORDER_ID"));
        response.putString("TXNAMOUNT", params.get("TXN_AMOUNT"));
        response.putString("STATUS", SUCCESS_RESPONSE_CODE.equals(code) ? "TXN_SUCCESS" : "TXN_FAILURE");
        response.putString("RESPCODE", code);
        // No payment page opens: context and both flags go unused, unlike the Paytm SDK.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onTransactionResponse(response);
            }
        });
    }
}
