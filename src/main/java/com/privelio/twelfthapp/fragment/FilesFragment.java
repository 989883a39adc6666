/*
 * Lists the user's PDF files in a RecyclerView. The list comes either from a JSON response cached
 * in SharedHelperModel or from a GET request to the files endpoint. A successful fetch caches the
 * whole response and sets a flag, so later views of the fragment parse the cache instead. After
 * that, only pull-to-refresh or the retry dialog fetches again. Both paths read the same error,
 * error_message and list_pdf fields and then show the list, an empty-state layout or a toast.
 */
package com.privelio.twelfthapp.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privelio.twelfthapp.R;
import com.privelio.twelfthapp.modules.pdf_files.FilesAdapter;
import com.privelio.twelfthapp.utils.KeyDetailsDialog;
import com.privelio.twelfthapp.utils.LoaderDialog;
import com.privelio.twelfthapp.utils.SharedHelperModel;
import com.privelio.twelfthapp.utils.UrlHelper;
import com.privelio.twelfthapp.utils.Utils;
import com.privelio.twelfthapp.utils.volley.IResult;
import com.privelio.twelfthapp.utils.volley.VolleyService;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilesFragment extends Fragment {

    private TextView keysText;
    /**
     * Replaced by a new FilesAdapter on each setFilesAdapter call.
     */
    private RecyclerView.Adapter filesAdapter;
    private RecyclerView filesRecyclerView;
    private RelativeLayout noFileFoundLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private static final String TAG = "FilesFragment";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.files_fragment, container, false);
        // initViews must run before swipeRefresh and before any list or empty-state update below,
        // because those use the fields it assigns.
        initViews(rootView);
        keyDialogListener(rootView);
        swipeRefresh();
        LinearLayout keyDetails = rootView.findViewById(R.id.keyDetails);

        // With the referral concept off, the panel is always hidden. With it on, an offer flag of
        // true hides the panel and false shows it. Any other value leaves the visibility set in
        // the layout.
        if (Utils.referral_concept_enabled) {
            if (new SharedHelperModel(getActivity()).getIsOfferApplied().equalsIgnoreCase("true")) {
                keyDetails.setVisibility(View.GONE);
            } else if (new SharedHelperModel(getActivity()).getIsOfferApplied().equalsIgnoreCase("false")) {
                keyDetails.setVisibility(View.VISIBLE);
            }
        } else {
            keyDetails.setVisibility(View.GONE);
        }

        // The flag is set to 1 only after a successful fetch, together with the response it
        // caches, so the stored JSON is parsed here instead of sending a request.
        if (new SharedHelperModel(getActivity()).getBooleanCheckFiles().equalsIgnoreCase("1")) {

            String filesContent = new SharedHelperModel(getActivity()).getFilesContent();
            try {
                JSONObject response = new JSONObject(filesContent);
                // optString turns a JSON boolean false into "false", so that matches too. A
                // missing field gives an empty string and falls through to the checks below.
                if (response.optString("error").equals("false")) {

                    // optJSONArray gives null when list_pdf is missing or is not an array, and
                    // that null is passed to the adapter as is.
                    setFilesAdapter(response.optJSONArray("list_pdf"));
                    noFileFoundLayout.setVisibility(View.GONE);

                } else if (response.optString("error_message").equalsIgnoreCase("No list.")) {
                    noFileFoundLayout.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getActivity(), response.optString("error_message"), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {

            }

        } else {
            try {
                // An exception while starting the request is only logged, which leaves the list
                // empty.
                volleyResponse();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "onCreateView: " + e.getMessage());
            }
        }

        return rootView;
    }

    private void swipeRefresh() {

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                try {
                    volleyResponse();

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "onCreateView: " + e.getMessage());
                }

                // The swipe spinner is cleared as soon as volleyResponse returns. The loader
                // dialog it shows stays up until a callback arrives.
                swipeRefreshLayout.setRefreshing(false);

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Rereads the stored count on every resume, so returning to this screen refreshes it; a
        // count of 3 shows as 3 Keys.
        keysText.setText(new SharedHelperModel(getActivity()).getKeysCount() + " Keys");
    }


    /**
     * Builds a centered dialog with no title that shows the error text and has a button to retry
     * the fetch. If building the dialog throws, the error is only printed and no dialog appears.
     */
    public void retryDialog(final String error) {
        try {
            final Dialog retryDialog = new Dialog(getActivity());
            retryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            retryDialog.setContentView(R.layout.no_internetconnection_dialog);
            retryDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            retryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            retryDialog.getWindow().setGravity(Gravity.CENTER);

            Button retryButton = retryDialog.findViewById(R.id.retryButton);
            TextView retryDialogText = retryDialog.findViewById(R.id.retryDialogText);

            retryDialogText.setText(error);

            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryDialog.dismiss();
                    // volleyResponse shows a fresh loader, and a further failure opens another
                    // retry dialog.
                    volleyResponse();
                }
            });

            retryDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a loader, sends a GET to the files endpoint with the stored access token in the
     * authorization header, and handles the JSON reply in the callback. The loader is dismissed on
     * both success and error.
     */
    private void volleyResponse() {

        final Dialog loaderDialog = LoaderDialog.showLoader(getActivity());
        final SharedHelperModel sharedHelperModel = new SharedHelperModel(getActivity());
        IResult mResultCallback = new IResult() {

            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                Log.e(TAG, "Volley requester " + requestType);
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();

                if (response.optString("error").equals("false")) {
                    setFilesAdapter(response.optJSONArray("list_pdf"));
                    noFileFoundLayout.setVisibility(View.GONE);
                    // The flag and the full response are stored together, so the next onCreateView
                    // can take the cached branch.
                    sharedHelperModel.setBooleanCheckFiles("1");
                    sharedHelperModel.setFilesContent(response.toString());
                } else if (response.optString("error_message").equalsIgnoreCase("No list.")) {
                    // No list. counts as an empty result, not an error, and any earlier cache is
                    // left as it was.
                    noFileFoundLayout.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getActivity(), response.optString("error_message"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void notifySuccessString(String requester, String response) {

            }

            @Override
            public void notifyError(String requestType, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON postThat didn't work!");
                loaderDialog.dismiss();
                // A parse error is only logged. Every other error text opens the retry dialog.
                if (!error.equalsIgnoreCase("Parse Error.. Please Try Again..")) {
                    retryDialog(error);
                }
            }
        };
        VolleyService mVolleyService = new VolleyService(mResultCallback, getActivity());
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("authorization", sharedHelperModel.getAccessToken());
        mVolleyService.getDataVolley("GETCALL", UrlHelper.getFiles, headers);

    }

    private void keyDialogListener(View rootView) {

        LinearLayout keyDetails = rootView.findViewById(R.id.keyDetails);
        keyDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is attached even when the panel is hidden by the referral check.
                KeyDetailsDialog.showDialog(getActivity());
            }
        });

    }

    private void setFilesAdapter(JSONArray fileArray) {
        // Each call builds a new adapter and layout manager and replaces the whole list; this is
        // how a refresh redraws it.
        filesAdapter = new FilesAdapter(getActivity(), fileArray);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        filesRecyclerView.setLayoutManager(layoutManager);
        filesRecyclerView.setNestedScrollingEnabled(true);
        filesRecyclerView.setAdapter(filesAdapter);
    }

    private void initViews(View rootView) {

        filesRecyclerView = rootView.findViewById(R.id.filesRecyclerView);
        keysText = rootView.findViewById(R.id.keysText);
        noFileFoundLayout = rootView.findViewById(R.id.noFileFoundLayout);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);

    }

}
