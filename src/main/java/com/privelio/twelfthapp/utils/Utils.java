/*
 * Holds one global switch, referral_concept_enabled, which is off by default and can be changed at
 * runtime.
 */
package com.privelio.twelfthapp.utils;

public class Utils {
    public static boolean referral_concept_enabled = false;
}
