/*
 * Shows the doubts (questions) for one subject, or the signed-in user's own doubts, fetched from
 * the server in one authorized POST. onCreate places an ad banner, binds the views and reads the
 * subject_id and from extras into fields. It then starts the request. Both the request and the
 * retry dialog reuse those fields, so they must be set before getDoubtsVolleyResponse first runs.
 * On success the question_list array goes to DoubtsListPerSubjectAdapter, whose rows open the
 * answers for a question.
 */
package com.privelio.twelfthapp.modules.doubts.doubt_lists;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class DoubtListPerSubject extends BaseActivity {
    private RecyclerView doubtPerSubjectRecyclerview;
    /**
     * Replaced by a new adapter on each successful response that carries a list.
     */
    private RecyclerView.Adapter doubtPerSubjectAdapter;
    private static final String TAG = DoubtListPerSubject.class.getSimpleName();
    private RelativeLayout backButton;
    private TextView noDoubtsText;
    /**
     * Both are overwritten from the launching intent in onCreate. YourDoubts sends
     * from="yourDoubts" without a subject_id, and YourDoubtsAdapter sends from="general" together
     * with a subject_id.
     */
    String subjectId = "";
    String from = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doubt_list_per_subject);
        // The ad SDK is initialised before the banner below is constructed and loaded.
        InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID");
        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);

        InMobiBanner banner = new InMobiBanner(this, 0L); // InMobi placement id
        // The banner is built in code and placed inside the ad_container RelativeLayout rather
        // than declared in the layout.
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.ad_container);

        // 320x50 dp banner centered in the container
        float density = getResources().getDisplayMetrics().density;
        // Sizes are converted from dp to pixels and truncated by the int cast. At density 2.0 the
        // banner is 640x100 px; at 1.5 it is 480x75 px.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                (int) (320 * density), (int) (50 * density));
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        rl.addView(banner, rlp);
        banner.load();
        // Every callback only logs, so the ad outcome never changes what the doubt list shows.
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
        // Must run before the request and the back-button wiring, because both use the views that
        // initViews looks up.
        initViews();
        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra. On the yourDoubts launch subjectId is
        // therefore null, but it is read only when from is something other than yourDoubts.
        subjectId = intent.getStringExtra("subject_id");
        from = intent.getStringExtra("from");
        Log.e(TAG, "subjectId: " + subjectId);
        getDoubtsVolleyResponse();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The qualified super call reaches the inherited back behaviour from inside the
                // anonymous listener.
                DoubtListPerSubject.super.onBackPressed();
            }
        });
    }

    private void initViews() {
        doubtPerSubjectRecyclerview = (RecyclerView) findViewById(R.id.doubtPerSubjectRecyclerview);
        noDoubtsText = (TextView) findViewById(R.id.noDoubtsText);
        backButton = (RelativeLayout) findViewById(R.id.backButton);
    }

    /**
     * Each call shows a fresh loader dialog, and the callback dismisses it on success and on error
     * alike. This is why a retry can call the method again without leaving a spinner behind.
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
                // optString turns a JSON boolean true into "true" as well, so either form counts
                // as failure. A missing error key gives an empty string and falls through to the
                // else branch.
                if (response.optString("error").equals("true")) {
                    Toast.makeText(DoubtListPerSubject.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                } else {
                    // An empty result is recognised only by this exact message text. In that case
                    // the recycler keeps whatever adapter it already had.
                    if (response.optString("error_message").equals("No list.")) {
                        noDoubtsText.setVisibility(View.VISIBLE);
                    } else {
                        noDoubtsText.setVisibility(View.GONE);
                        // optJSONArray returns null when question_list is missing or is not an
                        // array.
                        setYourDoubtsAdapter(response.optJSONArray("question_list"));
                    }
                }
            }

            @Override
            public void notifyError(String requestType, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON postThat didn't work!");
                loaderDialog.dismiss();
                // An error with the parse-error message only dismisses the loader; every other
                // error text is shown in the retry dialog.
                if (!error.equalsIgnoreCase("Parse Error.. Please Try Again..")) {
                    retryDialog(error);
                }
            }

            // Left empty because this request is handled as a JSON object response.
            @Override
            public void notifySuccessString(String requestType, String response) {

            }
        };
        VolleyService mVolleyService = new VolleyService(mResultCallback, this);
        SharedHelperModel sharedHelper = new SharedHelperModel(this);
        HashMap<String, String> bearerToken = new HashMap<>();
        // The stored access token goes under the authorization key in the map passed as the last
        // argument of postDataVolley.
        bearerToken.put("authorization", sharedHelper.getAccessToken());
        HashMap<String, String> params = new HashMap<>();
        // from="yourDoubts" sends {type=user}, and any other value sends {subject_id=<subjectId>},
        // both to the same endpoint.
        if (from.equals("yourDoubts")) {
            params.put("type", "user");
        } else {
            params.put("subject_id", subjectId);
        }
        mVolleyService.postDataVolley("POSTCALL", UrlHelper.getDoubtSubject, params, bearerToken);
    }

    /**
     * A new adapter and a new vertical layout manager are set on every call, so the list always
     * reflects the latest response only.
     */
    private void setYourDoubtsAdapter(JSONArray jsonArray) {
        doubtPerSubjectAdapter = new DoubtsListPerSubjectAdapter(this, jsonArray);
        doubtPerSubjectRecyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        doubtPerSubjectRecyclerview.setAdapter(doubtPerSubjectAdapter);
    }


    /**
     * Shows the error text in a title-less, full-width, centred dialog. Retry dismisses it before
     * fetching again, so repeated failures open a new dialog each time instead of stacking.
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
    /**
     * Wrapping the base context lets Calligraphy apply its font settings to views inflated by this
     * activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
