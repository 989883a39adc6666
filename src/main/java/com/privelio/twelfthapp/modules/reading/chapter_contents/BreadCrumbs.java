/*
 * Shows one chapter's contents. It reads the chapter details from the launching Intent. In offline
 * mode it parses a JSON string passed in as an extra; otherwise it POSTs the chapter id to the
 * server and waits for the callback. Either way the content list goes to setAdapter, which adds a
 * title-level BreadCrumsFragment into R.id.content, and the static setFragmentAdapter can stack
 * content-level fragments on top with back-stack entries that onBackPressed pops one at a time.
 * The public static fields let other code read the current chapter, subject and last server
 * response after onCreate has set them. The screen also loads a banner ad and shows or hides the
 * keys panel based on referral settings.
 */
package com.privelio.twelfthapp.modules.reading.chapter_contents;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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
import com.privelio.twelfthapp.modules.ask_doubt.AskDoubt;
import com.privelio.twelfthapp.utils.LoaderDialog;
import com.privelio.twelfthapp.utils.SharedHelperModel;
import com.privelio.twelfthapp.utils.UrlHelper;
import com.privelio.twelfthapp.utils.Utils;
import com.privelio.twelfthapp.utils.language.BaseActivity;
import com.privelio.twelfthapp.utils.volley.IResult;
import com.privelio.twelfthapp.utils.volley.VolleyService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity hosting the chapter fragments; it extends BaseActivity and wraps its context in
 * attachBaseContext.
 */
public class BreadCrumbs extends BaseActivity {

    /**
     * Static, so each new BreadCrumbs instance overwrites these in onCreate, and the most recently
     * created screen's values are what every reader sees. In offline mode they are replaced again
     * with values parsed from the JSON.
     */
    public static String chapterId = "",chapterName = "",chapterNumber = "";
    private Button askDoubtButton;
    private String isOffline;
    private String offlineArray;
    /**
     * Set to the full server response on each successful fetch; it is not written in the offline
     * path.
     */
    public static JSONObject offlineJsonObject;
    /**
     * Filled only in the offline branch from the JSON's subject_id, while subId below comes from
     * the Intent extra and is what AskDoubt receives.
     */
    public static String subjectId = "";
    private static final String TAG = "BreadCrumsActivity";
    /*Content Variables*/
    private  RecyclerView breadCrumbsRecyclerView;
    private RecyclerView.Adapter BreadCrumbsAdapter;
    private RelativeLayout backButton;
    private RelativeLayout adLayout;
    public static String subId = "";
    private String subjectName = "",subjectImageName = "",subjectDivisionImageName = "",subjectDivisionName = "";
    private FirebaseAnalytics mFirebaseAnalytics;
    private AdView mAdView;


    private Intent intent;
    private TextView chapterNameText,chapterNumberText;
    public TextView keysText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bread_crumbs);

        /*----------Initialize In-Mobi SDK ----------------------*/
        InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID");

        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
        // Banner bound to the numeric placement id passed here; it is added to ad_container below.
        final InMobiBanner banner = new InMobiBanner(this, 1533287743391L);

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.ad_container);
        float density = getResources().getDisplayMetrics().density;
        // Banner size is 320x50 density-independent pixels turned into real pixels; at density 2.0
        // that is 640x100 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (320 * density), (int) (50 * density));
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        relativeLayout.addView(banner, params);
        banner.load();


        banner.setListener(new InMobiBanner.BannerAdListener() {
            @Override
            public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
                // called when an ad successfully loaded
                Log.d(TAG, "onAdLoadSucceeded");
            }

            @Override
            public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                // called when an ad fails to load
                Log.d(TAG, "Banner ad failed to load with error: " +
                        inMobiAdRequestStatus.getMessage());
            }

            @Override
            public void onAdDisplayed(InMobiBanner inMobiBanner) {
                // called when an ad is displayed
                Log.d(TAG, "onAdDisplayed");
            }

            @Override
            public void onAdDismissed(InMobiBanner inMobiBanner) {
                // called when the user leaves the ad and goes back to the app
                Log.d(TAG, "onAdDismissed");
            }

            @Override
            public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                // called when the user clicks an ad
                Log.d(TAG, "onAdInteraction");
            }

            @Override
            public void onUserLeftApplication(InMobiBanner inMobiBanner) {
                // called when the user clicks an ad that results in the user leaving the application
                Log.d(TAG, "onUserLeftApplication");
            }

            @Override
            public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                // called during an ad interaction when the user is rewarded
                Log.d(TAG, "onAdRewardActionCompleted");
            }
        });

        /*----------Initialize In-Mobi SDK ----------------------*/
        LinearLayout keysDetails = (LinearLayout) findViewById(R.id.keyDetails);

        // The keys panel is visible only when the referral feature is on and the stored offer flag
        // is "false". Any other stored value leaves the visibility from the layout unchanged.
        if (Utils.referral_concept_enabled) {
            SharedHelperModel sharedHelperModel = new SharedHelperModel(this);
            if (sharedHelperModel.getIsOfferApplied().equalsIgnoreCase("true")) {
                keysDetails.setVisibility(View.GONE);
            } else if (sharedHelperModel.getIsOfferApplied().equalsIgnoreCase("false")) {
                keysDetails.setVisibility(View.VISIBLE);
            }
        } else {
            keysDetails.setVisibility(View.GONE);
        }

        /*Firebase Analytics*/
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Session Duration
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // 20000 ms, so sessions shorter than 20 seconds are not counted.
        mFirebaseAnalytics.setMinimumSessionDuration(20000);

        // initViews must come before setListener and the setText calls below, because those use
        // the view fields it fills.
        initViews();
        setListener();
        intent = getIntent();
        chapterId = intent.getStringExtra("chapterId");
        chapterName = intent.getStringExtra("chapterName");
        chapterNumber = intent.getStringExtra("chapterNumber");
        isOffline = intent.getStringExtra("isOffline");
        offlineArray = intent.getStringExtra("offlineArray");
        subId = intent.getStringExtra("subjectId");
        // On API 24 and higher the mode-flag overload of Html.fromHtml is used; older devices get
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            chapterNameText.setText(Html.fromHtml(chapterName,Html.FROM_HTML_MODE_LEGACY));
        } else {
            chapterNameText.setText(Html.fromHtml(chapterName));
        }

        chapterNumberText.setText(chapterNumber);
        // Shows the stored count with a suffix, e.g. a count of 5 displays "5 Keys".
        keysText.setText(new SharedHelperModel(this).getKeysCount()+" Keys");

        // Offline: the chapter data comes from the JSON string passed as "offlineArray". Its name,
        // number and id override the values read from the extras. The subject name fields are not
        // read here, so the fragment gets their initial empty strings.
        if(isOffline.equalsIgnoreCase("true")){
            try {
                JSONObject jsonObject = new JSONObject(offlineArray);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    chapterNameText.setText(Html.fromHtml(jsonObject.optString("chapter_name"),Html.FROM_HTML_MODE_LEGACY));
                } else {
                    chapterNameText.setText(Html.fromHtml(jsonObject.optString("chapter_name")));
                }
                chapterNumberText.setText(jsonObject.optString("chapter_number"));
                chapterName = jsonObject.optString("chapter_name");
                chapterNumber = jsonObject.optString("chapter_number");
                chapterId = jsonObject.optString("chapter_id");
                subjectId = jsonObject.optString("subject_id");
                // The literal "true" tells the fragment the data is offline.
                setAdapter(jsonObject.optJSONArray("list_chapter_content"),jsonObject.optString("favourites"),chapterId,"true");
            } catch (JSONException e) {
            }

        }else {

            // Online: the subject extras are read only here and are later copied into the fragment
            // by setAdapter.
            subjectName = intent.getStringExtra("subjectName");
            subjectImageName = intent.getStringExtra("subjectImageName");
            subjectDivisionImageName = intent.getStringExtra("subjectDivisionImageName");
            subjectDivisionName = intent.getStringExtra("subjectDivisionName");
            getVolleyResponse();
        }




    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Shows a loader dialog, then POSTs chapter_id with the stored access token as the
     * authorization header. Both callback paths dismiss the loader first, so it does not stay on
     * screen after a response or error.
     */
    private void getVolleyResponse() {


        final Dialog loaderDialog = LoaderDialog.showLoader(this);

        IResult mResultCallback = new IResult() {

            @Override
            public void notifySuccessString(String requestType, String response) {

            }

            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                Log.e(TAG, "Volley requester " + requestType);
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();
                // The error field is compared as a string. A missing field yields "" from
                // optString and, like any value other than "false", takes the failure branch.
                if (response.optString("error").equals("false")) {

                    offlineJsonObject = response;
                    setAdapter(response.optJSONArray("list_chapter_content"), response.optString("favourites"),chapterId,"false");

                } else {
                    Toast.makeText(BreadCrumbs.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                    // Calls the base back handling directly, which closes the screen without
                    // checking the fragment back stack.
                    BreadCrumbs.super.onBackPressed();


                }

            }

            @Override
            public void notifyError(String requestType, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON postThat didn't work!");
                loaderDialog.dismiss();
                // Parse errors are ignored; anything else offers a retry
                if (!error.equalsIgnoreCase("Parse Error.. Please Try Again..")) {
                    // A retry creates a fresh loader and request, so repeated failures can chain
                    // through this dialog any number of times.
                    retryDialog(error);
                }
            }

        };

        VolleyService mVolleyService = new VolleyService(mResultCallback, this);
        SharedHelperModel sharedHelperModel = new SharedHelperModel(this);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("authorization", sharedHelperModel.getAccessToken());

        HashMap<String, String> postParam = new HashMap<>();
        postParam.put("chapter_id", chapterId);

        mVolleyService.postDataVolley("POSTCALL", UrlHelper.getChapterContent, postParam, headers);
    }


    /**
     * Builds an untitled, full-width dialog with a transparent background that shows the error
     * text. Its button dismisses it and re-runs getVolleyResponse. Any exception while building it
     * is printed and no dialog appears.
     */
    public void retryDialog(String message) {
        try{
            final Dialog retryDialog = new Dialog(this);
            retryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            retryDialog.setContentView(R.layout.no_internetconnection_dialog);
            retryDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
            retryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            retryDialog.getWindow().setGravity(Gravity.CENTER);

            Button button = retryDialog.findViewById(R.id.retryButton);
            TextView messageText =  retryDialog.findViewById(R.id.retryDialogText);
            messageText.setText(message);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    retryDialog.dismiss();
                    getVolleyResponse();
                }
            });



            retryDialog.show();

        }catch (Exception e){

            e.printStackTrace();
        }


    }

    /**
     * Must run after initViews, since both buttons are looked up there.
     */
    private void setListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the base implementation directly, so the overridden onBackPressed and its
                // back-stack pop are not applied; this button always leaves the screen.
                BreadCrumbs.super.onBackPressed();
            }
        });

        askDoubtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current static subId and chapterId, so AskDoubt gets whatever the
                // latest onCreate or offline parse stored.
                Intent intent = new Intent(BreadCrumbs.this,AskDoubt.class);
                intent.putExtra("subjectId",subId);
                intent.putExtra("chapterId",chapterId);
                startActivity(intent);
            }
        });

    }

    private void initViews() {
        keysText = (TextView) findViewById(R.id.keysText);
        backButton = (RelativeLayout) findViewById(R.id.backButton);
        chapterNumberText = (TextView)findViewById(R.id.chapterNumberText);
        chapterNameText = (TextView)findViewById(R.id.chapterNameText);
        askDoubtButton = (Button) findViewById(R.id.askDoubtButton);
    }

    /**
     * Creates the title-level fragment (check = "title") and hands it the list, favourites,
     * chapter fields and subject fields as they stand now. The chapterId parameter shadows the
     * static field. The fragment is added without a back-stack entry, so it forms the bottom layer
     * under any content fragments.
     */
    public void setAdapter(JSONArray jsonArray, String fav,String chapterId,String isOffline) {
        BreadCrumsFragment breadCrumsFragment = new BreadCrumsFragment();
        breadCrumsFragment.jsonArray = jsonArray;
        breadCrumsFragment.check = "title";
        breadCrumsFragment.fav = fav;
        breadCrumsFragment.chapterName = chapterName;
        breadCrumsFragment.chapterNumber = chapterNumber;
        breadCrumsFragment.chapterId = chapterId;
        breadCrumsFragment.isOffline = isOffline;
        breadCrumsFragment.subjectName = subjectName;
        breadCrumsFragment.subjectImageName = subjectImageName;
        breadCrumsFragment.subjectDivisionImageName = subjectDivisionImageName;
        breadCrumsFragment.subjectDivisionName = subjectDivisionName;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(R.id.content, breadCrumsFragment);
        fragmentTransaction.commit();

    }

    /**
     * Static so callers holding only a FragmentManager can push a content-level fragment (check =
     * "content"). Each call adds a new fragment over the existing ones with fade animations and
     * records a back-stack entry named "1", so back presses remove them in reverse order.
     */
    public static void setFragmentAdapter(FragmentManager fragmentManager, JSONArray jsonArray) {

            Log.e(TAG, "setAdapter: "+jsonArray.length());
            BreadCrumsFragment breadCrumsFragment = new BreadCrumsFragment();
            breadCrumsFragment.jsonArray = jsonArray;
            breadCrumsFragment.check = "content";

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fadein,R.anim.fadeout);
            fragmentTransaction.add(R.id.content, breadCrumsFragment);
            fragmentTransaction.addToBackStack("1");
            fragmentTransaction.commit();

    }

    /**
     * With no back-stack entries the activity closes normally; otherwise one entry is popped and
     * the screen stays.
     */
    @Override
    public void onBackPressed() {
        int backStackCount = getFragmentManager().getBackStackEntryCount();
        Log.e(TAG, "backStackCount: "+backStackCount);
        if (backStackCount == 0) {
            super.onBackPressed();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Wraps the base context with Calligraphy so its font handling applies to views inflated by
     * this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


}
