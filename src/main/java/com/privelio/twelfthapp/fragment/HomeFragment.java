/*
 * Builds the home screen: a vertical subject list, a horizontal continue-study row, an
 * auto-scrolling ad pager that may begin with an announcement page, and a keys counter. When a
 * stored flag reads "1", onCreateView renders everything from JSON strings kept in
 * SharedHelperModel. Otherwise it reads the app version and sends two requests, a POST for home
 * chapters and a GET for ads, and their success callbacks both render the data and store it for
 * later launches. Pull-to-refresh always takes the network path. initViews must run first because
 * every later step reads the view fields it sets, and onResume re-reads the keys count and
 * continue-study list on each return to the screen.
 */
package com.privelio.twelfthapp.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privelio.twelfthapp.R;
import com.privelio.twelfthapp.modules.activity.adapter.PagerAdapter;
import com.privelio.twelfthapp.modules.reading.continue_reading.ContinueReadingAdapter;
import com.privelio.twelfthapp.modules.reading.subject_list_home.SubjectsHomeAdapter;
import com.privelio.twelfthapp.utils.AutoScrollViewPager;
import com.privelio.twelfthapp.utils.KeyDetailsDialog;
import com.privelio.twelfthapp.utils.LoaderDialog;
import com.privelio.twelfthapp.utils.SharedHelperModel;
import com.privelio.twelfthapp.utils.UrlHelper;
import com.privelio.twelfthapp.utils.Utils;
import com.privelio.twelfthapp.utils.volley.IResult;
import com.privelio.twelfthapp.utils.volley.VolleyService;

import java.util.HashMap;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

public class HomeFragment extends Fragment {

    /**
     * The vertical subject list and the horizontal continue-study row. Each is given a fresh
     * layout manager and adapter every time its data is rendered.
     */
    private RecyclerView continueStudyRecyclerView, subjectsRecyclerView;
    /**
     * Adapters are rebuilt on every render rather than updated, so each render shows only the JSON
     * it was given.
     */
    private RecyclerView.Adapter subjectsAdapter, continueStudyAdapter;

    /**
     * The ads carousel. Its adapter, interval and cycling are set each time ads are rendered, from
     * the cache or from the network.
     */
    private AutoScrollViewPager viewPager;
    /**
     * Replaced with a new instance on each ads render, so pages from an earlier load are never
     * carried over.
     */
    private PagerAdapter pagerAdapter;
    /**
     * continueStudyLayout is hidden when the stored continue-study array is empty. keyDetails is
     * shown or hidden by the referral and offer flags and opens the key dialog when tapped.
     */
    private LinearLayout continueStudyLayout, keyDetails;
    private TextView keysText;
    private static final String TAG = "Home";
    private ScrollingPagerIndicator indicator;
    /**
     * Sent as "version" in the home-chapter request body. It is set only by readVersionName, so
     * the cached path never fills it.
     */
    private String version;
    /**
     * Its listener reruns both network requests. The spinner is stopped at once, and the loader
     * dialogs show progress instead.
     */
    private SwipeRefreshLayout swipeRefreshLayout;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework adds it to
        // the container.
        View view = inflater.inflate(R.layout.home_fragment, container, false);

        // Must come before the next two calls and the render code, since they all read the fields
        // it assigns.
        initViews(view);
        keyDialogListener(view);
        swipeRefresh();

        // Home content already cached: render from stored data instead of calling the server
        if (new SharedHelperModel(getActivity()).getBooleanCheckHome().equalsIgnoreCase("1")) {

            // A new SharedHelperModel is created for each read or write here and below, so all
            // shared state passes through the stored preferences.
            String studyContent = new SharedHelperModel(getActivity()).getHomeStudyContent();

            // Subjects are rendered before the continue-study array is parsed. If the stored array
            // is malformed, the JSONException skips only the continue-study row, and that layout
            // keeps its inflated visibility.
            try {
                JSONObject studyObject = new JSONObject(studyContent);
                setSubjectsAdapter(studyObject);

                // An empty array such as "[]" has length 0, which hides the whole continue-study
                // section instead of showing an empty row.
                JSONArray continueStudyArray = new JSONArray(new SharedHelperModel(getActivity()).getContinueStudyArray());
                if (continueStudyArray.length() == 0) {
                    continueStudyLayout.setVisibility(View.GONE);
                } else {
                    continueStudyLayout.setVisibility(View.VISIBLE);
                    setContinueStudyAdapter(continueStudyArray);
                }

            } catch (JSONException e) {

            }

            // Ads are parsed in their own try block, so a damaged ads cache cannot stop the
            // subject list from rendering above.
            String adsContent = new SharedHelperModel(getActivity()).getHomeAds();

            try {
                JSONObject adsObject = new JSONObject(adsContent);

                // getChildFragmentManager throws when the fragment is not attached, so the pager
                // is built only while isAdded() is true.
                if (isAdded()) {
                    // A fresh adapter, so pages from any earlier render are dropped.
                    pagerAdapter = new PagerAdapter(getChildFragmentManager());

                    try {
                        // If "announcement" is absent, optJSONObject returns null and the call
                        // throws a NullPointerException. The inner catch handles it, so the ad
                        // pages below are still added. An offer value other than "1" or "0" adds
                        // no announcement and changes neither the offer flag nor keyDetails.
                        if (adsObject.optJSONObject("announcement").optString("offer").equalsIgnoreCase("1")) {

                            pagerAdapter.addFragment(AnnouncementFragment.newInstance(adsObject.optJSONObject("announcement").optString("short_description"),
                                    adsObject.optJSONObject("announcement").optString("long_description"),
                                    adsObject.optJSONObject("announcement").optString("url"),
                                    adsObject.optJSONObject("announcement").optString("type")));
                            // With offer "1", the announcement becomes the first pager page and
                            // the offer flag is stored as "true" before the referral check reads
                            // it.
                            new SharedHelperModel(getActivity()).setIsOfferApplied("true");

                            // Boolean.parseBoolean is true only for "true" in any case. A missing
                            // key gives "", and so false, which hides keyDetails. The value is
                            // stored in a static field, so other screens see the last value parsed
                            // here.
                            Utils.referral_concept_enabled = Boolean.parseBoolean(adsObject.optString("is_referral_concept_enabled"));

                            // keyDetails is shown only when referrals are enabled and the stored
                            // flag reads "false". A stored value other than "true" or "false"
                            // leaves its visibility unchanged.
                            if (Utils.referral_concept_enabled) {
                                if (new SharedHelperModel(getActivity()).getIsOfferApplied().equalsIgnoreCase("true")) {
                                    keyDetails.setVisibility(View.GONE);
                                } else if (new SharedHelperModel(getActivity()).getIsOfferApplied().equalsIgnoreCase("false")) {
                                    keyDetails.setVisibility(View.VISIBLE);
                                }
                            } else {
                                keyDetails.setVisibility(View.GONE);
                            }

                        } else if (adsObject.optJSONObject("announcement").optString("offer").equalsIgnoreCase("0")) {

                            // With offer "0", no announcement page is added and the flag is stored
                            // as "false". With referrals enabled, this is the branch that makes
                            // keyDetails visible.
                            new SharedHelperModel(getActivity()).setIsOfferApplied("false");

                            Utils.referral_concept_enabled = Boolean.parseBoolean(adsObject.optString("is_referral_concept_enabled"));

                            if (Utils.referral_concept_enabled) {
                                if (new SharedHelperModel(getActivity()).getIsOfferApplied().equalsIgnoreCase("true")) {
                                    keyDetails.setVisibility(View.GONE);
                                } else if (new SharedHelperModel(getActivity()).getIsOfferApplied().equalsIgnoreCase("false")) {
                                    keyDetails.setVisibility(View.VISIBLE);
                                }
                            } else {
                                keyDetails.setVisibility(View.GONE);
                            }

                        }
                    } catch (Exception e) {
                        // Only the announcement and referral handling is skipped. The ad loop
                        // below still runs.
                        e.printStackTrace();
                    }

                    // getJSONArray throws JSONException for a missing "list_ads", which the
                    // handler below catches, as on the network path; the pager is then left
                    // without an adapter.
                    for (int i = 0; i < adsObject.getJSONArray("list_ads").length(); i++) {
                        // Each ad becomes one pager page after any announcement. A missing field
                        // becomes "" through optString.
                        String title = adsObject.optJSONArray("list_ads").optJSONObject(i).optString("title");
                        String text = adsObject.optJSONArray("list_ads").optJSONObject(i).optString("text");
                        String image = adsObject.optJSONArray("list_ads").optJSONObject(i).optString("image");
                        String link = adsObject.optJSONArray("list_ads").optJSONObject(i).optString("link");
                        pagerAdapter.addFragment(PagerFragment.newInstance(title, text, image, link));

                    }

                    // Pages advance every 10000 ms, that is every 10 seconds, wrap from the last
                    // page back to the first, and stop while the user touches the pager.
                    viewPager.startAutoScroll();
                    viewPager.setInterval(10000);
                    viewPager.setCycle(true);
                    viewPager.setStopScrollWhenTouch(true);
                    // The adapter is set only after every page has been added, so the pager first
                    // draws the full page list.
                    viewPager.setAdapter(pagerAdapter);

                    // Attached after setAdapter so the indicator can read the page count. For
                    // example, one announcement plus three ads gives four dots.
                    indicator.attachToPager(viewPager);
                }
            } catch (JSONException e) {

            }

        } else {

            try {
                Log.e(TAG, "HomeFragment: " + "working" );
                // The version is read first because getVolleyResponse puts it into the request
                // body. The two requests then run independently, each with its own loader dialog.
                readVersionName();
                getVolleyResponse();
                getAdsVolleyResponse();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "onCreateView: " + e.getMessage() );
            }

        }

        return view;
    }

    /**
     * The listener ignores the cache flag and always goes to the network, so a refresh replaces
     * both stored responses whenever the requests succeed.
     */
    private void swipeRefresh() {

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    Log.e(TAG, "HomeFragment: " + "working" );
                    readVersionName();
                    getVolleyResponse();
                    getAdsVolleyResponse();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "onCreateView: " + e.getMessage() );
                }
                // Called right after the requests are sent, not when they finish, so the swipe
                // spinner stops at once.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

    }

    /**
     * A failed lookup leaves version unchanged, which is null on the first load.
     */
    private void readVersionName() {
        try {
            // getActivity() returns null once the fragment is detached, and the resulting
            // NullPointerException is not caught here. Both callers catch Exception.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
            Log.e(TAG, "readVersionName: " + version);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads ads from the server, stores the raw JSON for the cached path, and rebuilds the pager
     * the same way onCreateView does from the cache.
     */
    private void getAdsVolleyResponse() {

        // The loader is shown before the request and dismissed in both notifySuccess and
        // notifyError.
        final Dialog loaderDialog = LoaderDialog.showLoader(getActivity());
        // Captured once so the callback writes the cache through the same helper whose token
        // authorised the request.
        final SharedHelperModel sharedHelperModel = new SharedHelperModel(getActivity());
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requester, JSONObject response) {
                Log.e(TAG, "Volley requester " + requester);
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();

                try {
                // Success is signalled by the exact string "false" in "error". Any other value
                // shows error_message in a toast.
                if (response.optString("error").equals("false")) {

                    // Stored before rendering, so the next cached launch sees this response even
                    // if rendering below throws.
                    sharedHelperModel.setHomeAds(response.toString());

                    // The response can arrive after the fragment has been detached. In that case
                    // the data is cached but nothing is drawn.
                    if (isAdded()) {

                        // As on the cached path, a new adapter replaces the previous one, so a
                        // refresh never duplicates pages.
                        pagerAdapter = new PagerAdapter(getChildFragmentManager());

                        try {
                            // The offer and referral rules match the cached path: "1" adds the
                            // announcement and stores "true", "0" stores "false", and any other
                            // value changes neither.
                            if (response.optJSONObject("announcement").optString("offer").equalsIgnoreCase("1")) {

                                pagerAdapter.addFragment(AnnouncementFragment.newInstance(response.optJSONObject("announcement").optString("short_description"),
                                        response.optJSONObject("announcement").optString("long_description"),
                                        response.optJSONObject("announcement").optString("url"),
                                        response.optJSONObject("announcement").optString("type")));
                                new SharedHelperModel(getActivity()).setIsOfferApplied("true");

                                Utils.referral_concept_enabled = Boolean.parseBoolean(response.optString("is_referral_concept_enabled"));

                                if (Utils.referral_concept_enabled) {
                                    if (new SharedHelperModel(getActivity()).getIsOfferApplied().equalsIgnoreCase("true")) {
                                        keyDetails.setVisibility(View.GONE);
                                    } else if (new SharedHelperModel(getActivity()).getIsOfferApplied().equalsIgnoreCase("false")) {
                                        keyDetails.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    keyDetails.setVisibility(View.GONE);
                                }

                            } else if (response.optJSONObject("announcement").optString("offer").equalsIgnoreCase("0")) {

                                new SharedHelperModel(getActivity()).setIsOfferApplied("false");

                                Utils.referral_concept_enabled = Boolean.parseBoolean(response.optString("is_referral_concept_enabled"));

                                if (Utils.referral_concept_enabled) {
                                    if (new SharedHelperModel(getActivity()).getIsOfferApplied().equalsIgnoreCase("true")) {
                                        keyDetails.setVisibility(View.GONE);
                                    } else if (new SharedHelperModel(getActivity()).getIsOfferApplied().equalsIgnoreCase("false")) {
                                        keyDetails.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    keyDetails.setVisibility(View.GONE);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // As on the cached path, a missing "list_ads" here is caught by the outer
                        // catch. The pager is then left without an adapter.
                        for (int i = 0; i < response.optJSONArray("list_ads").length(); i++) {
                            String title = response.optJSONArray("list_ads").optJSONObject(i).optString("title");
                            String text = response.optJSONArray("list_ads").optJSONObject(i).optString("text");
                            String image = response.optJSONArray("list_ads").optJSONObject(i).optString("image");
                            String link = response.optJSONArray("list_ads").optJSONObject(i).optString("link");
                            pagerAdapter.addFragment(PagerFragment.newInstance(title, text, image, link));

                        }

                        viewPager.startAutoScroll();
                        viewPager.setInterval(10000);
                        viewPager.setCycle(true);
                        viewPager.setStopScrollWhenTouch(true);
                        viewPager.setAdapter(pagerAdapter);

                        indicator.attachToPager(viewPager);

                    }

                } else {
                    // Shown for a server-side error only. Transport failures go to notifyError,
                    // which only logs for this request.
                    Toast.makeText(getActivity(), response.optString("error_message"), Toast.LENGTH_SHORT).show();
                }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "notifySuccess: " + e.getMessage() );
                }

            }

            @Override
            public void notifyError(String requester, String error) {
                // Unlike the home-chapter request, a failed ads request offers no retry dialog.
                // The carousel keeps whatever it showed before.
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON postThat didn't work!");
                loaderDialog.dismiss();
            }

            @Override
            public void notifySuccessString(String requester, String response) {

            }
        };

        VolleyService mVolleyService = new VolleyService(mResultCallback, getActivity());
        HashMap<String,String> header = new HashMap<String, String>();
        // The stored access token is sent as the authorization header. Only getVolleyResponse
        // sends a request body.
        header.put("authorization", sharedHelperModel.getAccessToken());
        mVolleyService.getDataVolley("GETCALL", UrlHelper.getAds, header);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, so changes made on other screens show up on return. For
        // example, a stored count of 5 displays "5 Keys".
        keysText.setText(""+new SharedHelperModel(getActivity()).getKeysCount()+" Keys");
        try {
            // Re-read on every resume, so the row reflects reading done elsewhere. It runs after
            // onCreateView, so the view fields are set. Any failure, including a malformed array,
            // is only printed.
            JSONArray continueStudyArray = new JSONArray(new SharedHelperModel(getActivity()).getContinueStudyArray());
            if (continueStudyArray.length() == 0) {
                continueStudyLayout.setVisibility(View.GONE);
            } else {
                continueStudyLayout.setVisibility(View.VISIBLE);
                setContinueStudyAdapter(continueStudyArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the error text with a retry button. The button reruns only the home-chapter request,
     * not the ads request or the version read.
     */
    public void retryDialog(String message) {
        try {
            // Built inside try because getActivity() may be null or the layout may lack the ids.
            // In that case no dialog appears.
            final Dialog retryDialog = new Dialog(getActivity());
            retryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            retryDialog.setContentView(R.layout.no_internetconnection_dialog);
            retryDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            retryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            retryDialog.getWindow().setGravity(Gravity.CENTER);

            Button button = (Button) retryDialog.findViewById(R.id.retryButton);
            TextView textView = (TextView) retryDialog.findViewById(R.id.retryDialogText);

            textView.setText(message);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    retryDialog.dismiss();
                    // The dialog is dismissed before the new request, so a second failure opens a
                    // fresh dialog instead of stacking on this one.
                    getVolleyResponse();

                }
            });

            retryDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the app version and device token to fetch home chapters. On success it stores the
     * response and the cache flag, then either renders the lists or asks for an app update.
     */
    private void getVolleyResponse() {

        // One loader per call. Both notify methods dismiss it.
        final Dialog loaderDialog = LoaderDialog.showLoader(getActivity());
        final SharedHelperModel sharedHelperModel = new SharedHelperModel(getActivity());
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requester, JSONObject response) {
                Log.e(TAG, "Volley requester " + requester);
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();

                // "error" must equal "false" exactly for the response to be treated as success.
                if (response.optString("error").equals("false")) {

                    // The cache flag is set only when no update is demanded, so a response with
                    // update "1" keeps later launches on the network path, which shows the dialog.
                    sharedHelperModel.setBooleanCheckHome(response.optString("update").equalsIgnoreCase("1") ? "0" : "1");
                    // Saved whatever the update value is, so the cached path at onCreateView
                    // parses this same JSON object.
                    sharedHelperModel.setHomeStudyContent(response.toString());

                    // For update "0", the subjects are drawn from this response and the
                    // continue-study row from stored data. The final else branch does the same for
                    // any update value other than "0" or "1".
                    if (response.optString("update").equalsIgnoreCase("0")) {

                        setSubjectsAdapter(response);

                        try {
                            JSONArray continueStudyArray = new JSONArray(new SharedHelperModel(getActivity()).getContinueStudyArray());
                            if (continueStudyArray.length() == 0) {
                                continueStudyLayout.setVisibility(View.GONE);
                            } else {
                                continueStudyLayout.setVisibility(View.VISIBLE);
                                setContinueStudyAdapter(continueStudyArray);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (response.optString("update").equalsIgnoreCase("1")) {

                        // For update "1", only the update dialog is shown. The subject list keeps
                        // its previous adapter, if any.
                        showAppUpdateDialog();

                    } else {

                        // Reached for an update value that is neither "0" nor "1", including a
                        // missing one. Rendering is the same as for "0", and the cache flag was
                        // set to "1".
                        setSubjectsAdapter(response);

                        try {
                            JSONArray continueStudyArray = new JSONArray(new SharedHelperModel(getActivity()).getContinueStudyArray());
                            if (continueStudyArray.length() == 0) {
                                continueStudyLayout.setVisibility(View.GONE);
                            } else {
                                continueStudyLayout.setVisibility(View.VISIBLE);
                                setContinueStudyAdapter(continueStudyArray);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }


                } else {
                    Toast.makeText(getActivity(), response.optString("error_message"), Toast.LENGTH_SHORT).show();
                }



            }

            @Override
            public void notifyError(String requester, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON postThat didn't work!");
                // Every failure dismisses the loader. All failures except the one parse-error
                // message open the retry dialog.
                loaderDialog.dismiss();

                // The match ignores case but must otherwise equal the whole string. Any other
                // error text, such as a timeout message, is shown with a retry.
                if (!error.equalsIgnoreCase("Parse Error.. Please Try Again..")) {
                    retryDialog(error);
                }
            }

            @Override
            public void notifySuccessString(String requester, String response) {

            }
        };

        VolleyService mVolleyService = new VolleyService(mResultCallback, getActivity());
        HashMap<String,String> header = new HashMap<String, String>();
        header.put("authorization", sharedHelperModel.getAccessToken());
        HashMap<String,String> body = new HashMap<String, String>();
        // version is null if readVersionName has not found a version name, for example when the
        // lookup failed.
        body.put("version", version );
        body.put("device_id", sharedHelperModel.getDeviceToken());
        Log.e(TAG, "HomeBody: " + body);
        // Sent with the same authorization header scheme as the ads GET.
        mVolleyService.postDataVolley("POSTCALL",UrlHelper.getHomeChapter, body, header);

    }

    /**
     * Shows a full-width update prompt that the user cannot dismiss. Its button opens the app's
     * store listing.
     */
    private void showAppUpdateDialog() {
        final Dialog updateAppDialog = new Dialog(getActivity());
        updateAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateAppDialog.setContentView(R.layout.update_app_dialog);
        updateAppDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        updateAppDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        updateAppDialog.getWindow().setGravity(Gravity.CENTER);
        // Both outside touches and the back key are ignored, and the button does not dismiss the
        // dialog, so it stays over the screen.
        updateAppDialog.setCanceledOnTouchOutside(false);
        updateAppDialog.setCancelable(false);

        Button updateButton = (Button) updateAppDialog.findViewById(R.id.updateButton);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String appPackageName = getActivity().getPackageName();
                    try {
                        // The market: scheme opens an installed store app. When no activity
                        // handles it, ActivityNotFoundException switches to the web listing for
                        // the same package name.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        // The outer catch covers the case where no browser handles the web URL
                        // either, or getActivity() is null.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Shown after the listener is set, so the first tap already has a handler.
        updateAppDialog.show();
    }

    /**
     * Takes the inflated root because it looks the view up itself. keyDetails refers to the same
     * view, set in initViews.
     */
    private void keyDialogListener(View view) {
        LinearLayout key = (LinearLayout) view.findViewById(R.id.keyDetails);
        key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the key details dialog with the current activity. The keysText label
                // itself is refreshed in onResume.
                KeyDetailsDialog.showDialog(getActivity());
            }
        });
    }

    /**
     * Used by the cached path and by both render branches of the home-chapter request.
     * SubjectsHomeAdapter reads whatever it needs from the full response object.
     */
    private void setSubjectsAdapter(JSONObject response) {

        subjectsAdapter = new SubjectsHomeAdapter(getActivity(), response);
        subjectsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Nested scrolling is off so this list scrolls together with its parent rather than on its
        // own.
        subjectsRecyclerView.setNestedScrollingEnabled(false);
        // setHasFixedSize(true) tells the RecyclerView that adapter changes do not alter its own
        // size, so it can skip re-measuring.
        subjectsRecyclerView.setHasFixedSize(true);
        // Keeps the list from taking focus when it is laid out.
        subjectsRecyclerView.setFocusable(false);
        subjectsRecyclerView.setAdapter(subjectsAdapter);

    }

    /**
     * Called from the cached path, both network render branches and onResume. Each call replaces
     * the adapter with one for the given array.
     */
    private void setContinueStudyAdapter(JSONArray continueStudyArray) {

        continueStudyAdapter = new ContinueReadingAdapter(getActivity(), continueStudyArray);
        // Horizontal, so continue-study items sit in one row that scrolls sideways.
        continueStudyRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        continueStudyRecyclerView.setAdapter(continueStudyAdapter);

    }

    /**
     * Binds every view field from the inflated layout. The ids must exist in home_fragment, or the
     * later setOnRefreshListener and setVisibility calls fail on null.
     */
    private void initViews(View view) {
        continueStudyRecyclerView = (RecyclerView) view.findViewById(R.id.continueStudyRecyclerView);
        subjectsRecyclerView = (RecyclerView) view.findViewById(R.id.subjectsRecyclerView);
        viewPager = (AutoScrollViewPager) view.findViewById(R.id.container);
        continueStudyLayout = (LinearLayout) view.findViewById(R.id.continueStudyLayout);
        keysText = (TextView) view.findViewById(R.id.keysText);
        indicator = (ScrollingPagerIndicator) view.findViewById(R.id.indicator);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // The same keyDetails view that keyDialogListener gives its click handler, here kept so
        // the offer rules can show or hide it.
        keyDetails = (LinearLayout) view.findViewById(R.id.keyDetails);
    }

    int currentPage = 0;
    Timer timer;
    final long DELAY_MS = 500;
    final long PERIOD_MS = 3000;


}
