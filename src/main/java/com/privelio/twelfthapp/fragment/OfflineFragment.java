/*
 * Shows the user's saved favourites from a local database in a vertical RecyclerView, or a "no
 * favourites" panel when the stored array is empty. onCreateView binds the views and creates the
 * Database helper through initViews, then wires the key-details tap, loads from the database and
 * sets the key-details visibility. A second path, volleyResponse, fetches the favourites list from
 * the server and feeds the same adapter with offline set to false. Inside this class that request
 * starts only from the retry button of retryDialog, and each failed request can open a new retry
 * dialog, so the two methods call each other until a request succeeds or the user leaves. onResume
 * refreshes the key count text.
 */
package com.privelio.twelfthapp.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privelio.twelfthapp.R;
import com.privelio.twelfthapp.modules.offline.OfflineAdapter;
import com.privelio.twelfthapp.utils.Database;
import com.privelio.twelfthapp.utils.KeyDetailsDialog;
import com.privelio.twelfthapp.utils.LoaderDialog;
import com.privelio.twelfthapp.utils.SharedHelperModel;
import com.privelio.twelfthapp.utils.UrlHelper;
import com.privelio.twelfthapp.utils.Utils;
import com.privelio.twelfthapp.utils.volley.IResult;
import com.privelio.twelfthapp.utils.volley.VolleyService;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineFragment extends Fragment {
    private static final String TAG = "OfflineFragment";
    private RecyclerView favouriteRecyclerView;
    /**
     * Replaced by a new adapter each time setFavouriteAdapter runs; the database and server paths
     * share it.
     */
    private RecyclerView.Adapter favouriteAdapter;
    private RelativeLayout noFavFoundLayout;
    private TextView noFavText;
    private TextView keysText;

    /**
     * Created in initViews; getFromDb dereferences it, so initViews must run first.
     */
    private Database mHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favourite_fragment, container, false);

        // The whole setup sits in one try block, so a failure at any step, such as a null offer
        // string, is logged and the view is still returned, possibly only partly set up.
        try {
            initViews(view);
            keyDialogListener(view);

            // Runs after initViews because it uses mHelper, noFavFoundLayout and the recycler
            // view.
            getFromDb();

            LinearLayout keyDetails = view.findViewById(R.id.keyDetails);
            // With the referral flag off, the key-details row is always hidden, whatever the offer
            // value.
            if (Utils.referral_concept_enabled) {

                // The stored offer string is compared case-insensitively: "true" hides the row,
                // "false" shows it, and any other value leaves the visibility set by the layout.
                if (new SharedHelperModel(getActivity()).getIsOfferApplied().equalsIgnoreCase("true")) {

                    keyDetails.setVisibility(View.GONE);
                } else if (new SharedHelperModel(getActivity()).getIsOfferApplied().equalsIgnoreCase("false")) {
                    keyDetails.setVisibility(View.VISIBLE);
                }
            } else {
                keyDetails.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, "onCreateView: "+e.getMessage() );
        }

        return view;
    }

    /**
     * A non-empty array goes to the adapter with offline set to true and hides the empty panel. A
     * zero-length array shows the empty panel with the noFav text and leaves the list untouched.
     */
    private void getFromDb() {
        JSONArray jsonArray = mHelper.selectFromDatabase();
        if (jsonArray.length() != 0) {
            boolean offline= true;
            setFavouriteAdapter(jsonArray,offline);
            noFavFoundLayout.setVisibility(View.GONE);
        } else {
            noFavFoundLayout.setVisibility(View.VISIBLE);
            noFavText.setText(getActivity().getResources().getString(R.string.noFav));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume, so a key count changed on another screen shows on return; a
        // stored count of 5 reads "5 Keys".
        keysText.setText(new SharedHelperModel(getActivity()).getKeysCount() + " Keys");
    }

    /**
     * Each call builds a fresh full-width, centered dialog with a transparent window background,
     * so only the layout's own drawing shows. Any exception while building it is printed and no
     * dialog appears.
     */
    public void retryDialog(String errorMessage) {
        try {
            final Dialog retryDialog = new Dialog(getActivity());
            retryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            retryDialog.setContentView(R.layout.no_internetconnection_dialog);
            retryDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            retryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            retryDialog.getWindow().setGravity(Gravity.CENTER);
            Button retryButton = (Button) retryDialog.findViewById(R.id.retryButton);
            TextView retryDialogText = retryDialog.findViewById(R.id.retryDialogText);
            retryDialogText.setText(errorMessage);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the new request starts, so a second failure opens
                    // one new dialog rather than stacking on this one.
                    retryDialog.dismiss();
                    volleyResponse();
                }
            });
            retryDialog.show();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void volleyResponse() {
        // The loader is dismissed in both notifySuccess and notifyError, so every finished request
        // closes it.
        final Dialog loaderDialog = LoaderDialog.showLoader(getActivity());
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                Log.e(TAG, "Volley requester " + requestType);
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();

                // optString gives an empty string for a missing key. So an absent or non-"false"
                // error field falls to the last branch: a toast with the server message and the
                // tryAgain text. An error of "false" with a message other than "success" shows the
                // noFav panel.
                if (response.optString("error").equals("false")) {
                    if (response.optString("error_message").equals("success")) {
                        boolean fromDb = false;
                        // The offline argument of false tells the adapter these items came from
                        // the server rather than from the database.
                        setFavouriteAdapter(response.optJSONArray("list_chapter_content"),fromDb);
                        noFavFoundLayout.setVisibility(View.GONE);
                    } else {
                        noFavFoundLayout.setVisibility(View.VISIBLE);
                        noFavText.setText(getActivity().getResources().getString(R.string.noFav));
                    }
                } else {
                    Toast.makeText(getActivity(), response.optString("error_message"), Toast.LENGTH_SHORT).show();
                    noFavFoundLayout.setVisibility(View.VISIBLE);
                    noFavText.setText(getActivity().getResources().getString(R.string.tryAgain));
                }

            }

            @Override
            public void notifySuccessString(String requestType, String response) {
            }

            @Override
            public void notifyError(String requestType, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON postThat didn't work!");
                loaderDialog.dismiss();
                //Error handling
                if (!error.equalsIgnoreCase("Parse Error.. Please Try Again..")) {
                    retryDialog(error);
                }
            }
        };

        VolleyService mVolleyService = new VolleyService(mResultCallback, getActivity());
        SharedHelperModel sharedHelperModel = new SharedHelperModel(getActivity());
        HashMap<String, String> headers = new HashMap<>();
        // The server call sends the stored access token as the authorization header.
        headers.put("authorization", sharedHelperModel.getAccessToken());
        mVolleyService.getDataVolley("GETCALL", UrlHelper.getFavourite, headers);
    }

    private void keyDialogListener(View view) {
        LinearLayout keyDetails = view.findViewById(R.id.keyDetails);
        keyDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyDetailsDialog.showDialog(getActivity());
            }
        });
    }

    /**
     * Each call sets a new vertical, non-reversed layout manager and a new adapter, so the
     * previous list is replaced, not appended to.
     */
    private void setFavouriteAdapter(JSONArray jsonArray, Boolean offline) {
        favouriteAdapter = new OfflineAdapter(getActivity(), jsonArray,offline);
        favouriteRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        favouriteRecyclerView.setAdapter(favouriteAdapter);
    }

    /**
     * Must run before any other method of this class that touches these fields.
     */
    private void initViews(View view) {
        favouriteRecyclerView = view.findViewById(R.id.favouriteRecyclerView);
        noFavFoundLayout = view.findViewById(R.id.noFavFoundLayout);
        noFavText = view.findViewById(R.id.noFavText);
        keysText = view.findViewById(R.id.keysText);
        mHelper = new Database(getActivity());
    }
}
