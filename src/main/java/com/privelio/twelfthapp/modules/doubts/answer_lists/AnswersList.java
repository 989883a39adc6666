/*
 * Shows one doubt question and its answers, fetched from the server by question_id, and lets a
 * teacher post a new answer. onCreate sets up a banner ad, binds the views, sets the answer
 * button's visibility, loads the list and then wires the listeners. View binding has to come first
 * because every later step uses those fields. Both network calls go through VolleyService with the
 * stored access token and keep a loader dialog open until their callback fires. A successful post
 * hides the answer form and reloads the list, and most failures open a retry dialog that reloads
 * the list.
 */
package com.privelio.twelfthapp.modules.doubts.answer_lists;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class AnswersList extends BaseActivity {
    private static final String TAG = "AnswersList";
    private RecyclerView answerPerSubjectRecyclerview;
    private TextView noDoubtsText,questionText;
    private RecyclerView.Adapter answerPerSubjectAdapter;
    String questionId="";
    private Button answerButton;
    private LinearLayout answerLayout;
    private Button postButton;
    private RelativeLayout backButton;
    private EditText answer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.answers_list);

        InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID");
        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
        // InMobi banner placement id
        long placementId = 0L;
        InMobiBanner bannerAd = new InMobiBanner(this, placementId);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.ad_container);
        float density = getResources().getDisplayMetrics().density;
        // The banner is sized at 320x50 dp and converted to pixels by screen density, so on a
        // density of 2.0 it becomes 640x100 px, centred in ad_container.
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams((int) (320 * density), (int) (50 * density));
        adParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rl.addView(bannerAd, adParams);
        bannerAd.load();

        bannerAd.setListener(new InMobiBanner.BannerAdListener() {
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
        // Must run before setAnswerLayout and setListener, which dereference the view fields this
        // fills in.
        initViews();



        // Replaces the empty default, so if the intent carries no question_id this field becomes
        // null and is put into the request params as null.
        questionId=getIntent().getStringExtra("question_id");
        setAnswerLayout();
        getDoubtsVolleyResponse();
        setListener();
    }

    private void setAnswerLayout() {
      // Only the exact, case-sensitive role string "teacher" shows the answer button; students and
      // any other value never see the posting form.
      if(new SharedHelperModel(this).getLoginStudentOrTeacher().equals("teacher"))
      {
          answerButton.setVisibility(View.VISIBLE);
      }else {
          answerButton.setVisibility(View.GONE);
      }
    }

    private void setListener()
    {
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerLayout.setVisibility(View.VISIBLE);
            }
        });

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed text is checked, so an answer of only spaces is rejected with a
                // field error and no request is sent.
                if(answer.getText().toString().trim().length()!=0)
                {
                    postAnswer();
                }
                else {
                    answer.setError(getResources().getString(R.string.fillThefield));
                }


            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls BaseActivity's onBackPressed through the qualified super, leaving the
                // screen the same way the system back key would.
                AnswersList.super.onBackPressed();
            }
        });
    }

    /**
     * Sends the typed answer for the current question. On success it refreshes the answers list
     * instead of inserting the new answer locally, so the shown list always comes from the server.
     */
    private void postAnswer()
    {
        final Dialog loaderDialog= LoaderDialog.showLoader(AnswersList.this);
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requester, JSONObject response) {
                Log.e(TAG, "Volley requester " + requester);
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();
                // optString turns a JSON boolean true into "true" as well, so both forms count as
                // a server error; a missing "error" key yields "" and is treated as success.
                if (response.optString("error").equals("true")) {
                    Toast.makeText(AnswersList.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                } else {

                    // Hides and clears the form before reloading so the posted text cannot be sent
                    // twice by another tap.
                    answerLayout.setVisibility(View.GONE);
                    answer.setText("");
                    getDoubtsVolleyResponse();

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
                // A failure carrying this exact message, ignoring case, only closes the loader and
                // shows nothing; every other error opens the retry dialog, whose button reloads
                // the list rather than re-posting the answer.
                if (!error.equalsIgnoreCase("Parse Error.. Please Try Again..")) {
                    retryDialog(error);
                }

            }

        };

        VolleyService mVolleyService = new VolleyService(mResultCallback, this);
        SharedHelperModel sharedHelperModel = new SharedHelperModel(this);
        HashMap<String, String> headers = new HashMap<>();
        // The stored access token is sent as the authorization header; both requests in this class
        // build it the same way.
        headers.put("authorization", sharedHelperModel.getAccessToken());

        HashMap<String, String> params = new HashMap<>();
        params.put("question_id", questionId);
        params.put("answer", answer.getText().toString().trim());


        // "POSTCALL" is only the requester tag handed back to the callback; each request has its
        // own callback object, so the shared tag does not mix up their results.
        mVolleyService.postDataVolley("POSTCALL", UrlHelper.postAnswer, params, headers);
    }
    private void initViews()
    {
        answerPerSubjectRecyclerview=findViewById(R.id.answerPerSubjectRecyclerview);
        noDoubtsText=findViewById(R.id.noDoubtsText);
        questionText=findViewById(R.id.questionText);
        answerButton=findViewById(R.id.answerButton);
        answerLayout=findViewById(R.id.answerLayout);
        postButton=findViewById(R.id.postButton);
        answer=findViewById(R.id.answer);
        backButton=findViewById(R.id.backButton);

    }

    /**
     * Loads the question and its answers for questionId. It opens its own loader, so calling it
     * again after a post or a retry shows a fresh loader each time.
     */
    private void getDoubtsVolleyResponse()
    {
        final Dialog loaderDialog= LoaderDialog.showLoader(AnswersList.this);
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requester, JSONObject response) {
                Log.e(TAG, "Volley requester " + requester);
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();
                if (response.optString("error").equals("true")) {
                    Toast.makeText(AnswersList.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                } else {
                    // The server reports an empty list through error_message, not through "error".
                    // In that case only the empty-state text is shown and the question text and
                    // any earlier adapter are left as they were.
                    if(response.optString("error_message").equals("No list."))
                    {
                        noDoubtsText.setVisibility(View.VISIBLE);

                    }else
                    {
                        noDoubtsText.setVisibility(View.GONE);
                        // Both the question text and the answers array are read from the same
                        // "question_list" object of the response.
                        questionText.setText(response.optJSONObject("question_list").optString("question"));
                        setAnswersAdapter(response.optJSONObject("question_list").optJSONArray("answers"));
                    }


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
                if (!error.equalsIgnoreCase("Parse Error.. Please Try Again..")) {
                    retryDialog(error);
                }

            }

        };

        VolleyService mVolleyService = new VolleyService(mResultCallback, this);
        SharedHelperModel sharedHelperModel = new SharedHelperModel(this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("authorization", sharedHelperModel.getAccessToken());

        HashMap<String, String> params = new HashMap<>();
        params.put("question_id", questionId);

        mVolleyService.postDataVolley("POSTCALL", UrlHelper.getAnswersSubject, params, headers);
    }

    /**
     * Builds a new adapter on every load, replacing the previous one, so a reload fully rebinds
     * the list. Nested scrolling is turned off so the list scrolls together with its parent
     * layout, and it is not focusable, which keeps it from taking focus on load.
     */
    private void setAnswersAdapter(JSONArray jsonArray) {
        answerPerSubjectAdapter = new AnswerPerSubjectAdapter(this, jsonArray);
        answerPerSubjectRecyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        answerPerSubjectRecyclerview.setNestedScrollingEnabled(false);
        answerPerSubjectRecyclerview.setHasFixedSize(true);
        answerPerSubjectRecyclerview.setFocusable(false);
        answerPerSubjectRecyclerview.setAdapter(answerPerSubjectAdapter);
    }

    /**
     * Builds a new dialog on each call, so repeated failures can stack several dialogs. Its single
     * button dismisses it and reloads the answers.
     */
    public void retryDialog(String errorMessage) {
        final Dialog retryDialog = new Dialog(AnswersList.this);

        retryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        retryDialog.setContentView(R.layout.no_internetconnection_dialog);

        // Full width and content height, with a transparent window background so only the inflated
        // layout's own background shows.
        retryDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        retryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        retryDialog.getWindow().setGravity(Gravity.CENTER);

        Button retryButton = (Button) retryDialog.findViewById(R.id.retryButton);
        TextView retryDialogText = (TextView) retryDialog.findViewById(R.id.retryDialogText);
        retryDialogText.setText(errorMessage);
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
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here, before any layout is inflated, lets Calligraphy apply
        // its fonts to every view of this screen.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
