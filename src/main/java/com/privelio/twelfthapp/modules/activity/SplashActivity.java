/*
 * Launch gate that routes the user by the server's answer and by saved preferences. onCreate
 * applies any saved language, builds the layout and fires checkServer. The check's callback picks
 * one of four outcomes: maintenance, a logged-in route, the get-started pager, or a retry dialog
 * on a network error. The retry dialog calls checkServer again, so the check repeats until it
 * succeeds. The get-started pages appear only after a successful check for a user who is not
 * logged in, and their button then leads to MobileNumberLogin.
 */
package com.privelio.twelfthapp.modules.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privelio.twelfthapp.R;
import com.privelio.twelfthapp.fragment.GetStartedPagerFragment;
import com.privelio.twelfthapp.modules.activity.adapter.PagerAdapter;
import com.privelio.twelfthapp.modules.login_register.MobileNumberLogin;
import com.privelio.twelfthapp.utils.SharedHelperModel;
import com.privelio.twelfthapp.utils.UrlHelper;
import com.privelio.twelfthapp.utils.language.LocaleUtils;
import com.privelio.twelfthapp.utils.volley.IResult;
import com.privelio.twelfthapp.utils.volley.VolleyService;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The launcher: applies the saved language and asks the server whether it is under maintenance.
 * A logged-in user then goes on to the home screen (or to choosing a medium or group first);
 * anyone else sees the get-started pages and then the login.
 */
public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "SplashActivity";
    private LinearLayout getStartedLayout;
    private ViewPager getStartedPager;
    private ScrollingPagerIndicator indicator;
    private Button getStartedButton;
    /**
     * Read for the language, the login status and the subject group. It is created before any of
     * these reads in onCreate.
     */
    private SharedHelperModel sharedHelperModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedHelperModel = new SharedHelperModel(this);
        // An empty language means none has been chosen, so the locale is left at the system
        // default.
        if (!sharedHelperModel.getLang().equals("")) {
            LocaleUtils.setLocale(new Locale(sharedHelperModel.getLang()));
            // Pushes the new locale into the application configuration before setContentView, so
            // the layout inflated next uses the chosen language's resources.
            LocaleUtils.updateConfig(getApplication(), getBaseContext().getResources().getConfiguration());
        }
        setContentView(R.layout.splash);
        initViews();
        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SplashActivity.this, MobileNumberLogin.class));
                finish();
            }
        });
        // Called last, so the views initViews fills are ready before the callback can show the
        // pager.
        checkServer();
    }

    /**
     * Sends a GET with no parameters to UrlHelper.checkServer. A JSON answer routes the user, and
     * an error opens the retry dialog.
     */
    private void checkServer() {
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requester, JSONObject response) {
                Log.e(TAG, "Volley JSON post" + response);
                // Maintenance is checked before login, so even a logged-in user is sent to
                // Maintenance, which receives desc1 and desc2. A missing key gives "" and counts
                // as not under maintenance.
                if (response.optString("maintenance").equals("1")) {
                    Intent intent = new Intent(SplashActivity.this, Maintenance.class);
                    intent.putExtra("desc1", response.optString("desc1"));
                    intent.putExtra("desc2", response.optString("desc2"));
                    startActivity(intent);
                    finish();
                } else if (sharedHelperModel.getLoginStatus().equals("1")) {
                    // A logged-in user must have both a language and a subject group. A missing
                    // language goes to ChooseMedium first, even when a group is stored. Only when
                    // both are set does the user reach HomeActivity.
                    if (sharedHelperModel.getLang().equals("")) {
                        startActivity(new Intent(SplashActivity.this, ChooseMedium.class));
                    } else if (sharedHelperModel.getSubjectGroup().equals("")) {
                        startActivity(new Intent(SplashActivity.this, ChooseGroup.class));
                    } else {
                        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                    }
                    finish();
                } else {
                    // The splash stays open here, so the get-started button is the way onward.
                    showGetStarted();
                }
            }

            @Override
            public void notifySuccessString(String requester, String response) {

            }

            @Override
            public void notifyError(String requester, String error) {
                Log.e(TAG, "Volley requester " + error);
                // The error text from the request is shown in the dialog.
                retryDialog(error);
            }
        };

        VolleyService mVolleyService = new VolleyService(mResultCallback, this);
        mVolleyService.getDataVolley("GETCALL", UrlHelper.checkServer, new HashMap<String, String>());
    }

    /**
     * Three fixed pages in order. The indicator is attached after the adapter is set so it can
     * track the pages, and the layout is shown only once it is filled.
     */
    private void showGetStarted() {
        PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(GetStartedPagerFragment.newInstance(R.string.get_started_title_1, R.string.get_started_description_1, R.drawable.get_started_1));
        pagerAdapter.addFragment(GetStartedPagerFragment.newInstance(R.string.get_started_title_2, R.string.get_started_description_2, R.drawable.get_started_2));
        pagerAdapter.addFragment(GetStartedPagerFragment.newInstance(R.string.get_started_title_3, R.string.get_started_description_3, R.drawable.get_started_3));
        getStartedPager.setAdapter(pagerAdapter);
        indicator.attachToPager(getStartedPager);
        getStartedLayout.setVisibility(View.VISIBLE);
    }

    public void retryDialog(String message) {
        final Dialog retryDialog = new Dialog(this);
        retryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        retryDialog.setContentView(R.layout.no_internetconnection_dialog);
        retryDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        retryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        retryDialog.getWindow().setGravity(Gravity.CENTER);
        // Not cancelable, so back or an outside tap cannot close it; retry is the only way out.
        retryDialog.setCancelable(false);

        Button retryButton = retryDialog.findViewById(R.id.retryButton);
        TextView retryDialogText = retryDialog.findViewById(R.id.retryDialogText);
        retryDialogText.setText(message);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryDialog.dismiss();
                // Dismissed before checking again. A new failure opens a new dialog, so at most
                // one stays on screen.
                checkServer();
            }
        });
        retryDialog.show();
    }

    private void initViews() {
        getStartedLayout = findViewById(R.id.getStartedLayout);
        getStartedPager = findViewById(R.id.getStartedPager);
        indicator = findViewById(R.id.indicator);
        getStartedButton = findViewById(R.id.getStartedButton);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
