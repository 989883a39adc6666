/*
 * Screen that lists the chapters of one subject division, fetched from the server after any
 * payment acknowledgements still stored in the local payment database have been re-sent. onCreate
 * reads the subject details from the launching Intent, sets up a banner ad, the key-offer area and
 * analytics, then runs checkPaymentDb. checkPaymentDb either requests the chapter list at once, or
 * first posts each stored row to the acknowledgement endpoint and deletes the rows the server
 * accepts. In that second case it requests the list once the callback for the last row arrives.
 * The response is handed to ChapterListAdapter, and onResume repeats the whole cycle when a
 * shared-preference flag asks for it.
 */
package com.privelio.twelfthapp.modules.reading.chapter_list;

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
import android.view.ViewGroup;
import android.view.Window;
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
import com.privelio.twelfthapp.modules.activity.SearchActivity;
import com.privelio.twelfthapp.modules.ask_doubt.AskDoubt;
import com.privelio.twelfthapp.utils.DatabasePayment;
import com.privelio.twelfthapp.utils.KeyDetailsDialog;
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

public class ChapterList extends BaseActivity {
    private Button askDoubtButton;
    private RelativeLayout adLayout;
    private RelativeLayout backButton;
    private RecyclerView chapterListRecyclerView;
    private LinearLayout searchButton;
    private TextView subjectNameText;
    public TextView keysText;
    private RecyclerView.Adapter chapterListAdapter;
    private Intent intent;
    /**
     * Static, so these values are shared by every instance of this screen, and each onCreate
     * overwrites them with the extras of the latest Intent.
     */
    private static String subjectDivisionId = "", subject_id = "", subjectName = "",subjectCost="";
    private String subjectPaymentId="";
    private String subjectDivisionImageName="",subjectDivisionName="",subjectImageName="";
    private DatabasePayment dbHelper;

    private FirebaseAnalytics mFirebaseAnalytics;

    private static String TAG=ChapterList.class.getSimpleName();

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chapter_list);

        // The ad SDK is initialised with this activity before the banner is created and loaded.
        InMobiSdk.init(this,"YOUR_INMOBI_ACCOUNT_ID");
        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);

        long placementID=1533287743391L;

        final InMobiBanner banner = new InMobiBanner(this, placementID);
         RelativeLayout adLayout = (RelativeLayout)findViewById(R.id.ad_container);
        // width and height are in dips
        int width = (int)(320 * getResources().getDisplayMetrics().density);
        // Both sizes are converted to pixels with the screen density, so at density 2.0 the banner
        // is 640 by 100 pixels.
        int height = (int)(50 * getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        adLayout.addView(banner, params);
        banner.load();

        // Every callback in this listener only logs the banner event; none of them changes the
        // screen.
        banner.setListener(new InMobiBanner.BannerAdListener() {
            @Override
            public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
                // Called when an ad is successfully loaded
                Log.d(TAG,"onAdLoadSucceeded");
            }

            @Override
            public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                // Called when an ad fails to load
                Log.d(TAG,"Banner ad failed to load with error: "+inMobiAdRequestStatus.getMessage());
            }

            @Override
            public void onAdDisplayed(InMobiBanner inMobiBanner) {
                // Called when an ad is displayed
                Log.d(TAG,"onAdDisplayed");
            }

            @Override
            public void onAdDismissed(InMobiBanner inMobiBanner) {
                // Called when a full screen view is dismissed
                Log.d(TAG,"onAdDismissed");
            }

            @Override
            public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                // Called when an ad is clicked
                Log.d(TAG,"onAdInteraction");
            }

            @Override
            public void onUserLeftApplication(InMobiBanner inMobiBanner) {
                // Called when a user is about to leave the application
                Log.d(TAG,"onUserLeftApplication");
            }

            @Override
            public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                // Called when an ad fulfills a reward
                Log.d(TAG,"onAdRewardActionCompleted");
            }
        });

        LinearLayout keyDetails=(LinearLayout) findViewById(R.id.keyDetails);
        // The key-details area is shown only when the referral feature is on and the saved offer
        // flag is false. Any flag value other than true or false leaves the visibility from the
        // layout unchanged.
        if(Utils.referral_concept_enabled){
            String isOfferApplied=new SharedHelperModel(ChapterList.this).getIsOfferApplied();
            if(isOfferApplied.equalsIgnoreCase("true")){
                keyDetails.setVisibility(View.GONE);
            }else if(isOfferApplied.equalsIgnoreCase("false")) {
                keyDetails.setVisibility(View.VISIBLE);
            }
        }else{
            keyDetails.setVisibility(View.GONE);
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // A session must last 20000 milliseconds, that is 20 seconds, before analytics counts it.
        mFirebaseAnalytics.setMinimumSessionDuration(20000);

        // initViews must run first, because it finds the views and creates dbHelper, and the
        // listeners and checkPaymentDb use both.
        initViews();
        setListener();
        keyDialogListener();
        intent = getIntent();
        // subjectDivisionId has to be read before checkPaymentDb runs, since the chapter-list
        // request sends it.
        subjectDivisionId = intent.getStringExtra("subjectDivisionId");
        subject_id = intent.getStringExtra("subjectId");
        Log.e(TAG,"subjectId: " + subject_id);
        subjectName = intent.getStringExtra("subjectName");
        subjectCost = intent.getStringExtra("subjectCost");
        subjectPaymentId = intent.getStringExtra("subjectPaymentId");
        subjectNameText.setText(subjectName);
        keysText.setText(new SharedHelperModel(this).getKeysCount() + " Keys");
        checkPaymentDb();
        // The from extra decides where the division names come from. When launched from home, the
        // subject name and subject image are reused as the division's name and image.
        if(intent.getStringExtra("from").equalsIgnoreCase("home")){
            subjectImageName=intent.getStringExtra("subjectImageName");
            subjectDivisionName=subjectName;
            subjectDivisionImageName=intent.getStringExtra("subjectImageName");
        }else{
            subjectImageName=intent.getStringExtra("subjectImageName");
            subjectDivisionName=intent.getStringExtra("subjectDivisionName");
            subjectDivisionImageName=intent.getStringExtra("subjectDivisionImageName");
            Log.e(TAG,"testing: " + subjectImageName+" "+subjectDivisionName+" "+subjectDivisionImageName);
        }
    }

    private void checkPaymentDb(){
        // The number of pending rows decides the path: zero loads the chapter list directly, and
        // otherwise every stored row is re-sent first.
        int checkPaymentDbCount=dbHelper.checkDuplicate("pending");
        Log.e(TAG,"checkPaymentDbCount: " + checkPaymentDbCount);
        if(checkPaymentDbCount == 0){
            volleyResponse();
        }else{
            // Each stored row is read below through its id and body fields.
            JSONArray jsonArray=dbHelper.selectFromDatabase();
            Log.e(TAG,"checkPaymentDbJsonArray: " + jsonArray);
            for(int i=0;i<jsonArray.length();i++){
                 // Each row gets its own loader dialog, and only that row's callback dismisses it.
                 Dialog loaderDialog= LoaderDialog.showLoader(this);
                final int finalI=i;
                IResult mResultCallback=new IResult() {
                    @Override
                    public void notifySuccess(String requestType, JSONObject response) {
                        Log.e(TAG, "Acknowledgement " + requestType);
                        Log.e(TAG, "Acknowledgement " + response);
                        loaderDialog.dismiss();
                        String error=response.optString("error");
                        // Only an error field of false removes the row. Otherwise the server's
                        // error_message is shown and the row stays stored for the next check.
                        if(error.equalsIgnoreCase("false")){
                            Boolean paymentDbResposne=dbHelper.deleteRow(requestType);
                            Log.e(TAG,"paymentDbResposne: "+paymentDbResposne);
                        }else{
                            String error_message=response.optString("error_message");
                            Toast.makeText(ChapterList.this,error_message,Toast.LENGTH_SHORT).show();
                        }
                        // The list is reloaded when the callback for the last index arrives, here
                        // or in notifyError. Responses can arrive out of order.
                        if((jsonArray.length()-1) == finalI){
                            volleyResponse();
                        }
                    }

                    @Override
                    public void notifySuccessString(String requestType, String response) {

                    }

                    @Override
                    public void notifyError(String requestType, String error) {
                        Log.e(TAG, "Acknowledgement " + error);
                        Log.e(TAG, "Acknowledgement " + "That didn't work!");
                        loaderDialog.dismiss();
                        Toast.makeText(ChapterList.this, error, Toast.LENGTH_SHORT).show();
                        // A failed request still triggers the final reload when it belongs to the
                        // last row.
                        if((jsonArray.length()-1) == finalI){
                            volleyResponse();
                        }
                    }
                };

                VolleyService mVolleyService =new VolleyService(mResultCallback, ChapterList.this);

                SharedHelperModel sharedHelperModel=new SharedHelperModel(ChapterList.this);
                HashMap<String, String> header = new HashMap<String, String>();
                header.put("authorization", sharedHelperModel.getAccessToken());

                // body holds a map printed as text, for example {order_id=5, status=ok}. It is
                // split on comma-space, the outer braces are stripped from each part, and each
                // part is split on the equals sign. That gives order_id mapped to 5 and status
                // mapped to ok.
                String array[]=jsonArray.optJSONObject(i).optString("body").split(", ");

                HashMap<String, String> params = new HashMap<String, String>();
                for(String string:array) {
                    String replaced[]=string.replaceAll("^\\{|\\}$","").split("=");
                    params.put(replaced[0],replaced[1].trim());
                }
                Log.e(TAG,"checkPaymentDb: "+params);
                // The row's id is passed as the request type, so the success callback can delete
                // exactly that row with deleteRow.
                mVolleyService.postDataVolley(jsonArray.optJSONObject(i).optString("id"),UrlHelper.postPaymentAck, params, header);
           }
        }
    }

    /**
     * Turns a JSON array of single-key objects into one map, using the first name of each object
     * as its key. For example, [{"a":"1"},{"b":"2"}] gives a mapped to 1 and b mapped to 2, and a
     * repeated key keeps the later value. On a parse error the stack trace is printed and the
     * entries gathered so far are returned.
     */
    public HashMap<String, String> convertToHashMap(String response_object) {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            JSONArray jsonArray = new JSONArray(response_object);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String key = (String)jsonObject.names ().get(0);
                String value = jsonObject.getString(key);

                map.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The key count is re-read on every resume, so a count changed while this screen was
        // hidden is shown.
        keysText.setText(new SharedHelperModel(this).getKeysCount() + " Keys");
        Log.e(TAG,"getChapterListFromBreadCrumbs: "+new SharedHelperModel(this).getChapterListFromBreadCrumbs());
        // The breadcrumb flag is reset before checkPaymentDb runs, so one set flag triggers only a
        // single reload.
        if(new SharedHelperModel(this).getChapterListFromBreadCrumbs().equalsIgnoreCase("true")){
            new SharedHelperModel(this).setChapterListFromBreadCrumbs("false");
            checkPaymentDb();
        }
    }

    /**
     * Shows a centred dialog with a transparent background and the error text. Its retry button
     * dismisses the dialog and repeats the chapter-list request. Any exception thrown while
     * building the dialog is only printed.
     */
    public void retryDialog(String error_message) {
        try {
            Dialog retryDialog = new Dialog(this);
            retryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            retryDialog.setContentView(R.layout.no_internetconnection_dialog);

            Window window = retryDialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);

            Button retryButton = retryDialog.findViewById(R.id.retryButton);
            TextView retryDialogText = retryDialog.findViewById(R.id.retryDialogText);

            retryDialogText.setText(error_message);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryDialog.dismiss();
                    volleyResponse();
                }
            });
            retryDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void volleyResponse(){
        // The loader stays up until one of the callbacks below dismisses it.
        Dialog loaderDialog= LoaderDialog.showLoader(this);
        IResult mResultCallback=new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                Log.e(TAG, "Volley requester " + requestType);
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();
                setChapterListAdapter(response);
            }

            @Override
            public void notifySuccessString(String requestType, String response) {

            }

            @Override
            public void notifyError(String requestType, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON post" + "That didn't work!");
                loaderDialog.dismiss();
                // Every error except this exact parse-error message offers a retry. For that
                // message the loader is closed and nothing else is shown.
                if(!error.equalsIgnoreCase("Parse Error.. Please Try Again..")){
                    retryDialog(error);
                }
            }
        };

        VolleyService mVolleyService =new VolleyService(mResultCallback, this);

        SharedHelperModel sharedHelperModel=new SharedHelperModel(this);
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("authorization", sharedHelperModel.getAccessToken());

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("subject_division_id", subjectDivisionId);
        // POSTCALL is the request type passed back to the callbacks. The body carries only the
        // subject division id, and the header carries the stored access token.
        mVolleyService.postDataVolley("POSTCALL",UrlHelper.getChapterList, params, header);
    }

    private void keyDialogListener(){
        LinearLayout keyDetails=(LinearLayout) findViewById(R.id.keyDetails);
        // Tapping the key-details area opens the key details dialog, whether or not onCreate left
        // it visible.
        keyDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyDetailsDialog.showDialog(ChapterList.this);
            }
        });
    }

    private void setListener() {
        askDoubtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChapterList.this, AskDoubt.class);
                intent.putExtra("subjectId", subject_id);
                startActivity(intent);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invokes the inherited onBackPressed directly from the superclass.
                ChapterList.super.onBackPressed();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChapterList.this, SearchActivity.class);
                intent.putExtra("subjectId", subject_id);
                startActivity(intent);
            }
        });
    }

    /**
     * Each response builds a new ChapterListAdapter and layout manager, which replace whatever
     * list was shown. The adapter receives the subject fields read in onCreate.
     */
    private void setChapterListAdapter(JSONObject response) {
        chapterListAdapter = new ChapterListAdapter(this, response, subjectDivisionId, subjectCost, subjectPaymentId,  subject_id, subjectName,subjectImageName,subjectDivisionImageName,subjectDivisionName);
        chapterListRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        chapterListRecyclerView.setAdapter(chapterListAdapter);
    }

    private void initViews() {
        chapterListRecyclerView = (RecyclerView) findViewById(R.id.chapterListRecyclerView);
        askDoubtButton = (Button) findViewById(R.id.askDoubtButton);
        backButton = (RelativeLayout) findViewById(R.id.backButton);
        keysText = (TextView) findViewById(R.id.keysText);
        subjectNameText = (TextView) findViewById(R.id.subjectName);
        searchButton = (LinearLayout) findViewById(R.id.searchButton);
        // dbHelper is created here, so checkPaymentDb works only after initViews has run.
        dbHelper=new DatabasePayment(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the screen's text views get its custom-font
        // handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
