/*
 * Screen that fetches an HTML page with an authorized GET and shows it in a WebView. onCreate
 * takes the address from the "url" intent extra and starts the request. A full-screen loader stays
 * up until the page finishes loading or fails, or until the request errors, in which case a toast
 * shows the error text. The response body is loaded as a string of HTML rather than by navigating
 * to the address.
 */
package com.privelio.twelfthapp.modules.settings;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privelio.twelfthapp.R;
import com.privelio.twelfthapp.utils.LoaderDialog;
import com.privelio.twelfthapp.utils.SharedHelperModel;
import com.privelio.twelfthapp.utils.language.BaseActivity;
import com.privelio.twelfthapp.utils.volley.IResult;
import com.privelio.twelfthapp.utils.volley.VolleyService;

import java.util.HashMap;

import org.json.JSONObject;

public class WebViewer extends BaseActivity {
    private static final String TAG = WebViewer.class.getSimpleName();
    /**
     * Assigned in onCreate before the request starts, so the callbacks can reach it.
     */
    WebView webview;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        webview = (WebView) findViewById(R.id.webView);
        // The request is started before analytics is set up; its results arrive later through the
        // callbacks.
        getResponse(getIntent().getStringExtra("url"));
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // Minimum session duration in milliseconds, so 20000 is 20 seconds.
        mFirebaseAnalytics.setMinimumSessionDuration(20000);
    }

    private void getResponse(String url) {
        // Captured by the callbacks below; the error path and the page-finished and page-error
        // hooks dismiss it.
        final Dialog loaderDialog = LoaderDialog.showLoader(WebViewer.this);
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {

            }

            @Override
            public void notifySuccessString(String requestType, String response) {
                Log.e(TAG, "Volley requester " + requestType);
                Log.e(TAG, "Volley JSON post" + response);
                // WebView settings are applied only on success, just before the content is loaded.
                webview.getSettings().setJavaScriptEnabled(true);
                // API level 19 (KitKat) and newer use a hardware layer; older devices use a
                // software layer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

                webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                webview.setVerticalScrollBarEnabled(true);
                webview.setScrollBarSize(2);
                // LOAD_NO_CACHE makes any resources the page references come from the network.
                webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                // The client is set before loadDataWithBaseURL, so the finish or error callbacks
                // for this load reach it and close the loader.
                webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        loaderDialog.dismiss();
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        loaderDialog.dismiss();
                    }
                });
                // With a null base URL, relative links in the HTML have no base to resolve
                // against. String.valueOf turns a null response into the text "null".
                webview.loadDataWithBaseURL(null, String.valueOf(response), "text/html", "UTF-8", null);
            }

            @Override
            public void notifyError(String requestType, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON postThat didn't work!");
                loaderDialog.dismiss();
                Toast.makeText(WebViewer.this, error, Toast.LENGTH_SHORT).show();
            }
        };
        VolleyService mVolleyService = new VolleyService(mResultCallback, this);
        SharedHelperModel sharedHelperModel = new SharedHelperModel(this);
        HashMap<String, String> header = new HashMap<>();
        // Sends the stored access token as the authorization header.
        header.put("authorization", sharedHelperModel.getAccessToken());
        // Issues the GET with the token header; the outcome comes back through mResultCallback.
        mVolleyService.getStringDataVolley("GETCALL", url, header);
    }
}
