/*
 * Runs a subject search: the user types a term and presses the keyboard's search action, and the
 * term and subject id are posted with the access token. The server's reply is taken as an HTML
 * string and rendered in the WebView, and the loader closes once the page finishes loading. An
 * input filter limits what can be typed. onCreate must run initViews before reading the subject
 * id, and setFilter before installing the filter, since both steps set fields that are read
 * afterwards.
 */
package com.privelio.twelfthapp.modules.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privelio.twelfthapp.R;
import com.privelio.twelfthapp.utils.LoaderDialog;
import com.privelio.twelfthapp.utils.SharedHelperModel;
import com.privelio.twelfthapp.utils.UrlHelper;
import com.privelio.twelfthapp.utils.language.BaseActivity;
import com.privelio.twelfthapp.utils.volley.IResult;
import com.privelio.twelfthapp.utils.volley.VolleyService;

import java.util.HashMap;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SearchActivity extends BaseActivity
{
    private EditText searchEdit;
    private WebView webview;
    private RelativeLayout backButton;
    /**
     * Uses the fully qualified class name as the log tag.
     */
    private static final String TAG = SearchActivity.class.getName();
    private Intent intent;
    /**
     * Replaced in onCreate by the "subjectId" extra, which is null when the launching intent omits
     * it.
     */
    private String subjectId = "";
    /**
     * Built by setFilter and installed on searchEdit in onCreate.
     */
    InputFilter filter;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        initViews();
        setFilter();
        subjectId = intent.getStringExtra("subjectId");
        searchEdit.setFilters(new InputFilter[]{filter});
        setListener();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        mFirebaseAnalytics.setMinimumSessionDuration(20000);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

    }

    private void setListener()
    {
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SearchActivity.super.onBackPressed();
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the search action is consumed; returning false for other actions leaves
                // them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    // Whitespace-only text counts as empty, so it shows the fill-the-field error
                    // instead of searching.
                    if (searchEdit.getText().toString().trim().length() != 0)
                    {
                        performSearch();
                    } else
                    {
                        searchEdit.setError(getResources().getString(R.string.fillThefield));
                    }

                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Uses postDataStringVolley, so a successful reply is expected in notifySuccessString as raw
     * text; notifySuccess only logs and closes the loader.
     */
    private void performSearch()
    {
        final Dialog loaderDialog = LoaderDialog.showLoader(this);
        IResult mResultCallback = new IResult()
        {
            @Override
            public void notifySuccess(String requester, JSONObject response)
            {
                Log.e(TAG, "Volley requester " + requester);
                Log.e(TAG, "Volley JSON post" + response);

                loaderDialog.dismiss();
            }

            @Override
            public void notifySuccessString(String requester, String response)
            {
                // Settings are applied on every reply: JavaScript on, high render priority, no
                // vertical scrollbar and no cache, so each search shows fresh content.
                webview.getSettings().setJavaScriptEnabled(true);
                webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                webview.setVerticalScrollBarEnabled(false);
                webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

                // The loader stays up until the page finishes rendering; each search installs a
                // client bound to its own loader.
                webview.setWebViewClient(new WebViewClient()
                {
                    @Override
                    public void onPageFinished(WebView view, String url)
                    {
                        loaderDialog.dismiss();
                    }
                });
                // The reply is loaded as UTF-8 HTML text with a null base URL and a null history
                // URL.
                webview.loadDataWithBaseURL(null, response, "text/html", "UTF-8", null);
            }

            @Override
            public void notifyError(String requester, String error)
            {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON post" + "That didn't work!");
                loaderDialog.dismiss();
                // The error string from VolleyService is shown to the user as it arrives.
                Toast.makeText(SearchActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        };

        VolleyService mVolleyService = new VolleyService(mResultCallback, this);
        SharedHelperModel shared = new SharedHelperModel(this);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("authorization", shared.getAccessToken());

        HashMap<String, String> params = new HashMap<>();
        params.put("subject_id", subjectId);
        // The text is sent untrimmed, exactly as it stands in the field.
        params.put("search", searchEdit.getText().toString());

        mVolleyService.postDataStringVolley("POSTCALL", UrlHelper.postSearch, params, headers);


    }

    /**
     * Keeps letters, digits and underscores, and keeps whitespace only after at least one of those
     * has been accepted; every other character is dropped. For example, typing "  hi there!" into
     * an empty field gives "hi there": the leading spaces are dropped while canEnterSpace is
     * false, "h" sets it true, the space after "hi" is kept, and "!" is removed.
     */
    private void setFilter()
    {
        filter = new InputFilter()
        {
            // Persists across calls, so once set it stays true until the filter runs while the
            // field is empty.
            boolean canEnterSpace = false;

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
            {
                // This reads the field's text before the current edit, so clearing the field
                // resets the flag on the next insertion.
                if (searchEdit.getText().toString().equals(""))
                {
                    canEnterSpace = false;
                }
                StringBuilder builder = new StringBuilder();

                for (int i = start; i < end; i++)
                {
                    char currentChar = source.charAt(i);

                    if (Character.isLetterOrDigit(currentChar) || currentChar == '_')
                    {
                        builder.append(currentChar);
                        canEnterSpace = true;

                    }
                    if (Character.isWhitespace(currentChar) && canEnterSpace)
                    {
                        builder.append(currentChar);
                    }
                }
                // The returned string replaces the inserted text; an empty result drops the whole
                // insertion.
                return builder.toString();
            }
        };
    }

    private void initViews()
    {
        searchEdit = findViewById(R.id.searchEdit);
        webview = findViewById(R.id.webview);
        backButton = findViewById(R.id.backButton);
        // Stored so that onCreate can read the subjectId extra.
        intent = getIntent();
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
