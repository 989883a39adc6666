// Stand-in for the AWS S3 transfer observer (not served here): setting the listener starts the
// copy on a background thread; IN_PROGRESS, progress and COMPLETED (or onError and FAILED) are
// reported on the main thread.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unlike the AWS SDK, where upload itself begins sending the file to S3, nothing moves until the
 * first listener is set. A later listener only replaces the one that pending main-thread callbacks
 * will read. Progress comes once, after the whole copy, not as bytes go.
 */
public class TransferObserver {

    private final int id;
    private final File source;
    private final File target;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TransferListener listener;
    private boolean started;

    TransferObserver(int id, File source, File target) {
        this.id = id;
        this.source = source;
        this.target = target;
    }

    public void setTransferListener(TransferListener listener) {
        this.listener = listener;
        if (!started) {
            started = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    copy();
                }
            }).start();
        }
    }

    private void copy() {
        reportState(TransferState.IN_PROGRESS);
        try {
            target.getParentFile().mkdirs();
            long total = source.length();
            long copied = 0;
            InputStream in = new FileInputStream(source);
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        copied += read;
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            // An empty file reports no progress (a total of 0 bytes gives no percentage).
            if (total > 0) {
                reportProgress(copied, total);
            }
            reportState(TransferState.COMPLETED);
        } catch (final IOException e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(id, e);
                }
            });
            reportState(TransferState.FAILED);
        }
    }

    private void reportState(final TransferState state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStateChanged(id, state);
            }
        });
    }

    private void reportProgress(final long bytesCurrent, final long bytesTotal) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgressChanged(id, bytesCurrent, bytesTotal);
            }
        });
    }
}
