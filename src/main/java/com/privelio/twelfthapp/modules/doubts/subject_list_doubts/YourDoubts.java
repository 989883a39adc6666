/*
 * Lists subjects with their doubt counts and, for students, offers a button to open their own
 * doubts. onCreate sets up the ad banner and analytics, binds the views, and hides the own-doubts
 * section for teachers before fetching the subject list. Teachers fetch it with a GET to the
 * teacher endpoint; any other role uses a POST with no parameters. Both requests carry the stored
 * access token. A list_subject array goes to YourDoubtsAdapter, whose rows open
 * DoubtListPerSubject for one subject. The own-doubts button opens the same screen in its
 * yourDoubts mode.
 */
package com.privelio.twelfthapp.modules.doubts.subject_list_doubts;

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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.sdk.InMobiSdk;
import com.privelio.twelfthapp.R;
import com.privelio.twelfthapp.modules.doubts.doubt_lists.DoubtListPerSubject;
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

public class YourDoubts extends BaseActivity {
    private TextView noDoubtsText, keysText;
    private static final String TAG = "YourDoubts";
    private LinearLayout yourDoubtsButton;
    private RecyclerView yourDoubtsRecyclerview;
    private RecyclerView.Adapter yourDoubtsAdapter;
    /**
     * viewYourDoubts wraps the own-doubts section that is hidden for teachers.
     */
    private RelativeLayout viewYourDoubts, backButton, adLayout;
    // firebase
    private FirebaseAnalytics mFirebaseAnalytics;
    // admob
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.your_doubts);
        InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID");
        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);

        InMobiBanner banner = new InMobiBanner(this, 0L); // InMobi placement id
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.ad_container);

        // 320x50 dp banner centered in the container
        float density = getResources().getDisplayMetrics().density;
        // The dp-to-pixel conversion truncates, so at density 3.0 the banner is 960x150 px.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                (int) (320 * density), (int) (50 * density));
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        rl.addView(banner, rlp);
        banner.load();
        // Every callback only logs; ad results never affect the subject list.
        banner.setListener(new InMobiBanner.BannerAdListener() {
            @Override
            public void onAdLoadSucceeded(InMobiBanner ad) {
                Log.d(TAG, "onAdLoadSucceeded");
            }

            @Override
            public void onAdLoadFailed(InMobiBanner ad, InMobiAdRequestStatus status) {
                Log.d(TAG, "Banner ad failed to load with error: " + status.getMessage());
            }

            @Override
            public void onAdDisplayed(InMobiBanner ad) {
                Log.d(TAG, "onAdDisplayed");
            }

            @Override
            public void onAdDismissed(InMobiBanner ad) {
                Log.d(TAG, "onAdDismissed");
            }

            @Override
            public void onAdInteraction(InMobiBanner ad, Map<Object, Object> params) {
                Log.d(TAG, "onAdInteraction");
            }

            @Override
            public void onUserLeftApplication(InMobiBanner ad) {
                Log.d(TAG, "onUserLeftApplication");
            }

            @Override
            public void onAdRewardActionCompleted(InMobiBanner ad, Map<Object, Object> rewards) {
                Log.d(TAG, "onAdRewardActionCompleted");
            }
        });
        // firebase
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // The value is in milliseconds, so 20 seconds of engagement are needed before a session is
        // counted.
        mFirebaseAnalytics.setMinimumSessionDuration(20000);
        //Init view
        noDoubtsText = (TextView) findViewById(R.id.noDoubtsText);
        yourDoubtsButton = (LinearLayout) findViewById(R.id.yourDoubtsButton);
        viewYourDoubts = (RelativeLayout) findViewById(R.id.viewYourDoubts);
        yourDoubtsRecyclerview = (RecyclerView) findViewById(R.id.yourDoubtsRecyclerview);
        backButton = (RelativeLayout) findViewById(R.id.backButton);
        // The qualified super call reaches the inherited back behaviour from inside the anonymous
        // listener.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YourDoubts.super.onBackPressed();
            }
        });
        // teachers don't get the "your doubts" section
        SharedHelperModel sharedHelperModel = new SharedHelperModel(this);
        // Only the exact value "teacher" hides the section; any other role keeps it visible.
        if (sharedHelperModel.getLoginStudentOrTeacher().equals("teacher")) {
            viewYourDoubts.setVisibility(View.GONE);
        }
        getDoubtsVolleyResponse();
        // The button's listener is set only after the request has been queued. Taps are still
        // handled on the main thread after onCreate finishes.
        setListener();
    }

    /**
     * No subject_id extra is sent here, so DoubtListPerSubject posts type=user instead of a
     * subject filter.
     */
    private void setListener() {
        yourDoubtsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YourDoubts.this, DoubtListPerSubject.class);
                intent.putExtra("from", "yourDoubts");
                startActivity(intent);
            }
        });
    }

    /**
     * Retry dismisses this dialog first, then calls getDoubtsVolleyResponse, which shows a new
     * loader and repeats the same role-based request.
     */
    public void retryDialog(String error) {
        final Dialog retryDialog = new Dialog(this);
        retryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        retryDialog.setContentView(R.layout.no_internetconnection_dialog);
        retryDialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        retryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        retryDialog.getWindow().setGravity(Gravity.CENTER);
        Button retryButton = (Button) retryDialog.findViewById(R.id.retryButton);
        TextView retryDialogText = (TextView) retryDialog.findViewById(R.id.retryDialogText);
        retryDialogText.setText(error);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryDialog.dismiss();
                getDoubtsVolleyResponse();
            }
        });
        retryDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A fresh loader is shown on each call, and the callback dismisses it on both success and
     * error.
     */
    private void getDoubtsVolleyResponse() {
        final Dialog loaderDialog = LoaderDialog.showLoader(this);
        //Check Volley req res
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                Log.e(TAG, "Volley requester " + requestType);
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();
                // optString gives "true" for a boolean or string true; a missing error key gives
                // an empty string and takes the else branch.
                if (response.optString("error").equals("true")) {
                    Toast.makeText(YourDoubts.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                } else {
                    // An empty list is detected only by this exact message text, and the existing
                    // adapter is left in place.
                    if (response.optString("error_message").equals("No list.")) {
                        noDoubtsText.setVisibility(View.VISIBLE);
                    } else {
                        noDoubtsText.setVisibility(View.GONE);
                        // optJSONArray yields null when list_subject is absent or is not an array.
                        setYourDoubtsAdapter(response.optJSONArray("list_subject"));
                    }
                }
            }

            @Override
            public void notifyError(String requestType, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON postThat didn't work!");
                loaderDialog.dismiss();
                // The parse-error message closes the loader without any dialog; any other error
                // offers a retry.
                if (!error.equalsIgnoreCase("Parse Error.. Please Try Again..")) {
                    retryDialog(error);
                }

            }

            // Left empty because both requests are handled as JSON object responses.
            @Override
            public void notifySuccessString(String requestType, String response) {

            }
        };
        VolleyService mVolleyService = new VolleyService(mResultCallback, this);
        SharedHelperModel sharedHelper = new SharedHelperModel(this);
        HashMap<String, String> bearerToken = new HashMap<>();
        // The access token is passed under the authorization key to both the GET and the POST
        // variants.
        bearerToken.put("authorization", sharedHelper.getAccessToken());
        // This map stays empty, so the student POST sends no body fields.
        HashMap<String, String> params = new HashMap<>();
        // teacher
        if (new SharedHelperModel(this).getLoginStudentOrTeacher().equals("teacher")) {
            // The POSTCALL tag is passed for the GET as well; the callback only logs the tag.
            mVolleyService.getDataVolley("POSTCALL", UrlHelper.getTeacherDoubtSubjects, bearerToken);
        } else {
            mVolleyService.postDataVolley("POSTCALL", UrlHelper.getHomeChapter, params, bearerToken);
        }

    }


    /**
     * A new adapter and layout manager replace any previous ones on each successful response.
     */
    private void setYourDoubtsAdapter(JSONArray jsonArray) {
        yourDoubtsAdapter = new YourDoubtsAdapter(this, jsonArray);
        yourDoubtsRecyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        yourDoubtsRecyclerview.setAdapter(yourDoubtsAdapter);
    }

    /**
     * Wrapping the base context lets Calligraphy apply its font settings to this activity's views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
