/*
 * Reader for one topic. It takes the chapter and query details from the launch intent and loads
 * the topic HTML from UrlHelper.getQuestion into a WebView. It also moves the chapter to the front
 * of the continue-study list kept in SharedHelperModel. When launched with isOffline "false", a
 * favourite toggle posts to the add or remove endpoint. After a successful add, saveOffline writes
 * the chapter contents from BreadCrumbs to a file and records it in the Database. favCheck is the
 * one piece of state shared by the toggle, its label and the request, and it changes only after
 * the server confirms.
 */
package com.privelio.twelfthapp.modules.reading.reading_webview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privelio.twelfthapp.R;
import com.privelio.twelfthapp.modules.reading.chapter_contents.BreadCrumbs;
import com.privelio.twelfthapp.utils.Database;
import com.privelio.twelfthapp.utils.LoaderDialog;
import com.privelio.twelfthapp.utils.MyWebChromeClient;
import com.privelio.twelfthapp.utils.SharedHelperModel;
import com.privelio.twelfthapp.utils.UrlHelper;
import com.privelio.twelfthapp.utils.language.BaseActivity;
import com.privelio.twelfthapp.utils.volley.IResult;
import com.privelio.twelfthapp.utils.volley.VolleyService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows one topic's HTML, puts its chapter first in the continue-study list, and saves or removes
 * the chapter as a favourite; a favourite is also saved on the device for offline reading.
 */
public class ReadingActivity extends BaseActivity {

    private static final String TAG = "ReadingActivity";
    private WebView webview;
    private ProgressBar progressBar;
    private TextView chapterNameText, chapterNumberText, favText;
    private RelativeLayout backButton, favButton;
    /**
     * favCheck "1" means the chapter is a favourite. Any other value, including null, means it is
     * not.
     */
    private String chapterId, chapterName, chapterNumber, favCheck;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reading_activity);
        initViews();
        setListener();

        intent = getIntent();
        chapterId = intent.getStringExtra("chapterId");
        chapterName = intent.getStringExtra("chapterName");
        chapterNumber = intent.getStringExtra("chapterNumber");
        favCheck = intent.getStringExtra("favCheck");

        // FROM_HTML_MODE_LEGACY exists only from API 24, so older devices use the one-argument
        // form. Either way the chapter name may contain markup that is rendered, not shown raw.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            chapterNameText.setText(Html.fromHtml(chapterName, Html.FROM_HTML_MODE_LEGACY));
        } else {
            chapterNameText.setText(Html.fromHtml(chapterName));
        }
        chapterNumberText.setText(chapterNumber);

        // The comparison ignores case, and a missing extra counts as offline, so the favourite
        // button is hidden unless "false" is passed explicitly.
        if ("false".equalsIgnoreCase(intent.getStringExtra("isOffline"))) {
            favButton.setVisibility(View.VISIBLE);
            setFavText();
        } else {
            favButton.setVisibility(View.GONE);
        }

        webview.setWebChromeClient(new MyWebChromeClient(new MyWebChromeClient.ProgressListener() {
            @Override
            public void onUpdateProgress(int progressValue) {
                progressBar.setProgress(progressValue);
                // The bar hides only at exactly 100. Any lower value, including after a new load
                // starts, shows it again.
                progressBar.setVisibility(progressValue == 100 ? View.GONE : View.VISIBLE);
            }
        }));

        // Recorded before the content request, so the chapter enters the list even if loading
        // fails.
        addToContinueStudy();
        getVolleyResponse();
    }

    /**
     * Puts this chapter first in the continue-study list, dropping its earlier entry.
     */
    private void addToContinueStudy() {
        SharedHelperModel sharedHelperModel = new SharedHelperModel(this);
        JSONArray oldArray;
        try {
            // Unreadable stored text is treated as an empty list, so it is replaced rather than
            // merged.
            oldArray = new JSONArray(sharedHelperModel.getContinueStudyArray());
        } catch (JSONException e) {
            oldArray = new JSONArray();
        }
        JSONArray newArray = new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("chapter_id", chapterId);
            jsonObject.put("chapter_name", chapterName);
            jsonObject.put("chapter_number", chapterNumber);
            jsonObject.put("subject_division_name", intent.getStringExtra("subjectDivisionName"));
            jsonObject.put("subject_division_image_name", intent.getStringExtra("subjectDivisionImageName"));
            newArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < oldArray.length(); i++) {
            // Skipping the old entry with the same id keeps the chapter from appearing twice.
            if (!oldArray.optJSONObject(i).optString("chapter_id").equals(chapterId)) {
                newArray.put(oldArray.optJSONObject(i));
            }
        }
        sharedHelperModel.setContinueStudyArray(newArray.toString());
    }

    private void getVolleyResponse() {
        final Dialog loaderDialog = LoaderDialog.showLoader(this);
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {

            }

            // The topic arrives as a raw string, not JSON, so only this callback carries content.
            @Override
            public void notifySuccessString(String requestType, String response) {
                Log.e(TAG, "Volley requester " + requestType);
                loaderDialog.dismiss();
                webview.getSettings().setJavaScriptEnabled(true);
                // With no base URL, the HTML is rendered from the string alone, so relative links
                // in it have nothing to resolve against.
                webview.loadDataWithBaseURL(null, response, "text/html", "UTF-8", null);
            }

            @Override
            public void notifyError(String requestType, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON post" + "That didn't work!");
                loaderDialog.dismiss();
                Toast.makeText(ReadingActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        };

        VolleyService mVolleyService = new VolleyService(mResultCallback, this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("authorization", new SharedHelperModel(this).getAccessToken());
        HashMap<String, String> params = new HashMap<>();
        // Which row to fetch is decided entirely by these three extras from the caller.
        params.put("table_name", intent.getStringExtra("tableName"));
        params.put("key_name", intent.getStringExtra("keyName"));
        params.put("id", intent.getStringExtra("id"));
        mVolleyService.postDataStringVolley("POSTCALL", UrlHelper.getQuestion, params, headers);
    }

    /**
     * "1" removes the chapter from the favourites; anything else adds it and saves it offline.
     */
    private void favouriteResponse() {
        final Dialog loaderDialog = LoaderDialog.showLoader(this);
        // Fixed when the request is sent. The callback uses this value, not favCheck, which may be
        // read again by then.
        final boolean adding = !"1".equals(favCheck);
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();
                if (response.optString("error").equals("false")) {
                    // The toggle flips only when the server reports "false" for "error"; on any
                    // other answer the label stays unchanged.
                    favCheck = adding ? "1" : "0";
                    setFavText();
                    if (adding) {
                        saveOffline();
                    }
                }
                // Shown for success and failure alike, so the server's message always reaches the
                // user.
                Toast.makeText(ReadingActivity.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void notifySuccessString(String requestType, String response) {

            }

            @Override
            public void notifyError(String requestType, String error) {
                Log.e(TAG, "Volley requester " + error);
                loaderDialog.dismiss();
                Toast.makeText(ReadingActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        };

        VolleyService mVolleyService = new VolleyService(mResultCallback, this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("authorization", new SharedHelperModel(this).getAccessToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("chapter_id", chapterId);
        mVolleyService.postDataVolley("POSTCALL", adding ? UrlHelper.postAddFav : UrlHelper.postRemoveFav, params, headers);
    }

    /**
     * Writes the chapter's contents to <files dir>/<chapter id>/chapterContent.json and records
     * it in the Database, where the Offline tab finds it.
     */
    private void saveOffline() {
        try {
            // Parsed from its string form into a new object, so the puts below do not change the
            // shared BreadCrumbs object.
            JSONObject jsonObject = new JSONObject(BreadCrumbs.offlineJsonObject.toString());
            jsonObject.put("chapter_id", chapterId);
            jsonObject.put("chapter_name", chapterName);
            jsonObject.put("chapter_number", chapterNumber);
            jsonObject.put("subject_id", BreadCrumbs.subId);

            File directory = new File(getFilesDir(), chapterId);
            // Its result is not checked. An existing directory is fine, and a failure shows up
            // when the stream opens, as an IOException caught below.
            directory.mkdirs();
            File file = new File(directory, "chapterContent.json");
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(jsonObject.toString().getBytes("UTF-8"));
            outputStream.close();

            Database database = new Database(this);
            // A row is added only when none matches subject, chapter, path and status, so adding
            // the same favourite again writes no second row.
            if (database.checkDuplicate(BreadCrumbs.subId, chapterId, file.getAbsolutePath(), "success") == 0) {
                database.addToDatabase(BreadCrumbs.subId, chapterId, intent.getStringExtra("subjectDivisionName"), chapterName, "success", file.getAbsolutePath());
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
            Log.e(TAG, "saveOffline: " + e.getMessage());
        }
    }

    private void setFavText() {
        // The label names the action a tap performs: "Remove Favourite" when the chapter already
        // is one.
        favText.setText("1".equals(favCheck) ? "Remove Favourite" : "Add Favourite");
    }

    private void setListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the default back behaviour of the parent class, so this screen simply
                // closes.
                ReadingActivity.super.onBackPressed();
            }
        });
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favouriteResponse();
            }
        });
    }

    private void initViews() {
        webview = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progressBar);
        chapterNameText = findViewById(R.id.chapterNameText);
        chapterNumberText = findViewById(R.id.chapterNumberText);
        favText = findViewById(R.id.favText);
        backButton = findViewById(R.id.backButton);
        favButton = findViewById(R.id.favButton);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
