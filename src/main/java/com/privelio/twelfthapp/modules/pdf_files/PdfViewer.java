/*
 * Shows one remote document in a WebView through an embedded online viewer, given a "link" and an
 * "id" in the starting intent. Before loading, it posts the id with the stored access token to the
 * PDF log endpoint; the reply is only logged, and an error shows as a toast. A non-cancelable
 * progress dialog covers the screen until a page finishes loading. It reappears when a link inside
 * the viewer is followed and is dismissed on destroy.
 */
package com.privelio.twelfthapp.modules.pdf_files;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privelio.twelfthapp.R;
import com.privelio.twelfthapp.utils.SharedHelperModel;
import com.privelio.twelfthapp.utils.UrlHelper;
import com.privelio.twelfthapp.utils.language.BaseActivity;
import com.privelio.twelfthapp.utils.volley.IResult;
import com.privelio.twelfthapp.utils.volley.VolleyService;

import java.util.HashMap;

import org.json.JSONObject;

public class PdfViewer extends BaseActivity {

    private ProgressDialog pd;
    private WebView webView;
    private Intent intent;
    private static final String TAG = PdfViewer.class.getSimpleName();
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Static, so it is shared by all PdfViewer instances and overwritten by each onCreate;
     * postVolleyResponse reads it.
     */
    private static String id = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_viewer);
        webView = (WebView) findViewById(R.id.webView);
        intent = getIntent();
        // Must be set before postVolleyResponse runs, because that method sends this value as the
        // "id" parameter.
        id = intent.getStringExtra("id");
        postVolleyResponse();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // Twenty seconds, given in milliseconds.
        mFirebaseAnalytics.setMinimumSessionDuration(20000);
        String url = intent.getStringExtra("link");
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // chromium, enable hardware acceleration
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            // older android version, disable hardware acceleration
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // With no cache, every load fetches the document again from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                PdfViewer.this.setTitle("Loading...");
                // The chrome client reports progress from 0 to 100, while the window progress bar
                // runs from 0 to 10000, so a value of 45 becomes 4500.
                PdfViewer.this.setProgress(progress * 100);
                if (progress == 100) {
                    PdfViewer.this.setTitle(R.string.app_name);
                }
            }
        });
        webView.setWebViewClient(new HelloWebViewClient());
        // Created before loadUrl below, so pd is non-null when the WebViewClient callbacks use it.
        pd = new ProgressDialog(this);
        pd.setMessage("Loading Please wait..");
        pd.setCancelable(false);
        pd.show();


        webView.setWebViewClient(new HelloWebViewClient());
        // JavaScript is enabled for the viewer page and for the script run in onPageFinished.
        webView.getSettings().setJavaScriptEnabled(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // The link is URL-encoded (keeping ':' and '/') as the viewer's url parameter, so its own
        // query parameters stay part of it.
        url = "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url, ":/");
        Log.d("onCreate: ", "" + url);
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog here keeps a shown dialog from outliving its activity's window.
        if (pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }

    private void postVolleyResponse() {
        try {
            IResult mResultCallback = new IResult() {
                @Override
                public void notifySuccess(String requestType, JSONObject response) {
                    Log.e(TAG, "Volley requester " + requestType);
                    Log.e(TAG, "Volley JSON post" + response);
                }

                @Override
                public void notifyError(String requestType, String error) {
                    Log.e(TAG, "Volley requester " + error);
                    Log.e(TAG, "Volley JSON post" + "That didn't work!");
                    Toast.makeText(PdfViewer.this, error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void notifySuccessString(String requestType, String response) {

                }
            };
            VolleyService mVolleyService = new VolleyService(mResultCallback, PdfViewer.this);
            SharedHelperModel sharedHelperModel = new SharedHelperModel(PdfViewer.this);
            HashMap<String, String> headers = new HashMap<>();
            // The token is read from SharedHelperModel at call time and sent under the lowercase
            // header name "authorization".
            headers.put("authorization", sharedHelperModel.getAccessToken());
            Log.e(TAG, "volleyResponse : authorization header set");
            HashMap<String, String> parms = new HashMap<>();
            parms.put("id", id);
            Log.e(TAG, "volleyResponse: " + parms);
            mVolleyService.postDataVolley("POSTCALL", UrlHelper.postPdfLog, parms, headers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class HelloWebViewClient extends WebViewClient {
        /**
         * Loads each followed link in this same WebView instead of handing it to another app, and
         * returns true to mark the link as handled.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            if (!pd.isShowing()) {
                pd.show();
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // Runs after every finished page and hides the first element with this class name; if
            // the page has no such element, the script fails inside the page and nothing else
            // changes.
            webView.loadUrl("javascript:(function() { document.getElementsByClassName('ndfHFb-c4YZDc-Wrql6b')[0].style.visibility='hidden'; })()");
        }
    }

}
