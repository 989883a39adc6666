/*
 * Shows the user's own referral code with a share action, the user's key count, and six
 * single-character boxes for entering a friend's code, which is posted to the server. onCreate
 * sets up an InMobi banner and Firebase Analytics, then must call initViews before the other setup
 * methods, since they all use the view fields it fills. Submitting joins the six boxes into one
 * code and posts it. On success the returned key count and a referral status of "1" are stored in
 * SharedHelperModel, and the activity restarts itself. The new instance's showReferalLayout then
 * hides the boxes, and its onResume shows the new key count. Text watchers and key listeners move
 * focus forward and back between the boxes.
 */
package com.privelio.twelfthapp.modules.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.privelio.twelfthapp.utils.LoaderDialog;
import com.privelio.twelfthapp.utils.SharedHelperModel;
import com.privelio.twelfthapp.utils.UrlHelper;
import com.privelio.twelfthapp.utils.Utils;
import com.privelio.twelfthapp.utils.language.BaseActivity;
import com.privelio.twelfthapp.utils.volley.IResult;
import com.privelio.twelfthapp.utils.volley.VolleyService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ReferYourFriend extends BaseActivity {

    /**
     * Shows the user's own code, read from SharedHelperModel by setReferalText.
     */
    private TextView referalCode;
    /**
     * Container of the six entry boxes and the submit button; showReferalLayout hides it once a
     * code has been accepted.
     */
    private LinearLayout referalCodeLayout;
    /**
     * Each box is meant to hold one character. Joined from box one to box six, they form the code
     * that is posted.
     */
    private EditText referalCodeEdit1, referalCodeEdit2, referalCodeEdit3, referalCodeEdit4, referalCodeEdit5, referalCodeEdit6;
    private Button submitButton;
    /**
     * Filled in onResume with the stored key count followed by " Keys".
     */
    private TextView keysText;
    /**
     * Clickable layout that opens the share chooser.
     */
    private LinearLayout shareCode;
    private RelativeLayout backButton;
    private static final String TAG = "ReferYourFriend";
    private FirebaseAnalytics mFirebaseAnalytics;
    private AdView mAdView;
    private RelativeLayout adLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refer_your_friend);
        InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID");
        // Debug log level makes the SDK log its ad requests and results to logcat.
        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
        // InMobi placement id placeholder
        InMobiBanner banner = new InMobiBanner(this, 0L);

        RelativeLayout rlBanner = (RelativeLayout) findViewById(R.id.ad_container);
        // The banner is sized 320 by 50 density-independent pixels; multiplying by density gives
        // pixels, e.g. 640 by 100 at density 2.0, with any fraction cut off by the int cast.
        final float density = getResources().getDisplayMetrics().density;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                (int) (320 * density), (int) (50 * density));
        // Centres the banner inside the ad container, whatever the container's size.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rlBanner.addView(banner,layoutParams);

        banner.load();
// To set the listener
        banner.setListener(new InMobiBanner.BannerAdListener(){

            // Every banner callback only logs, so an ad that fails or is clicked never changes the
            // rest of the screen.
            @Override
            public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
                Log.d(TAG, "onAdLoadSucceeded");
            }

            @Override
            public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                Log.d(TAG, "Banner ad failed to load with error: "+inMobiAdRequestStatus.getMessage());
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

        // The key details panel is visible only when the referral feature is on and the stored
        // offer flag reads "false" (case ignored). "true" hides it, and any other stored value
        // leaves the layout's own visibility.
        LinearLayout keyDetails = findViewById(R.id.keyDetails);
        if(Utils.referral_concept_enabled){
            SharedHelperModel shm = new SharedHelperModel(ReferYourFriend.this);
            if(shm.getIsOfferApplied().equalsIgnoreCase("true"))
                keyDetails.setVisibility(View.GONE);
            else if(shm.getIsOfferApplied().equalsIgnoreCase("false"))
                keyDetails.setVisibility(View.VISIBLE);
        } else{
            keyDetails.setVisibility(View.GONE);
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Collection is switched on here for every visit to this screen.
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        mFirebaseAnalytics.setMinimumSessionDuration(20000); // 20 seconds.
        // initViews must run first, because each call after it reads the view fields it assigns.
        initViews();
        // Listeners go on last, after the text and visibility are set, so the boxes and buttons
        // are wired only once all views are found.
        setReferalText();
        showReferalLayout();
        textWatcher();
        setListeners();
        backPressedEditText();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Pressing delete in boxes two to six moves focus to the previous box once, on key down, so
     * the key up that then reaches that box moves nothing. Returning false lets
     * the EditText still handle the key itself. Box one has no earlier box to move to.
     */
    private void backPressedEditText(){
        referalCodeEdit1.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });

        referalCodeEdit2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    referalCodeEdit1.requestFocus();
                }
                return false;
            }
        });
        referalCodeEdit3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    referalCodeEdit2.requestFocus();
                }
                return false;
            }
        });
        referalCodeEdit4.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    referalCodeEdit3.requestFocus();
                }
                return false;
            }
        });
        referalCodeEdit5.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    referalCodeEdit4.requestFocus();
                }
                return false;
            }
        });
        referalCodeEdit6.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    referalCodeEdit5.requestFocus();
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so a count stored by a successful submission appears once the
        // restarted activity comes to the front.
        keysText.setText(new SharedHelperModel(this).getKeysCount()+" Keys");
    }

    /**
     * Shows the error text in a full-width, centred dialog over a transparent window background,
     * so only the layout's own drawing is visible. Retry closes it and calls postVolleyResponse
     * again with whatever the six boxes hold then, giving a new loader and request.
     */
    public void retryDialog(String errorMsg) {
        final Dialog retryDialog = new Dialog(this);
        retryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        retryDialog.setContentView(R.layout.no_internetconnection_dialog);
        retryDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        retryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        retryDialog.getWindow().setGravity(Gravity.CENTER);
        Button retryButton = (Button) retryDialog.findViewById(R.id.retryButton);
        TextView displayText = (TextView) retryDialog.findViewById(R.id.retryDialogText);
        displayText.setText(errorMsg);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryDialog.dismiss();
                postVolleyResponse();
            }
        });
        retryDialog.show();
    }

    private void setListeners(){
        shareCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares a plain-text message with the user's own code, read fresh from
                // SharedHelperModel. The chooser lets the user pick the receiving app each time.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Download Sura 12th App from Play Store, Refer your friend and Earn keys points \n\nKey : "+new SharedHelperModel(ReferYourFriend.this).getUserReferalCode()+"\n\nDownload Link:\nhttps://play.google.com/store/apps/details?id=com.privelio.twelfthapp");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share to.."));
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the parent class's back handling directly, just as the system back key
                // would, which closes this screen.
                ReferYourFriend.super.onBackPressed();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission is blocked while any of the six boxes is empty, so only a whole code
                // is sent.
                if(referalCodeEdit1.getText().toString().length() == 0 || referalCodeEdit2.getText().toString().length() == 0 ||
                        referalCodeEdit3.getText().toString().length() == 0 || referalCodeEdit4.getText().toString().length() == 0 ||
                        referalCodeEdit5.getText().toString().length() == 0 || referalCodeEdit6.getText().toString().length() == 0){
                    // Nothing is posted while a box is empty; the user only sees this toast.
                    Toast.makeText(ReferYourFriend.this, "Please Fill the Field", Toast.LENGTH_SHORT).show();
                } else{
                    postVolleyResponse();
                }
            }
        });
    }

    /**
     * Posts the joined code, with the stored access token as the authorization header. A loader
     * dialog stays up until one of the callbacks dismisses it.
     */
    private void postVolleyResponse() {
        final Dialog loaderDialog = LoaderDialog.showLoader(ReferYourFriend.this);
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                Log.e(TAG, "Volley requester " + requestType);
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();
                // Only an error field equal to "false" counts as success. Any other value,
                // including a missing field, shows error_message and leaves the stored values
                // unchanged.
                if(response.optString("error").equals("false")){
                    Toast.makeText(ReferYourFriend.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                    // A status of "1" is what showReferalLayout checks to hide the entry boxes,
                    // and keys_no becomes the count that onResume displays.
                    new SharedHelperModel(ReferYourFriend.this).setReferalCodeStatus("1");
                    new SharedHelperModel(ReferYourFriend.this).setKeysCount(response.optString("keys_no"));
                    // The activity relaunches itself with its own intent, so onCreate and onResume
                    // run again and read the new status and key count. finish comes before
                    // startActivity, so the new instance replaces this one instead of stacking on
                    // it.
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                    // This hides the boxes on the instance that is finishing; the restarted
                    // instance hides them through showReferalLayout.
                    referalCodeLayout.setVisibility(View.GONE);
                } else{
                    Toast.makeText(ReferYourFriend.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void notifyError(String requestType, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON postThat didn't work!");
                loaderDialog.dismiss();
                // An error text equal to the parse-error message (case ignored) only closes the
                // loader. Every other error opens the retry dialog with that text.
                if (!error.equalsIgnoreCase("Parse Error.. Please Try Again..")) {
                    retryDialog(error);
                }

            }

            @Override
            public void notifySuccessString(String requestType, String response) {
            }
        };

        VolleyService mVolleyService = new VolleyService(mResultCallback, ReferYourFriend.this);
        SharedHelperModel sharedHelperModel = new SharedHelperModel(ReferYourFriend.this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("authorization", sharedHelperModel.getAccessToken());
        HashMap<String, String> params = new HashMap<String, String>();
        // The code sent is simply the six boxes joined in order; submit only calls this with all
        // six filled.
        params.put("referral_code",referalCodeEdit1.getText().toString()+referalCodeEdit2.getText().toString()+referalCodeEdit3.getText().toString()+referalCodeEdit4.getText().toString()+referalCodeEdit5.getText().toString()+referalCodeEdit6.getText().toString());

        mVolleyService.postDataVolley("POSTCALL", UrlHelper.postReferalCode, params, headers);
    }

    /**
     * Moves focus forward as each box reaches one character. For example, typing A into box three
     * makes its length 1, so box four takes focus. The length is read after the change, so
     * deleting a box back to empty moves nothing, and a box holding two characters does not
     * advance. Box six instead drops focus and hides the keyboard.
     */
    private void textWatcher(){
        referalCodeEdit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(referalCodeEdit1.getText().toString().length() == 1){
                    referalCodeEdit2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        referalCodeEdit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(referalCodeEdit2.getText().toString().length() == 1){
                    referalCodeEdit3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        referalCodeEdit3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(referalCodeEdit3.getText().toString().length() == 1){
                    referalCodeEdit4.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        referalCodeEdit4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(referalCodeEdit4.getText().toString().length() == 1){
                    referalCodeEdit5.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        referalCodeEdit5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(referalCodeEdit5.getText().toString().length() == 1){
                    referalCodeEdit6.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        referalCodeEdit6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(referalCodeEdit6.getText().toString().length() == 1){
                    // clearFocus runs first, so hideSoftKeyboard acts on whichever view holds
                    // focus afterwards; if none does, the keyboard is left as it is.
                    referalCodeEdit6.clearFocus();
                    hideSoftKeyboard();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The window token comes from the focused view, so with no view focused this does nothing.
     */
    public void hideSoftKeyboard() {
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void showReferalLayout(){
        // The boxes are hidden once the stored referral status is "1", meaning a code was already
        // accepted; any other value shows them.
        if(new SharedHelperModel(ReferYourFriend.this).getReferalCodeStatus().equals("1")){
            referalCodeLayout.setVisibility(View.GONE);
        } else{
            referalCodeLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setReferalText(){
        // Shows the user's own code, the same value the share message sends.
        referalCode.setText(new SharedHelperModel(ReferYourFriend.this).getUserReferalCode());
    }

    /**
     * Assigns every view field used by the other setup methods; each id must exist in
     * refer_your_friend for those later calls to find their views.
     */
    private void initViews(){
        referalCode = (TextView)findViewById(R.id.referalCode);
        referalCodeLayout = (LinearLayout) findViewById(R.id.referalCodeLayout);
        referalCodeEdit1 = (EditText)findViewById(R.id.referalCodeEdit1);
        referalCodeEdit2 = (EditText)findViewById(R.id.referalCodeEdit2);
        referalCodeEdit3 = (EditText)findViewById(R.id.referalCodeEdit3);
        referalCodeEdit4 = (EditText)findViewById(R.id.referalCodeEdit4);
        referalCodeEdit5 = (EditText)findViewById(R.id.referalCodeEdit5);
        referalCodeEdit6 = (EditText)findViewById(R.id.referalCodeEdit6);
        submitButton = (Button)findViewById(R.id.submitButton);
        keysText = (TextView)findViewById(R.id.keysText);
        backButton = (RelativeLayout) findViewById(R.id.backButton);
        shareCode = (LinearLayout) findViewById(R.id.shareCode);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font settings apply to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
