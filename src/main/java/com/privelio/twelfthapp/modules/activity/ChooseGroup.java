/*
 * Fetches the list of subject groups with an authorized GET request and shows them in a vertical
 * RecyclerView. onCreate binds the views, wires the back button and then starts the request. The
 * loader dialog shown for the request is dismissed by whichever callback answers. A response whose
 * "error" field is the string "false" has its "list_group" array handed to SetGroupAdapter; any
 * other value shows the server's "error_message" as a toast.
 */
package com.privelio.twelfthapp.modules.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privelio.twelfthapp.R;
import com.privelio.twelfthapp.modules.activity.adapter.SetGroupAdapter;
import com.privelio.twelfthapp.utils.LoaderDialog;
import com.privelio.twelfthapp.utils.SharedHelperModel;
import com.privelio.twelfthapp.utils.UrlHelper;
import com.privelio.twelfthapp.utils.language.BaseActivity;
import com.privelio.twelfthapp.utils.volley.IResult;
import com.privelio.twelfthapp.utils.volley.VolleyService;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChooseGroup extends BaseActivity
{
    /**
     * Log tag for the request and response logging below.
     */
    private static final String TAG = "ChooseGroup";
    private RecyclerView setGroupRecyclerview;
    private RecyclerView.Adapter setGroupAdapter;
    private RelativeLayout backButton;

    /**
     * Order matters: initViews must run first because setListener and the response handler use the
     * views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_group);
        initViews();
        setListener();
        getGroupResponse();
    }

    private void setListener()
    {
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Calls the inherited onBackPressed directly, closing this screen.
                ChooseGroup.super.onBackPressed();
            }
        });
    }

    private void initViews()
    {
        setGroupRecyclerview = findViewById(R.id.setGroupRecyclerview);
        backButton = findViewById(R.id.backButton);
    }

    private void getGroupResponse()
    {
        // The loader is captured as final so that each callback can dismiss the same dialog.
        final Dialog loaderDialog = LoaderDialog.showLoader(this);
        IResult mResultCallback = new IResult()
        {
            @Override
            public void notifySuccess(String requester, JSONObject response)
            {
                Log.e(TAG, "Volley requester " + requester);
                Log.e(TAG, "Volley JSON post" + response);
                // Dismissed before parsing, so the loader closes even if building the adapter
                // throws into the catch below.
                loaderDialog.dismiss();

                try
                {
                    // A missing "error" key yields "" from optString and takes the toast branch,
                    // as "true" does; only the exact string "false" fills the list.
                    if (response.optString("error").equals("false"))
                    {
                        setGroupAdapters(response.optJSONArray("list_group"));
                    } else
                    {
                        Toast.makeText(ChooseGroup.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    Log.e(TAG, "notifySuccess: " + e.getMessage());
                }
            }

            @Override
            public void notifySuccessString(String requester, String response)
            {

            }

            // Failures are only logged and the loader closed; the list stays empty and no message
            // is shown.
            @Override
            public void notifyError(String requester, String error)
            {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON post" + "That didn't work!");
                loaderDialog.dismiss();
            }
        };

        VolleyService mVolleyService = new VolleyService(mResultCallback, this);
        SharedHelperModel sharedHelperModel = new SharedHelperModel(this);
        HashMap<String, String> headers = new HashMap<String, String>();
        // The access token from SharedHelperModel is sent as the "authorization" header.
        headers.put("authorization", sharedHelperModel.getAccessToken());
        mVolleyService.getDataVolley("GETCALL", UrlHelper.getSubjectGroup, headers);
    }

    /**
     * Replaces any previous adapter; when "list_group" is absent, the null from optJSONArray is
     * passed to SetGroupAdapter as is.
     */
    private void setGroupAdapters(JSONArray jsonArray)
    {
        setGroupAdapter = new SetGroupAdapter(ChooseGroup.this, jsonArray);
        setGroupRecyclerview.setLayoutManager(new LinearLayoutManager(ChooseGroup.this, LinearLayoutManager.VERTICAL, false));
        setGroupRecyclerview.setAdapter(setGroupAdapter);
    }

    /**
     * Wraps the base context with Calligraphy so that its font handling applies to this activity's
     * views.
     */
    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
