// Stand-in for the AWS S3 TransferUtility (not served here): an upload copies the file into a
// local bucket folder, <app files dir>/s3/<bucket>/<key>, once its observer has a listener.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;

public class TransferUtility {

    private static int nextId = 1;

    private final Context context;

    /**
     * s3Client is unused here; the AWS SDK uploads through it.
     */
    public TransferUtility(AmazonS3Client s3Client, Context context) {
        this.context = context.getApplicationContext();
    }

    public TransferObserver upload(String bucket, String key, File file) {
        File target = new File(new File(new File(context.getFilesDir(), "s3"), bucket), key);
        return new TransferObserver(nextId++, file, target);
    }
}
