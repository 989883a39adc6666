/*
 * Shows the doubts already asked for one subject and lets the user post a new one, backed by two
 * authorized POST requests and a banner ad. onCreate sets up the ad, then calls initViews,
 * setListeners, reads the subject and chapter ids from the launching intent, and loads the list.
 * The list load fills the RecyclerView through OtherDoubtsAdapter. A successful post clears the
 * question field and reloads the list. Both requests share retryDialog, which re-runs whichever
 * request failed based on the tag it is given.
 */
package com.privelio.twelfthapp.modules.ask_doubt;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.sdk.InMobiSdk;
import com.privelio.twelfthapp.R;
import com.privelio.twelfthapp.utils.LoaderDialog;
import com.privelio.twelfthapp.utils.SharedHelperModel;
import com.privelio.twelfthapp.utils.UrlHelper;
import com.privelio.twelfthapp.utils.language.BaseActivity;
import com.privelio.twelfthapp.utils.volley.IResult;
import com.privelio.twelfthapp.utils.volley.VolleyService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Holds the view references and the subject and chapter ids that both requests send, so the ids
 * must be read before either request runs.
 */
public class AskDoubt extends BaseActivity {
    private RelativeLayout backButton;
    private Button postButton;
    private EditText questionText;
    public TextView keysText, noDoubtsText;
    private Intent intent;
    private String subjectId = "";
    private String chapterId = "";
    private RecyclerView otherDoubtsRecyclerview;
    private RecyclerView.Adapter otherDoubtsAdapter;
    private FirebaseAnalytics mFirebaseAnalytics;
    private AdView mAdView;
    private RelativeLayout adLayout;
    private static final String TAG = "AskDoubt";

    /**
     * Wraps the base context with Calligraphy so the custom font attributes take effect on every
     * view inflated by this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ask_doubt);

        InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID");

// Enabling debug logging
        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);

// Load InMobi banner ad
        InMobiBanner InMobiAdBanner = new InMobiBanner(this, 0L); // Placement ID placeholder

// Add layout and layout params
        RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.ad_container);
        // The banner is sized in dp and converted to pixels; with density 2.0 the 320x50 slot
        // becomes 640x100 px, centered in ad_container.
        float density = getResources().getDisplayMetrics().density;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (320 * density), (int) (50 * density));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        adContainer.addView(InMobiAdBanner, layoutParams);

// Load the banner ad
        InMobiAdBanner.load();

        // Add listeners to the banner
        InMobiAdBanner.setListener(new InMobiBanner.BannerAdListener() {
            @Override
            public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
                Log.d(TAG, "onAdLoadSucceeded");
            }

            @Override
            public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                Log.d(TAG, "Banner ad failed to load with error: " + inMobiAdRequestStatus.getMessage());
            }

            @Override
            public void onAdDisplayed(InMobiBanner inMobiBanner) {
                Log.d(TAG, "onAdDisplayed");
            }

            @Override
            public void onAdDismissed(InMobiBanner inMobiBanner) {
                Log.d(TAG, "onAdDismissed");
            }

            @Override
            public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                Log.d(TAG, "onAdInteraction");
            }

            @Override
            public void onUserLeftApplication(InMobiBanner inMobiBanner) {
                Log.d(TAG, "onUserLeftApplication");
            }

            @Override
            public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                Log.d(TAG, "onAdRewardActionCompleted");
            }
        });

        // initViews must run first, because it assigns the intent field read just below and the
        // views that setListeners attaches to; swapping the order causes a NullPointerException.
        initViews();
        setListeners();
        subjectId = intent.getStringExtra("subjectId");
        chapterId = intent.getStringExtra("chapterId");
        // Sends only subjectId, so the list loaded here is per subject, while chapterId is used
        // only when posting.
        getDoubtsVolleyResponse();


    }



    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Shows a dialog with the error message whose button dismisses it and re-runs the failed call:
     * "get" reloads the list and "post" resends the question. Any other tag only closes the
     * dialog.
     */
    public void retryDialog(final String from, String message) {
        final Dialog retryDialog = new Dialog(this);
        retryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        retryDialog.setContentView(R.layout.no_internetconnection_dialog);
        retryDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        retryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        retryDialog.getWindow().setGravity(Gravity.CENTER);
        Button retryButton = retryDialog.findViewById(R.id.retryButton);
        TextView retryDialogText = retryDialog.findViewById(R.id.retryDialogText);
        retryDialogText.setText(message);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryDialog.dismiss();
                if (from.equals("get")) {
                    getDoubtsVolleyResponse();
                } else if (from.equals("post")) {
                    // The post is resent with whatever the field holds now, because the
                    // 50-character check exists only in the post button's listener.
                    volleyResponse();
                }
            }
        });
        retryDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedHelperModel sharedHelperModel=new SharedHelperModel(AskDoubt.this);
        // keysText is set in initViews, which runs in onCreate before onResume, so it
        // is not null here. The count is read again on every resume so it reflects changes made
        // while the screen was hidden.
        keysText.setText(sharedHelperModel.getKeysCount()+" Keys");
    }

    /**
     * Shows a loader and posts subject_id with the stored access token as the authorization
     * header. The callback dismisses the loader before branching on the reply.
     */
    private void getDoubtsVolleyResponse() {
        final Dialog loaderDialog = LoaderDialog.showLoader(AskDoubt.this);
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requester, JSONObject response) {
                Log.e(TAG, "Volley requester " + requester);
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();
                // optString returns "" for a missing key, so any reply whose "error" is not
                // exactly "true" falls through to the list branch.
                if (response.optString("error").equals("true")) {
                    Toast.makeText(AskDoubt.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                } else {
                    // The server's "No list." message is the empty-list signal: it shows the
                    // placeholder text and leaves the current adapter untouched, so rows from an
                    // earlier load stay visible.
                    if (response.optString("error_message").equals("No list.")){
                        noDoubtsText.setVisibility(View.VISIBLE);
                    }else
                    {
                        noDoubtsText.setVisibility(View.GONE);
                        setOtherDoubtsAdapter(response.optJSONArray("list_doubts"));
                    }

                }
            }

            @Override
            public void notifyError(String requester, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON postThat didn't work!");
                loaderDialog.dismiss();
                // A parse error closes the loader silently with no retry; every other failure
                // offers the retry dialog tagged "get".
                if (!error.equalsIgnoreCase("Parse Error.. Please Try Again..")) {
                    retryDialog("get",error);
                }
            }

            @Override
            public void notifySuccessString(String requester, String response) {

            }
        };

        VolleyService mVolleyService = new VolleyService(mResultCallback, this);
        SharedHelperModel sharedHelperModel = new SharedHelperModel(this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("authorization", sharedHelperModel.getAccessToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("subject_id", subjectId);
        mVolleyService.postDataVolley("POSTCALL", UrlHelper.getDoubts, params, headers);
    }


    /**
     * Wires the back and post buttons. Posting is gated by the length of the trimmed question
     * text.
     */
    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the superclass's back handling directly, skipping any onBackPressed
                // override in this class.
                AskDoubt.super.onBackPressed();
            }
        });
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The question must be at least 50 characters after trimming. Forty-nine letters
                // plus surrounding spaces still fail, even though the untrimmed text is what gets
                // sent.
                if (questionText.getText().toString().trim().length() >= 50) {
                    volleyResponse();
                } else {
                    questionText.setError("Please fill the field");
                }
            }
        });
    }

    /**
     * Posts the question with subject_id, chapter_id and the standard from the string resources,
     * using the same token header as the list request.
     */
    private void volleyResponse() {
        final Dialog loaderDialog = LoaderDialog.showLoader(AskDoubt.this);
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requester, JSONObject response) {
                Log.e(TAG, "Volley requester " + requester);
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();
                // Unlike the list request, success here requires "error" to be exactly "false", so
                // a reply missing that key is shown as a failure toast.
                if (response.optString("error").equals("false")) {
                    Toast.makeText(AskDoubt.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                    // Clearing the field and reloading the list makes the new doubt appear. That
                    // reload shows its own loader after this one is dismissed.
                    questionText.setText("");
                    getDoubtsVolleyResponse();
                } else {
                    Toast.makeText(AskDoubt.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void notifyError(String requester, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON postThat didn't work!");
                loaderDialog.dismiss();
                // Same parse-error rule as the list request, but the retry is tagged "post" so the
                // question is resent.
                if (!error.equalsIgnoreCase("Parse Error.. Please Try Again..")) {
                    retryDialog("post",error);
                }
            }

            @Override
            public void notifySuccessString(String requester, String response) {

            }
        };

        VolleyService mVolleyService = new VolleyService(mResultCallback, this);
        SharedHelperModel sharedHelperModel = new SharedHelperModel(this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("authorization", sharedHelperModel.getAccessToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("subject_id", subjectId);
        params.put("doubt", questionText.getText().toString());
        params.put("standard", getResources().getString(R.string.standard));
        params.put("chapter_id",chapterId);
        Log.e(TAG, "volleyResponse: " + params);
        mVolleyService.postDataVolley("POSTCALL", UrlHelper.addDoubts, params, headers);
    }

    /**
     * Builds a new adapter and sets a new layout manager on every call, replacing whatever list
     * was shown before.
     */
    private void setOtherDoubtsAdapter(JSONArray jsonArray) {
        otherDoubtsAdapter = new OtherDoubtsAdapter(this, jsonArray);

        otherDoubtsRecyclerview.setLayoutManager(new LinearLayoutManager(AskDoubt.this, LinearLayoutManager.VERTICAL, false));
        otherDoubtsRecyclerview.setAdapter(otherDoubtsAdapter);
    }

    /**
     * Looks up every view used elsewhere and caches the launching intent. Callers rely on this
     * running once, before any listener or request.
     */
    private void initViews() {
        backButton = findViewById(R.id.backButton);
        postButton = findViewById(R.id.postButton);
        questionText = findViewById(R.id.questionText);
        keysText = findViewById(R.id.keysText);
        noDoubtsText = findViewById(R.id.noDoubtsText);
        otherDoubtsRecyclerview = findViewById(R.id.otherDoubtsRecyclerview);
        intent = getIntent();


    }
}
