package com.privelio.twelfthapp.utils.AWS;

/**
 * Completion callback for an upload: success is true with the object URL in urlOrError, or false
 * with the error message.
 */
public interface UploadCallBack {
    void result(boolean success, String urlOrError);
}
