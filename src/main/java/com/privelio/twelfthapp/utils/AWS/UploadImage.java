/*
 * Uploads a local file to a fixed S3 bucket through TransferUtility, using a client that getClient
 * builds from Cognito-cached credentials. The file name becomes the object key. The listener
 * attached in uploadFile turns the transfer's outcome into one UploadCallBack call: a COMPLETED
 * state gives true with a URL built from the bucket path and name, and onError gives false with
 * the exception message. Progress and other states are only logged.
 */
package com.privelio.twelfthapp.utils.AWS;

import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.privelio.twelfthapp.utils.Constants;

import java.io.File;

public class UploadImage {

    private static final String TAG = UploadImage.class.getSimpleName();

    public static void uploadFile(Context context, final File file, final UploadCallBack uploadCallBack) {

        // A fresh client and TransferUtility are built on every call; nothing is kept between
        // uploads.
        AmazonS3Client s3Client = getClient(context);
        TransferUtility transferUtility = new TransferUtility(s3Client, context);

        Log.d(TAG, "uploadFile: " + file.getAbsolutePath());

        // The object key is just the file name, so two uploads of files with the same name write
        // to the same key and the later one replaces the earlier.
        TransferObserver observer = transferUtility.upload(
                "example-app-uploads",     /* The bucket to upload to */
                file.getName(),    /* The key for the uploaded object */
                file        /* The file where the data to upload exists */
        );

        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                Log.e("image_state", state.toString());
                if (state.toString().equalsIgnoreCase("IN_PROGRESS")) {
                    Log.e(TAG, "onStateChanged: ");
                } else if (state.toString().equalsIgnoreCase("COMPLETED")) {

                    // The URL is assembled from text rather than read from the transfer, so it
                    // points at the object only while this path and the bucket and key passed to
                    // upload stay in step.
                    String s3Url = "https://s3.ap-south-1.amazonaws.com/example-app-uploads/" + file.getName();

                    uploadCallBack.result(true, s3Url);

                }
            }

            // Multiplying before dividing keeps whole percents: 512 of 2048 bytes gives 51200 /
            // 2048 = 25.
            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // bytesTotal can be zero before the size is known.
                int percentage = bytesTotal == 0 ? 0 : (int) (bytesCurrent * 100 / bytesTotal);
                // Log percentage transferred
                Log.e("image_state_percentage", String.valueOf(percentage));
            }

            @Override
            public void onError(int id, Exception ex) {
                uploadCallBack.result(false, ex.getMessage());
                Log.e("image_state_error", String.valueOf(ex.getMessage()));

            }

        });
    }

    public static AmazonS3Client getClient(Context context) {

        // The property is JVM-wide, so it applies to every S3 client in the process, not only the
        // one built here.
        System.setProperty("com.amazonaws.services.s3.enforceV4", "true");
        // Initialize the Amazon Cognito credentials provider
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                context,
                "YOUR_COGNITO_IDENTITY_POOL_ID",
                Constants.REGION

        );

        AmazonS3Client s3Client = new AmazonS3Client(credentialsProvider);
        s3Client.setEndpoint("https://s3.amazonaws.com");
        return s3Client;
    }
}
