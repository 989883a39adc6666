/*
 * Lets a signed-in user send free-text feedback to the server and leave the screen once the server
 * accepts it. On submit, a non-empty field triggers a POST of the trimmed text and a standard
 * value, with the stored access token as the authorization header. A loader dialog covers the
 * screen while the request runs. A reply whose error is "true" shows its message and stays on the
 * screen, and any other reply shows the message and closes it. Network failures show a retry
 * dialog that resends the field's current text.
 */
package com.privelio.twelfthapp.modules.settings;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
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

public class Feedback extends BaseActivity {

    private AdView mAdView;
    private FirebaseAnalytics mFirebaseAnalytics;
    private RelativeLayout adLayout, backButton;
    private EditText feedbackEdit;
    private Button submitButton;
    private static final String TAG = Feedback.class.getSimpleName();
    private TextView keysText;

    InputFilter filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // The value is in milliseconds, so a session counts only after 20 seconds of activity.
        mFirebaseAnalytics.setMinimumSessionDuration(20000);

        // initViews must run before setListener, which attaches listeners to the views that
        // initViews finds.
        initViews();
        setListener();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The key count is reloaded on every resume rather than once in onCreate, so a count
        // changed elsewhere shows when the user returns. The label then reads, for example, "5
        // Keys".
        SharedHelperModel model = new SharedHelperModel(Feedback.this);
        String str_keysCount = model.getKeysCount();
        keysText.setText(str_keysCount + " Keys");
    }

    /**
     * Builds a fresh untitled dialog on each call, full-width and centred, with a transparent
     * window background so only the layout's own shape shows.
     */
    public void retryDialog(String message) {

        final Dialog retryDialog = new Dialog(this);
        retryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        retryDialog.setContentView(R.layout.no_internetconnection_dialog);
        retryDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        retryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        retryDialog.getWindow().setGravity(Gravity.CENTER);
        final Button retryButton = (Button) retryDialog.findViewById(R.id.retryButton);
        final TextView message_text = (TextView) retryDialog.findViewById(R.id.retryDialogText);
        message_text.setText(message);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before resending, so a failed retry opens a new dialog
                // in its place. The resend reads the field again at that moment.
                retryDialog.dismiss();
                postVolleyResponse();
            }
        });
        retryDialog.show();
    }

    private void setListener() {

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty field gets an inline error and no request is made.
                if (feedbackEdit.getText().toString().length() != 0) {

                    postVolleyResponse();

                } else {

                    feedbackEdit.setError(getResources().getString(R.string.fillThefield));

                }

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaves the screen by calling the superclass's back handling directly.
                Feedback.super.onBackPressed();

            }
        });

    }

    private void postVolleyResponse() {

        // The loader is shown before the request is queued and is dismissed in both notifySuccess
        // and notifyError.
        final Dialog loaderDialog = LoaderDialog.showLoader(this);

        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requester, JSONObject response) {
                Log.e(TAG, "Volley requester " + requester);
                Log.e(TAG, "Volley JSON post" + response);

                loaderDialog.dismiss();

                // The flag is compared as text, so both a boolean true and the string "true" take
                // this branch and keep the user on the screen.
                if (response.optString("error").equals("true")) {

                    Toast.makeText(Feedback.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();

                } else {


                    // On success the message shown comes from the same error_message key, and then
                    // the screen closes.
                    Toast.makeText(Feedback.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();

                    Feedback.super.onBackPressed();

                }
            }

            @Override
            public void notifySuccessString(String requester, String response) {
            }

            @Override
            public void notifyError(String requester, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON postThat didn't work!");

                loaderDialog.dismiss();

                // A failure whose text equals "Parse Error.. Please Try Again.." (ignoring case)
                // gets no retry dialog. Every other failure text is shown in one.
                if (!error.equalsIgnoreCase("Parse Error.. Please Try Again..")) {

                    retryDialog(error);

                }


            }
        };
        VolleyService mVolleyService = new VolleyService(mResultCallback, this);
        HashMap<String, String> params = new HashMap<>();
        // The feedback is trimmed before sending, so "  great app  " is sent as "great app".
        params.put("feedback", feedbackEdit.getText().toString().trim());
        params.put("standard", getResources().getString(R.string.standard));
        SharedHelperModel model = new SharedHelperModel(this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("authorization", model.getAccessToken());

        mVolleyService.postDataVolley("POSTCALL", UrlHelper.postFeedback, params, headers);

    }

    private void initViews() {

        feedbackEdit = (EditText) findViewById(R.id.feedbackEdit);
        submitButton = (Button) findViewById(R.id.submitButton);
        keysText = (TextView) findViewById(R.id.keysText);
        backButton = (RelativeLayout) findViewById(R.id.backButton);

    }

    private void setFilter() {

        filter = new InputFilter() {
            boolean canEnterSpace = false;

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                if (feedbackEdit.getText().toString().equals("")) {
                    canEnterSpace = false;
                }
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char currentChar = source.charAt(i);
                    if (Character.isLetterOrDigit(currentChar) || currentChar == '_') {
                        stringBuilder.append(currentChar);
                        canEnterSpace = true;
                    }
                    if (Character.isWhitespace(currentChar) && canEnterSpace) {
                        stringBuilder.append(currentChar);
                    }
                }
                return stringBuilder.toString();
            }
        };
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to views inflated
        // by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
