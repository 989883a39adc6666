/*
 * WebChromeClient that passes each page-load progress value, from 0 to 100, to a listener given at
 * construction, then runs the default handling.
 */
package com.privelio.twelfthapp.utils;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MyWebChromeClient extends WebChromeClient
{
    public interface ProgressListener
    {
        void onUpdateProgress(int progressValue);
    }

    private ProgressListener mListener;

    public MyWebChromeClient(ProgressListener listener)
    {
        mListener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress)
    {
        // The listener is called with no null check, so it must be non-null.
        mListener.onUpdateProgress(newProgress);

        super.onProgressChanged(view, newProgress);
    }
}
