// Stand-in for the AWS S3 client (not served here): plain; uploads go through the TransferUtility
// stand-in, which stores them in a local folder.
package com.amazonaws.services.s3;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;

public class AmazonS3Client {

    public AmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
    }

    /**
     * Ignored, unlike the AWS SDK client.
     */
    public void setEndpoint(String endpoint) {
    }
}
