/*
 * Holds one numeric placement id as a compile-time constant.
 */
package com.privelio.twelfthapp.utils;

public interface PlacementId {
    public static final long YOUR_PLACEMENT_ID = 1533287743391L;
}
