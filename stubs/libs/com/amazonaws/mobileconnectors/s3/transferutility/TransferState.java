// Stand-in for the AWS S3 transfer states (not served here): the states the TransferUtility
// stand-in reports.
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
    IN_PROGRESS,
    COMPLETED,
    FAILED
}
