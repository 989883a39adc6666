/*
 * Shows and edits the signed-in user's profile for a student or teacher. onCreate mounts an InMobi
 * banner, decides whether the key-offer panel is visible and binds the views. volleyResponse then
 * fetches the profile with the stored access token and fills the fields, photo, role radios and
 * subject list. The update button validates the form, uploads a newly cropped photo through
 * uploadDp when realPathUrl is set, and then postVolleyResponse submits everything; on success it
 * stores the returned key count and role and leaves the screen. Photo picking goes through the
 * crop library's chooser and crop activities, whose results arrive in onActivityResult.
 */
package com.privelio.twelfthapp.modules.settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.sdk.InMobiSdk;
import com.privelio.twelfthapp.R;
import com.privelio.twelfthapp.utils.AWS.UploadCallBack;
import com.privelio.twelfthapp.utils.AWS.UploadImage;
import com.privelio.twelfthapp.utils.GetRealPath;
import com.privelio.twelfthapp.utils.LoaderDialog;
import com.privelio.twelfthapp.utils.SharedHelperModel;
import com.privelio.twelfthapp.utils.UrlHelper;
import com.privelio.twelfthapp.utils.Utils;
import com.privelio.twelfthapp.utils.language.BaseActivity;
import com.privelio.twelfthapp.utils.volley.IResult;
import com.privelio.twelfthapp.utils.volley.VolleyService;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.alhazmy13.gota.Gota;
import net.alhazmy13.gota.GotaResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements Gota's permission callback so that the request made in setPermission reports its
 * outcome to onRequestBack.
 */
public class MyProfile extends BaseActivity implements Gota.OnRequestPermissionsBack {

    private static final String TAG = "MyProfile";
    private FirebaseAnalytics mFirebaseAnalytics;
    private RelativeLayout backButton;
    private EditText nameEdit;
    private EditText schoolEdit;
    private EditText districtEdit;
    private Spinner selectGender;
    private RelativeLayout imagePickButton;
    private CircleImageView profilePicture;
    private Button updateButton;
    private TextView enterForFreekey1, enterForFreekey2;
    private TextView keysText;
    InputFilter filter;
    /**
     * The labels here must match the server's gender strings exactly, because the profile callback
     * maps the server value to a spinner row with gender_adapter.getPosition.
     * ArrayAdapter.getPosition returns -1 for any other value.
     */
    String[] gender;
    ArrayAdapter<String> gender_adapter;
    private LinearLayout teacherLayout;
    RadioGroup whoAreYouRadioGroup;
    RadioGroup selectStandardRadioGroup;
    private RadioButton teacherRadio, studentRadio;
    private Spinner groupSpinner;
    private EditText emailEdit;
    private RecyclerView setSubjectRecyclerview;
    private RecyclerView.Adapter setSubjectAdapter;
    /**
     * Local file path of the last successful crop. An empty string means no new photo was picked,
     * so the update button posts photoUrl instead of uploading a file.
     */
    private String realPathUrl = "";
    /**
     * Remote image URL from the last profile fetch. It is posted back unchanged when the user
     * keeps the current photo.
     */
    private String photoUrl = "";
    private AdView mAdView;
    private RelativeLayout adLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile);
        // The SDK is initialised before the banner below is constructed and loaded.
        InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID");
        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
        // InMobi banner placement id
        final InMobiBanner banner = new InMobiBanner(this, 0L);

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.ad_container);
        // Density converts the 320x50 dp banner size to pixels. For example, at density 1.5 the
        // banner becomes 480x75 px, and the int cast drops any fraction.
        final float scale = getResources().getDisplayMetrics().density;
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams((int) (320 * scale), (int) (50 * scale));

        // Center the banner both horizontally and vertically
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rl.addView(banner, layoutParams);


        banner.load();
        // Every callback here only logs, so ad success or failure never changes the rest of the
        // screen.
        banner.setListener(new InMobiBanner.BannerAdListener() {
            @Override
            public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
                Log.d(TAG, "onAdLoadSucceeded");
            }

            @Override
            public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                Log.d(TAG, "Banner ad failed to load with error: " + inMobiAdRequestStatus.getMessage());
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

        LinearLayout keyDetails = (LinearLayout) findViewById(R.id.keyDetails);
        // The key-offer panel is visible only when the referral flag is on and the stored offer
        // flag is "false", compared case-insensitively. With the flag on and any other stored
        // value, the panel keeps its layout visibility.
        if (Utils.referral_concept_enabled) {
            SharedHelperModel shared = new SharedHelperModel(this);
            if (shared.getIsOfferApplied().equalsIgnoreCase("true")) {
                keyDetails.setVisibility(View.GONE);
            } else if (shared.getIsOfferApplied().equalsIgnoreCase("false")) {
                keyDetails.setVisibility(View.VISIBLE);
            }
        } else {
            keyDetails.setVisibility(View.GONE);
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // The threshold is in milliseconds, so 20000 means a session counts only after 20 seconds.
        mFirebaseAnalytics.setMinimumSessionDuration(20000);
        // initViews must run first: volleyResponse, setListeners and radioListener all use the
        // view fields it assigns, and those fields are null until then.
        initViews();
        volleyResponse();
        setListeners();
        radioListener();
        Log.e(TAG, "getLoginStudentOrTeacher: " + new SharedHelperModel(this).getLoginStudentOrTeacher());
        gender = new String[]{"Male", "Female"};
        gender_adapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, gender);
        selectGender.setAdapter(gender_adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the key count from shared storage every time the screen comes to the front,
        // including right after onCreate. A count saved while the screen was hidden therefore
        // shows on return.
        keysText.setText(new SharedHelperModel(this).getKeysCount() + " Keys");
    }

    private void getResponse() {
        final Dialog loaderDialog = LoaderDialog.showLoader(this);
        IResult result = new IResult() {
            @Override
            public void notifySuccess(String requester, JSONObject response) {
                Log.e(TAG, "Volley requester " + requester);
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();
                if (response.optString("error").equals("true")) {
                    Toast.makeText(MyProfile.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void notifySuccessString(String requester, String response) {

            }

            @Override
            public void notifyError(String requester, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON post" + "That didn't work!");
                loaderDialog.dismiss();
                Toast.makeText(MyProfile.this, error, Toast.LENGTH_SHORT).show();
            }
        };
        VolleyService mVolleyService = new VolleyService(result, this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("authorization", "");
        mVolleyService.getDataVolley("POSTCALL", UrlHelper.getAllSubjects, headers);
    }

    /**
     * Builds a new subject adapter from the profile's "twelth" array and replaces the previous
     * one. volleyResponse calls it for both roles. Nested scrolling and focus are turned off so
     * the list moves with the enclosing page and does not grab focus when it is filled.
     */
    private void setSubjectsAdaper(JSONArray array) {
        setSubjectAdapter = new SubjectListProfileAdapter(this, array);
        setSubjectRecyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        setSubjectRecyclerview.setNestedScrollingEnabled(false);
        setSubjectRecyclerview.setHasFixedSize(true);
        setSubjectRecyclerview.setFocusable(false);

        setSubjectRecyclerview.setAdapter(setSubjectAdapter);
    }

    private void setFilter() {
        nameEdit.setFilters(new InputFilter[]{filter});
        schoolEdit.setFilters(new InputFilter[]{filter});
        districtEdit.setFilters(new InputFilter[]{filter});
        filter = new InputFilter() {
            boolean canEnterSpaceName = false;
            boolean canEnterSpaceSchool = false;
            boolean canEnterSpaceDistrict = false;

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (nameEdit.getText().toString().equals("")) { // for first character we cant allow space
                    canEnterSpaceName = false;
                }
                if (schoolEdit.getText().toString().equals("")) { // for first character we cant allow space
                    canEnterSpaceSchool = false;
                }
                if (districtEdit.getText().toString().equals("")) { // for first character we cant allow space
                    canEnterSpaceDistrict = false;
                }
                StringBuilder builder = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char currentChar = source.charAt(i);
                    if (Character.isLetterOrDigit(currentChar) || currentChar == '_') {
                        builder.append(currentChar);
                        canEnterSpaceName = true;//whenever a letter is entered set this boolean as true to allow space in next enter
                        canEnterSpaceSchool = true;//whenever a letter is entered set this boolean as true to allow space in next enter
                        canEnterSpaceDistrict = true;//whenever a letter is entered set this boolean as true to allow space in next enter
                    }
                    if (Character.isWhitespace(currentChar) && canEnterSpaceName)
                        builder.append(currentChar);

                    if (Character.isWhitespace(currentChar) && canEnterSpaceSchool)
                        builder.append(currentChar);

                    if (Character.isWhitespace(currentChar) && canEnterSpaceDistrict)
                        builder.append(currentChar);
                }
                return builder.toString();
            }
        };
    }

    /**
     * Shows a full-width, centred, untitled dialog with the given error text. Its button closes
     * the dialog and calls volleyResponse again, so each retry opens a new loader and makes a new
     * profile request.
     */
    public void retryDialog(String body) {
        final Dialog retryDailog = new Dialog(this);
        retryDailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        retryDailog.setContentView(R.layout.no_internetconnection_dialog);
        retryDailog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The transparent window background lets only the dialog layout's own drawing show around
        // its content.
        retryDailog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        retryDailog.getWindow().setGravity(Gravity.CENTER);
        Button retryButton = (Button) retryDailog.findViewById(R.id.retryButton);
        TextView retryDialogText = (TextView) retryDailog.findViewById(R.id.retryDialogText);
        retryDialogText.setText(body);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryDailog.dismiss();
                volleyResponse();
            }
        });
        retryDailog.show();
    }

    /**
     * Loads the profile through a POST that carries the access token and the app's standard
     * string. The callback closes the loader first and then shows the server's message when
     * "error" is the string "true", or fills the form otherwise.
     */
    private void volleyResponse() {
        final Dialog loaderDialog = LoaderDialog.showLoader(this);
        IResult result = new IResult() {
            @Override
            public void notifySuccess(String requester, JSONObject response) {
                Log.e(TAG, "Volley requester " + requester);
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();
                if (response.optString("error").equals("true")) {
                    Toast.makeText(MyProfile.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                } else {
                    Log.e(TAG, "notifySuccess: " + response.optJSONObject("view_user").optString("profile_status"));
                    // The remote photo URL is kept in photoUrl so that an update without a new
                    // photo can send it back unchanged. The placeholder image shows if Glide
                    // cannot load it.
                    photoUrl = response.optJSONObject("view_user").optString("profile_image");
                    Glide.with(MyProfile.this).load(photoUrl).error(R.drawable.placeholder).into(profilePicture);
                    // A profile_status of "0" labels the button as update-and-get-key and shows
                    // both free-key hints. Any other status labels it submit and hides the hints.
                    // Both branches fill the same fields.
                    if (response.optJSONObject("view_user").optString("profile_status").equals("0")) {
                        nameEdit.setText(response.optJSONObject("view_user").optString("name"));
                        schoolEdit.setText(response.optJSONObject("view_user").optString("school"));
                        districtEdit.setText(response.optJSONObject("view_user").optString("district"));
                        int spinnerPosition = gender_adapter.getPosition(response.optJSONObject("view_user").optString("gender"));
                        selectGender.setSelection(spinnerPosition);
                        updateButton.setText(getResources().getString(R.string.update_and_getkey));
                        enterForFreekey1.setText(getResources().getString(R.string.enterForFreeKey));
                        enterForFreekey2.setText(getResources().getString(R.string.enterForFreeKey));
                    } else {
                        nameEdit.setText(response.optJSONObject("view_user").optString("name"));
                        schoolEdit.setText(response.optJSONObject("view_user").optString("school"));
                        districtEdit.setText(response.optJSONObject("view_user").optString("district"));
                        int spinnerPosition = gender_adapter.getPosition(response.optJSONObject("view_user").optString("gender"));
                        selectGender.setSelection(spinnerPosition);
                        updateButton.setText(getResources().getString(R.string.submit));
                        enterForFreekey1.setVisibility(View.GONE);
                        enterForFreekey2.setVisibility(View.GONE);
                    }

                    // Checking a role radio also fires the group listener set in radioListener,
                    // which sets teacherLayout's visibility from that radio's label. The student
                    // branch therefore relies on that listener rather than setting the visibility
                    // itself.
                    if (response.optJSONObject("view_user").optString("type").equals("teacher")) {
                        teacherLayout.setVisibility(View.VISIBLE);
                        emailEdit.setText(response.optJSONObject("view_user").optString("email"));
                        setSubjectsAdaper(response.optJSONObject("view_user").optJSONArray("twelth"));
                        teacherRadio.setChecked(true);
                        studentRadio.setChecked(false);
                    } else {
                        setSubjectsAdaper(response.optJSONObject("view_user").optJSONArray("twelth"));
                        studentRadio.setChecked(true);
                        teacherRadio.setChecked(false);
                    }
                }
            }

            @Override
            public void notifySuccessString(String requester, String response) {

            }

            @Override
            public void notifyError(String requester, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON post" + "That didn't work!");
                loaderDialog.dismiss();
                // Any other error message opens the retry dialog. This exact parse-error text only
                // closes the loader and leaves the form empty.
                if (!error.equalsIgnoreCase("Parse Error.. Please Try Again..")) {
                    retryDialog(error);
                }
            }
        };
        VolleyService mVolleyService = new VolleyService(result, this);
        SharedHelperModel shared = new SharedHelperModel(this);
        HashMap<String, String> headers = new HashMap<>();
        // The token saved at login authorises both the profile fetch and the update in
        // postVolleyResponse. "GETCALL" is only the requester tag passed back to the callbacks.
        headers.put("authorization", shared.getAccessToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("standard", getResources().getString(R.string.standard));
        mVolleyService.postDataVolley("GETCALL", UrlHelper.getProfile, params, headers);
    }

    /**
     * The teacher section is visible only when the checked radio's label, lowercased, equals
     * "teacher", for example "Teacher". Any other label hides it. The listener fires for user taps
     * and for the setChecked calls in the profile callback.
     */
    private void radioListener() {
        whoAreYouRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton isCheckedRadioButton = (RadioButton) group.findViewById(checkedId);
                if (isCheckedRadioButton.isChecked()) {
                    Log.e(TAG, "onCheckedChanged: " + isCheckedRadioButton.getText());
                } else {
                    Log.e(TAG, "onCheckedChanged: " + isCheckedRadioButton.getText());
                }

                if (isCheckedRadioButton.getText().toString().toLowerCase().equals("teacher")) {
                    teacherLayout.setVisibility(View.VISIBLE);
                } else {
                    teacherLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setListeners() {
        imagePickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectImageClick(v);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen through the superclass back handling, the same way a
                // successful update leaves the screen.
                MyProfile.super.onBackPressed();
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The role comes from the checked radio's label, found by id, then by index, then
                // read as a RadioButton. It is lowercased before comparison.
                int radioButtonID = whoAreYouRadioGroup.getCheckedRadioButtonId();
                View radioButton = whoAreYouRadioGroup.findViewById(radioButtonID);
                int idx = whoAreYouRadioGroup.indexOfChild(radioButton);
                RadioButton r = (RadioButton) whoAreYouRadioGroup.getChildAt(idx);
                String selectedtext = r.getText().toString();
                if (selectedtext.toLowerCase().equals("teacher")) {
                    // Name, school and district are checked in that order after trimming, so a
                    // field of only spaces counts as empty. Only the first empty field gets the
                    // error message, and nothing is sent.
                    if (nameEdit.getText().toString().trim().length() != 0) {
                        if (schoolEdit.getText().toString().trim().length() != 0) {
                            if (districtEdit.getText().toString().trim().length() != 0) {
                                // The subject selection is the static array kept by
                                // SubjectListProfileAdapter, which holds the rows the user ticked
                                // in the list. A teacher must have at least one.
                                if (SubjectListProfileAdapter.selectedJsonArray.length() == 0) {
                                    Toast.makeText(MyProfile.this, "Please Select Subjects", Toast.LENGTH_SHORT).show();
                                } else {
                                    // An empty realPathUrl means no new crop, so the existing
                                    // photoUrl is posted directly. Otherwise the file is uploaded
                                    // first, and the upload callback posts the form.
                                    if (realPathUrl.equalsIgnoreCase("")) {
                                        postVolleyResponse(photoUrl, "teacher");
                                    } else {
                                        uploadDp("teacher");
                                    }
                                }
                            } else {
                                districtEdit.setError(getResources().getString(R.string.fillThefield));
                            }
                        } else {
                            schoolEdit.setError(getResources().getString(R.string.fillThefield));
                        }
                    } else {
                        nameEdit.setError(getResources().getString(R.string.fillThefield));
                    }
                } else {
                    // Students pass the same three text checks but skip the subject check.
                    if (nameEdit.getText().toString().trim().length() != 0) {
                        if (schoolEdit.getText().toString().trim().length() != 0) {
                            if (districtEdit.getText().toString().trim().length() != 0) {
                                if (realPathUrl.equalsIgnoreCase("")) {
                                    postVolleyResponse(photoUrl, "student");
                                } else {
                                    uploadDp("student");
                                }
                            } else {
                                districtEdit.setError(getResources().getString(R.string.fillThefield));
                            }
                        } else {
                            schoolEdit.setError(getResources().getString(R.string.fillThefield));
                        }
                    } else {
                        nameEdit.setError(getResources().getString(R.string.fillThefield));
                    }
                }
            }
        });
    }

    /**
     * Uploads the file at realPathUrl. On success the form is posted with the remote URL the
     * upload returns instead of photoUrl. The role string passes through unchanged.
     */
    public void uploadDp(final String type) {
        final Dialog loaderDialog = LoaderDialog.showLoader(this);
        UploadImage.uploadFile(this, new File(realPathUrl), new UploadCallBack() {
            @Override
            public void result(boolean success, String url) {
                // The loader is dismissed on both branches; the profile is posted only when the
                // upload reports success.
                if (success) {
                    Log.e(TAG, "result: " + url);
                    loaderDialog.dismiss();
                    postVolleyResponse(url, type);
                } else {
                    loaderDialog.dismiss();
                    Toast.makeText(MyProfile.this, "Failed to Upload Profile Picture", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void onSelectImageClick(View view) {
        // Opens the library's image chooser. Its result returns to onActivityResult under
        // PICK_IMAGE_CHOOSER_REQUEST_CODE.
        CropImage.startPickImageActivity(this);
    }

    private void setPermission() {
        // Asks for the SMS and storage permissions under request id 1. Gota delivers the outcome
        // to onRequestBack.
        new Gota.Builder(this)
                .withPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .requestId(1)
                .setListener(this)
                .check();

    }

    @Override
    public void onRequestBack(int requestId, @NonNull GotaResponse gotaResponse) {
        boolean result = gotaResponse.isGranted(Manifest.permission.READ_SMS);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Photo picking has two stages: the chooser result, handled here, starts the crop
        // activity, and the crop result is handled in the block below.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            // For API >= 23 we need to check specifically that we have permissions to read external storage.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // request permissions
                setPermission();
            } else {
                // no permissions required or already granted, can start crop image activity
                startCropImageActivity(imageUri);
            }
        }

        // A successful crop becomes the new realPathUrl and is previewed in the avatar, so the
        // next update uploads it. A cancelled crop, which is neither OK nor the error code, leaves
        // realPathUrl and the preview unchanged.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // The crop result is converted to a file path because uploadDp builds a File from
                // realPathUrl.
                realPathUrl = GetRealPath.getRealPathFromUri(this, result.getUri());
                Glide.with(this).load(realPathUrl).into(profilePicture);
                Log.d(TAG, "onActivityResult: " + realPathUrl);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Start crop image activity for the given image.
     */
    private void startCropImageActivity(Uri imageUri) {
        // The 10:10 ratio fixes a square crop for the circular avatar. Guidelines are hidden and
        // multi-touch gestures are enabled on the crop view.
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.OFF)
                .setMultiTouchEnabled(true)
                .setAspectRatio(10, 10)
                .start(this);
    }


    /**
     * Posts the whole form with the given image URL and role. On success it stores the returned
     * "keys" and "type" in shared storage and leaves the screen, so onResume of the previous
     * screen can read them. A server error or a network error shows a toast and keeps the form
     * open for another try.
     */
    private void postVolleyResponse(String imageUrl, String type) {
        final Dialog loaderDialog = LoaderDialog.showLoader(this);
        IResult result = new IResult() {
            @Override
            public void notifySuccess(String requester, JSONObject response) {
                Log.e(TAG, "Volley requester " + requester);
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();
                if (response.optString("error").equals("true")) {
                    Toast.makeText(MyProfile.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                } else {
                    // The server's message field is shown even on success, where it carries the
                    // confirmation text.
                    Toast.makeText(MyProfile.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                    new SharedHelperModel(MyProfile.this).setKeysCount(response.optString("keys"));
                    new SharedHelperModel(MyProfile.this).setLoginStudentOrTeacher(response.optString("type"));
                    MyProfile.super.onBackPressed();
                }
            }

            @Override
            public void notifySuccessString(String requester, String response) {

            }

            @Override
            public void notifyError(String requester, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON post" + "That didn't work!");
                loaderDialog.dismiss();
                Toast.makeText(MyProfile.this, error, Toast.LENGTH_SHORT).show();
            }
        };
        VolleyService mVolleyService = new VolleyService(result, this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", nameEdit.getText().toString().trim());
        // Gender is the spinner's selected label, so it uses the same strings that getPosition
        // matched when loading.
        params.put("gender", selectGender.getSelectedItem().toString().trim());
        params.put("school", schoolEdit.getText().toString().trim());
        params.put("district", districtEdit.getText().toString().trim());
        // Email is sent for both roles. For students it is whatever the hidden teacher field
        // holds, which the profile load fills only for teachers.
        params.put("email", emailEdit.getText().toString().trim());
        params.put("profile_image", imageUrl);
        params.put("type", type);

        // Teachers also send a fixed standard of "12" and the selected subjects serialised as JSON
        // array text in a single form field.
        if (type.equals("teacher")) {
            params.put("standard_teacher", "12");
            params.put("subject", SubjectListProfileAdapter.selectedJsonArray.toString());
        }
        SharedHelperModel shared = new SharedHelperModel(this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("authorization", shared.getAccessToken());
        Log.e(TAG, "postVolleyResponse: " + params);
        mVolleyService.postDataVolley("POSTCALL", UrlHelper.postProfile, params, headers);
    }

    /**
     * Binds every view field from the my_profile layout. It must run after setContentView and
     * before any method that reads those fields.
     */
    private void initViews() {
        backButton = (RelativeLayout) findViewById(R.id.backButton);
        nameEdit = (EditText) findViewById(R.id.nameEdit);
        schoolEdit = (EditText) findViewById(R.id.schoolEdit);
        districtEdit = (EditText) findViewById(R.id.districtEdit);
        updateButton = (Button) findViewById(R.id.updateButton);
        enterForFreekey1 = (TextView) findViewById(R.id.enterForFreekey1);
        enterForFreekey2 = (TextView) findViewById(R.id.enterForFreekey2);
        selectGender = (Spinner) findViewById(R.id.selectGender);
        keysText = (TextView) findViewById(R.id.keysText);
        imagePickButton = (RelativeLayout) findViewById(R.id.imagePickButton);
        profilePicture = (CircleImageView) findViewById(R.id.profilePicture);
        teacherLayout = (LinearLayout) findViewById(R.id.teacherLayout);
        whoAreYouRadioGroup = (RadioGroup) findViewById(R.id.whoAreYouRadioGroup);
        selectStandardRadioGroup = (RadioGroup) findViewById(R.id.selectStandardRadioGroup);
        groupSpinner = (Spinner) findViewById(R.id.groupSpinner);
        emailEdit = (EditText) findViewById(R.id.emailEdit);
        setSubjectRecyclerview = (RecyclerView) findViewById(R.id.subjectsRecyclerView);
        teacherRadio = (RadioButton) findViewById(R.id.teacherRadio);
        studentRadio = (RadioButton) findViewById(R.id.studentRadio);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets its font settings apply to views
        // inflated by this activity. It has to happen here, before the layout is inflated in
        // onCreate.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
