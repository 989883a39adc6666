// Stand-in for the AWS SDK regions (not served here): the region our code names.
package com.amazonaws.regions;

public enum Regions {
    AP_SOUTH_1
}
