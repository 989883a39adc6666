/*
 * Lets the user pick English or Tamil as the study medium, posts the choice to the server and, on
 * success, stores it locally, switches the app locale and opens ChooseGroup. onCreate binds the
 * views and the SharedHelperModel field, attaches click handlers, then marks the currently saved
 * language with a tick and shade. Each choice button calls volleyResponse with medium id 1 for
 * English or 2 for Tamil. A failed request can open retryDialog, which repeats the same call with
 * the same id.
 */
package com.privelio.twelfthapp.modules.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privelio.twelfthapp.R;
import com.privelio.twelfthapp.utils.LoaderDialog;
import com.privelio.twelfthapp.utils.SharedHelperModel;
import com.privelio.twelfthapp.utils.UrlHelper;
import com.privelio.twelfthapp.utils.language.BaseActivity;
import com.privelio.twelfthapp.utils.language.LocaleUtils;
import com.privelio.twelfthapp.utils.volley.IResult;
import com.privelio.twelfthapp.utils.volley.VolleyService;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChooseMedium extends BaseActivity
{
    private static final String TAG = "ChooseMedium";
    /**
     * Buttons for the two media, plus the tick and shade overlays that setHighlight toggles.
     */
    private RelativeLayout englishButton, tamilButton, backButton, englishShadeLayout, tamilShadeLayout;
    private ImageView englishTick, tamilTick;
    /**
     * Created in initViews and read by volleyResponse, so initViews must run before any request is
     * sent.
     */
    private SharedHelperModel sharedHelperModel;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_medium);
        initViews();
        setListener();
        setHighlight();
        // Analytics collection is enabled with a minimum session duration of 20000 ms, that is 20
        // seconds.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        mFirebaseAnalytics.setMinimumSessionDuration(20000);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Shows the tick and shade for the saved language code; for any code other than "en" or "ta",
     * visibility is left as the layout defines it.
     */
    private void setHighlight()
    {
        // A local instance, separate from the field, that reads the same saved language.
        SharedHelperModel sharedHelperModel = new SharedHelperModel(ChooseMedium.this);
        String language = sharedHelperModel.getLang();
        if (language.equals("en"))
        {
            tamilTick.setVisibility(View.GONE);
            tamilShadeLayout.setVisibility(View.GONE);
            englishShadeLayout.setVisibility(View.VISIBLE);
            englishTick.setVisibility(View.VISIBLE);
        } else if (language.equals("ta"))
        {
            tamilTick.setVisibility(View.VISIBLE);
            tamilShadeLayout.setVisibility(View.VISIBLE);
            englishShadeLayout.setVisibility(View.GONE);
            englishTick.setVisibility(View.GONE);
        }
    }

    private void setListener()
    {
        englishButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                volleyResponse(1); // English
            }
        });

        tamilButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                volleyResponse(2); // Tamil
            }
        });

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ChooseMedium.super.onBackPressed();
            }
        });
    }

    /**
     * Builds a title-less, full-width, centred dialog with a transparent background that shows
     * message. Pressing retry closes it and sends the same mediumId again, so each new failure can
     * open a new dialog.
     */
    public void retryDialog(String message, final int mediumId)
    {
        final Dialog retryDialog = new Dialog(ChooseMedium.this);
        retryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        retryDialog.setContentView(R.layout.no_internetconnection_dialog);
        retryDialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        retryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        retryDialog.getWindow().setGravity(Gravity.CENTER);

        Button retryButton = retryDialog.findViewById(R.id.retryButton);
        TextView retryDialogText = retryDialog.findViewById(R.id.retryDialogText);
        retryDialogText.setText(message);

        retryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                retryDialog.dismiss();
                volleyResponse(mediumId);
            }
        });
        retryDialog.show();
    }

    /**
     * Posts medium_id with the authorization header and handles the reply in mResultCallback; the
     * loader opened first is dismissed in both the success and the error callback.
     */
    private void volleyResponse(final int mediumId)
    {
        final Dialog loaderDialog = LoaderDialog.showLoader(ChooseMedium.this);
        IResult mResultCallback = new IResult()
        {
            @Override
            public void notifySuccess(String requester, JSONObject response)
            {
                Log.e(TAG, "Volley requester " + requester);
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();

                // Only the string "true" counts as a server error; a missing "error" key gives ""
                // and is treated as success.
                if (response.optString("error").equals("true"))
                {
                    Toast.makeText(ChooseMedium.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                } else
                {
                    // English
                    if (mediumId == 1)
                    {
                        // Login status "1" and language "en" are saved before ChooseGroup starts,
                        // and the locale is switched afterwards. No finish call is made here, so
                        // going back from ChooseGroup returns to this screen.
                        sharedHelperModel.setLoginStatus("1");
                        sharedHelperModel.setLang("en");
                        Intent intent = new Intent(ChooseMedium.this, ChooseGroup.class);
                        ChooseMedium.this.startActivity(intent);
                        Locale locale = new Locale("en");
                        LocaleUtils.setLocale(locale);
                        LocaleUtils.updateConfig(getApplication(), getBaseContext().getResources().getConfiguration());
                    }
                    // Tamil
                    else if (mediumId == 2)
                    {
                        // Same steps as the English branch, using "ta". An id other than 1 or 2
                        // matches neither branch, so nothing further happens once the loader
                        // closes.
                        sharedHelperModel.setLoginStatus("1");
                        sharedHelperModel.setLang("ta");
                        Intent intent = new Intent(ChooseMedium.this, ChooseGroup.class);
                        ChooseMedium.this.startActivity(intent);
                        Locale locale = new Locale("ta");
                        LocaleUtils.setLocale(locale);
                        LocaleUtils.updateConfig(getApplication(), getBaseContext().getResources().getConfiguration());
                    }
                }
            }

            @Override
            public void notifySuccessString(String requester, String response)
            {

            }

            @Override
            public void notifyError(String requester, String error)
            {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON post" + "That didn't work!");
                loaderDialog.dismiss();

                // The comparison ignores case. When it matches, no retry dialog appears and the
                // error is only logged; any other message is shown in retryDialog with an offer to
                // resend mediumId.
                if (!error.equalsIgnoreCase("Parse Error.. Please Try Again.."))
                {
                    retryDialog(error, mediumId);
                }

            }
        };

        VolleyService mVolleyService = new VolleyService(mResultCallback, this);

        HashMap<String, String> params = new HashMap<String, String>();
        // The id travels as a string, for example "2" for Tamil.
        params.put("medium_id", String.valueOf(mediumId));

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("authorization", sharedHelperModel.getAccessToken());
        mVolleyService.postDataVolley("POSTCALL", UrlHelper.setMedium, params, headers);
    }

    /**
     * Looks up every view used by setHighlight and the listeners, and creates the
     * SharedHelperModel field used for requests.
     */
    private void initViews()
    {
        englishButton = findViewById(R.id.englishButton);
        tamilButton = findViewById(R.id.tamilButton);
        backButton = findViewById(R.id.backButton);
        englishShadeLayout = findViewById(R.id.englishShadeLayout);
        tamilShadeLayout = findViewById(R.id.tamilShadeLayout);
        englishTick = findViewById(R.id.englishTick);
        tamilTick = findViewById(R.id.tamilTick);
        sharedHelperModel = new SharedHelperModel(ChooseMedium.this);
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
