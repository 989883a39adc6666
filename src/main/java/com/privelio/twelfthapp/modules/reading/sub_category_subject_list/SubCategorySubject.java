/*
 * Shows the subdivisions of one subject as a vertical list and carries the subject's details on to
 * the next screen. onCreate places an InMobi banner, sets whether the key-details panel is shown,
 * enables Firebase analytics, binds views, then reads the subject extras and the "subcategory"
 * JSON from the launching intent. Those subject fields are handed to SubCategorySubjectAdapter,
 * which forwards them when a row is tapped. onResume refreshes the keys label each time the screen
 * comes back to the front.
 */
package com.privelio.twelfthapp.modules.reading.sub_category_subject_list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.sdk.InMobiSdk;
import com.privelio.twelfthapp.R;
import com.privelio.twelfthapp.utils.SharedHelperModel;
import com.privelio.twelfthapp.utils.Utils;
import com.privelio.twelfthapp.utils.language.BaseActivity;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SubCategorySubject extends BaseActivity {

    private static final String TAG = SubCategorySubject.class.getSimpleName();
    private TextView chapterNameText;
    private TextView keysText;
    private RecyclerView subCatetorySubjectRecyclerview;
    private RecyclerView.Adapter subCategorySubjectAdapter;
    private RelativeLayout backButton;
    /**
     * Kept from onCreate. The subject fields below are filled only there and must be set before
     * setSubCategorySubjectAdapter reads them.
     */
    private Intent intent;
    private String subjectId;
    private String subjectName;
    private String subjectCost;
    private String subjectPaymentId;
    private String subjectImageName;
    private FirebaseAnalytics mFirebaseAnalytics;
    private AdView mAdView;
    private RelativeLayout adLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_category_subject);

        InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID");
        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);

        InMobiBanner banner = new InMobiBanner(this, 0L /* YOUR_INMOBI_PLACEMENT_ID */);
        RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.ad_container);
        // Converts the 320x50 dp banner to pixels, and the int cast truncates. For example, at
        // density 2.625 the width is 840 px and the height is 131.25, which becomes 131 px.
        float density = getResources().getDisplayMetrics().density;
//Setting the banner dimensions by using the auto adjusted density values
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (320 * density), (int) (50 * density));
        // Centres the banner within ad_container whatever the container's own size.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        adContainer.addView(banner, layoutParams);
        banner.load();
        banner.setListener(new InMobiBanner.BannerAdListener() {
            @Override public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
                Log.d(TAG, "onAdLoadSucceeded");
            }

            @Override public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                Log.d(TAG, "Banner ad failed to load with error: " + inMobiAdRequestStatus.getMessage());
            }

            @Override public void onAdDisplayed(InMobiBanner inMobiBanner) {
                Log.d(TAG, "onAdDisplayed");
            }

            @Override public void onAdDismissed(InMobiBanner inMobiBanner) {
                Log.d(TAG, "onAdDismissed");
            }

            @Override public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                Log.d(TAG, "onAdInteraction");
            }

            @Override public void onUserLeftApplication(InMobiBanner inMobiBanner) {
                Log.d(TAG, "onUserLeftApplication");
            }

            @Override public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                Log.d(TAG, "onAdRewardActionCompleted");
            }
        });


        LinearLayout keyDetails=(LinearLayout)findViewById(R.id.keyDetails);

        // With the referral concept off, the panel is always hidden. With it on, an applied-offer
        // value of "true" hides it and "false" shows it, ignoring case. Any other value leaves the
        // visibility set in the layout.
        if(Utils.referral_concept_enabled) {
            if (new SharedHelperModel(this).getIsOfferApplied().equalsIgnoreCase("true")){
                keyDetails.setVisibility(View.GONE);
            }else if (new SharedHelperModel(this).getIsOfferApplied().equalsIgnoreCase("false")){
                keyDetails.setVisibility(View.VISIBLE);
            }
        }else{
            keyDetails.setVisibility(View.GONE);
        }


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // Firebase counts this value in milliseconds, so a session is recorded only after 20
        // seconds of engagement.
        mFirebaseAnalytics.setMinimumSessionDuration(20000);

        // Must run before chapterNameText and backButton are used below, or those references are
        // still null.
        initViews();

        intent = getIntent();


        // Expected to be the text of a JSON array, with one object per subdivision row.
        String subCategoryJson = intent.getStringExtra("subcategory");
        subjectId = intent.getStringExtra("subjectId");
        subjectName = intent.getStringExtra("subjectName");
        subjectCost = intent.getStringExtra("subjectCost");
        subjectPaymentId = intent.getStringExtra("subjectPaymentId");
        subjectImageName=intent.getStringExtra("subjectImageName");


        chapterNameText.setText(subjectName);


        // If parsing fails, the stack trace is printed and no adapter is set, so the list stays
        // empty. The back button is still wired because the catch does not return.
        try {
            setSubCategorySubjectAdapter(new JSONArray(subCategoryJson));

        } catch (JSONException e) {
            e.printStackTrace();
        }


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so a key count changed while another screen was on top shows on
        // return.
        keysText.setText(new SharedHelperModel(this).getKeysCount() + " Keys");
    }

    private void setSubCategorySubjectAdapter(JSONArray subCategories) {

        // Captures the subject fields by value at this point, so this must be called after
        // onCreate has read them from the intent.
        subCategorySubjectAdapter = new SubCategorySubjectAdapter(this, subCategories, subjectId, subjectCost, subjectPaymentId, subjectName,subjectImageName);

        subCatetorySubjectRecyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        subCatetorySubjectRecyclerview.setAdapter(subCategorySubjectAdapter);

    }

    private void initViews() {

        subCatetorySubjectRecyclerview = (RecyclerView) findViewById(R.id.subCategorySubjectRecyclerView);

        backButton = (RelativeLayout) findViewById(R.id.backButton);
        keysText = (TextView) findViewById(R.id.keysText);
        chapterNameText = (TextView) findViewById(R.id.chapterNameText);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here, before any view is inflated, lets Calligraphy apply its
        // fonts to every view in the layout.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
