package com.privelio.twelfthapp.utils.AWS;

/**
 * Completion callback for an upload: success is true with the object URL in s, or false with the
 * error message.
 */
public interface UploadCallBack {
    void result(boolean success, String s);
}
