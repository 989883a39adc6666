/*
 * Holds fixed settings: the API base address, which the twelfthapp.baseurl system property can
 * override, a payment endpoint built from it, S3 storage settings and payment gateway parameters.
 */
package com.privelio.twelfthapp.utils;

import com.amazonaws.regions.Regions;

public class Constants {
    /**
     * Read once when the class loads. Reassigning BASEURL later does not change
     * DATA_URL_CHECKSUMGEN, which was built from the value at that time.
     */
    public static String
            BASEURL = System.getProperty("twelfthapp.baseurl", "https://content-portal.example/sura_10/public/api/");

    public static final String DATA_URL_CHECKSUMGEN = BASEURL + "payment_12_v2";


    public static final String ENDPOINT = "https://s3.amazonaws.com";
    public static final String POOL_ID = "YOUR_COGNITO_POOL_ID";

    public static final String BASES3_URL = "https://s3.ap-south-1.amazonaws.com/YOUR_BUCKET_NAME/";
    public static final String BUCKET_NAME = "YOUR_BUCKET_NAME";
    public static final Regions REGION = Regions.AP_SOUTH_1;

    public static final String VALUE_CHANNELID = "WAP";
    public static final String VALUE_INDUSTYPE = "Retail109";
    public static final String VALUE_MID = "YOUR_PAYTM_MERCHANT_ID";
    public static final String VALUE_WEBSITE = "YOUR_PAYTM_WEBSITE";
   public static final String VALUE_CALLBACKURL= "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=";


}
