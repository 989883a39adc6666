/*
 * Runs a signup form for a student or a teacher. The role radio group shows or hides the teacher
 * section, and picking teacher fetches the subject lists for both standards from the server. The
 * register button checks the name, and for teachers a non-empty subject selection. If a picture
 * was cropped, it uploads that picture first, then posts the signup fields. Picture picking goes
 * through the crop library's pick and crop activities, whose results arrive in onActivityResult
 * and leave a file path in realPathUrl. The ticked subjects live in the adapter's static selection
 * array, which both the button check and the signup body read.
 */
package com.privelio.twelfthapp.modules.login_register;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.privelio.twelfthapp.R;
import com.privelio.twelfthapp.modules.activity.ChooseMedium;
import com.privelio.twelfthapp.utils.AWS.UploadCallBack;
import com.privelio.twelfthapp.utils.AWS.UploadImage;
import com.privelio.twelfthapp.utils.GetRealPath;
import com.privelio.twelfthapp.utils.LoaderDialog;
import com.privelio.twelfthapp.utils.SharedHelperModel;
import com.privelio.twelfthapp.utils.UrlHelper;
import com.privelio.twelfthapp.utils.language.BaseActivity;
import com.privelio.twelfthapp.utils.volley.IResult;
import com.privelio.twelfthapp.utils.volley.VolleyService;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;

import net.alhazmy13.gota.Gota;
import net.alhazmy13.gota.GotaResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements the permission library's callback so that setPermission can route its answer back to
 * onRequestBack.
 */
public class Register extends BaseActivity implements Gota.OnRequestPermissionsBack {

    private static final String TAG = "Register";
    Button registerButton;
    private RecyclerView setSubjectRecyclerview;
    private LinearLayout teacherLayout;
    private LinearLayout groupLayout;
    private Spinner selectGender;
    RadioGroup whoAreYouRadioGroup, selectStandardRadioGroup;
    /**
     * Group names for each standard, taken from subject_name by getResponse. They start as empty
     * arrays so the spinner adapters always get an array.
     */
    String[] tenthGroupArray = {}, twelthGroupArray = {};
    private EditText nameEdit, schoolEdit, districtEdit, referalCodeEdit, emailEdit;
    InputFilter filter;
    private RelativeLayout imagePickButton;
    private CircleImageView profilePicture;
    /**
     * Local file path of the cropped picture. The empty string means no picture was picked, which
     * makes the register button skip the upload and send "none" as the image name.
     */
    private String realPathUrl = "";
    private RecyclerView.Adapter setSubjectAdapter;
    private SharedHelperModel sharedHelperModel;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Replaced by the arrays from a successful subject response. Until then they are empty, so
     * setSubjectsAdaper shows no rows.
     */
    private JSONArray tenthSubjectJsonArray = new JSONArray();
    private JSONArray twelthSubjectJsonArray = new JSONArray();
    private Spinner groupSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // initViews must run first, because setListener and the gender adapter below use the views
        // it looks up.
        initViews();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // Analytics does not count sessions shorter than 20000 milliseconds, that is 20 seconds.
        mFirebaseAnalytics.setMinimumSessionDuration(20000);
        setListener();
        // The chosen item's text is what volleyResponse sends as gender.
        String[] genders = { "Male", "Female"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(Register.this, R.layout.support_simple_spinner_dropdown_item, genders);
        selectGender.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void setListener() {
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Precondition: a role is checked. The checked button's text, lowercased, picks
                // the branch, so a label other than student or teacher makes the tap do nothing.
                int selectedId = whoAreYouRadioGroup.getCheckedRadioButtonId();
                View rb = whoAreYouRadioGroup.findViewById(selectedId);
                int idx = whoAreYouRadioGroup.indexOfChild(rb);
                RadioButton radioButton = (RadioButton) whoAreYouRadioGroup.getChildAt(idx);
                String radioText = radioButton.getText().toString().toLowerCase();
                // Students need only a name. With no picture, realPathUrl is empty and the signup
                // is posted at once; otherwise uploadDp uploads first and posts only if the upload
                // succeeds.
                if (radioText.equals("student")) {

                    if (nameEdit.getText().toString().length() != 0) {
                        if(realPathUrl.equalsIgnoreCase("")){
                            volleyResponse("none" , radioText);
                        }
                        else{
                            uploadDp(radioText);
                        }

                    } else {
                        nameEdit.setError("Please fill the field");
                    }
                } else if (radioText.equals("teacher")) {
                    if (nameEdit.getText().toString().length() != 0) {
                        // Teachers also need at least one ticked subject, read from the static
                        // selection of the most recently built subject adapter.
                        if (SubjectListRegisterAdapter.selectedJsonArray.length() == 0) {
                            Toast.makeText(Register.this, "Please Select Subjects", Toast.LENGTH_SHORT).show();
                        } else {
                            if(realPathUrl.equalsIgnoreCase("")){
                                volleyResponse("none" , "teacher");
                            }
                            else{
                                uploadDp("teacher");

                            }

                        }

                    } else {
                        nameEdit.setError("Please fill the field");
                    }

                }

            }
        });

        imagePickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectImageClick(v);
            }
        });


        // Student hides both the teacher and group sections. Any other role calls getResponse on
        // every switch, so each switch refetches subjects and builds a new adapter, which clears
        // earlier ticks.
        whoAreYouRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                if (rb.isChecked()) {
                    Log.e(TAG, "onCheckedChanged: " + rb.getText());

                }
                else{
                    Log.e(TAG, "onCheckedChanged: " + rb.getText());
                }
                if (rb.getText().toString().toLowerCase().equals("student")) {
                    teacherLayout.setVisibility(View.GONE);
                    groupLayout.setVisibility(View.GONE);
                } else {

                    getResponse();
                    teacherLayout.setVisibility(View.VISIBLE);
                }

            }
        });
        // A label of 10th standard loads the tenth names and subjects, and any other label loads
        // the twelfth ones. Either way a new adapter is built, so ticked subjects are cleared.
        selectStandardRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                if (rb.isChecked()) {
                    Log.e(TAG, "onCheckedChanged: " + rb.getText());
                }
                else{
                    Log.e(TAG, "onCheckedChanged: " + rb.getText());
                }
                // Both group arrays stay empty until getResponse succeeds, so changing the standard
                // before that shows empty lists.
                if (rb.getText().toString().toLowerCase().equals("10th standard")) {
                    groupLayout.setVisibility(View.VISIBLE);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(Register.this, R.layout.support_simple_spinner_dropdown_item, tenthGroupArray);
                    groupSpinner.setAdapter(adapter);
                    setSubjectsAdaper(tenthSubjectJsonArray);
                } else {
                    groupLayout.setVisibility(View.VISIBLE);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(Register.this, R.layout.support_simple_spinner_dropdown_item, twelthGroupArray);
                    groupSpinner.setAdapter(adapter);
                    setSubjectsAdaper(twelthSubjectJsonArray);

                }
            }
        });

    }

    /**
     * Fetches subjects for both standards and shows the group section with the twelfth list. It
     * then fills the group-name arrays from each entry's subject_name, so for example two twelfth
     * entries give a two-item twelthGroupArray. The loader is dismissed on every outcome before
     * anything else runs.
     */
    private void getResponse() {

        final Dialog loaderDialog = LoaderDialog.showLoader(this);
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                Log.e(TAG, "Volley requester " + requestType);
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();
                // The server reports failure inside a normal response, as error equal to the
                // string true. In that case the old arrays and list stay as they were.
                if (response.optString("error").equals("true")) {
                    Toast.makeText(Register.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();

                } else {
                    tenthSubjectJsonArray = response.optJSONArray("tenth_subject");
                    twelthSubjectJsonArray = response.optJSONArray("twelth_subject");
                    groupLayout.setVisibility(View.VISIBLE);
                    setSubjectsAdaper(twelthSubjectJsonArray);
                    twelthGroupArray = new String[twelthSubjectJsonArray.length()];
                    for (int i = 0; i < twelthSubjectJsonArray.length(); i++) {
                        twelthGroupArray[i] = twelthSubjectJsonArray.optJSONObject(i).optString("subject_name");
                    }
                    tenthGroupArray = new String[tenthSubjectJsonArray.length()];
                    for (int i = 0; i < tenthSubjectJsonArray.length(); i++) {
                        tenthGroupArray[i] = tenthSubjectJsonArray.optJSONObject(i).optString("subject_name");
                    }
                    Log.e(TAG, "onCheckedChanged: " + tenthGroupArray.length );
                }

            }

            @Override
            public void notifySuccessString(String requestType, String response) {

            }

            @Override
            public void notifyError(String requestType, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON post" + "That didn't work!");
                loaderDialog.dismiss();
                Toast.makeText(Register.this, error, Toast.LENGTH_SHORT).show();
            }
        };

        VolleyService mVolleyService = new VolleyService(mResultCallback, this);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("authorization", "");
        // The POSTCALL tag is only handed back to the callbacks, which log it.
        mVolleyService.getDataVolley("POSTCALL", UrlHelper.getAllSubjects, headers);

    }

    /**
     * Builds a fresh adapter for the given list. The adapter's constructor replaces the static
     * selection, so ticks made on the previous list are dropped whenever a list is shown.
     */
    private void setSubjectsAdaper(JSONArray jsonArray) {

        setSubjectAdapter = new SubjectListRegisterAdapter(this, jsonArray);

        setSubjectRecyclerview.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));

        // With nested scrolling off, the list scrolls with its parent. A fixed size tells the
        // RecyclerView that item changes don't resize the view itself.
        setSubjectRecyclerview.setNestedScrollingEnabled(false);
        setSubjectRecyclerview.setHasFixedSize(true);
        setSubjectRecyclerview.setFocusable(false);
        setSubjectRecyclerview.setAdapter(setSubjectAdapter);
    }

    public void onSelectImageClick(View view) {

        CropImage.startPickImageActivity(this);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Picking is the first of two steps: the chooser result leads to the crop activity, and
        // the crop result (handled below) sets the picture.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {

            Uri imageUri = CropImage.getPickImageResultUri(this, data);
            // Reading the picked image may need the storage permission.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // request permissions; the result comes back in onRequestBack()
                setPermission();
            } else {
                // no permissions required or already granted, can start crop image activity
                startCropImageActivity(imageUri);
            }
        }
        // A cancelled crop matches neither branch, so realPathUrl and the shown picture keep their
        // earlier values.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // Turns the cropped content Uri into a file path, which uploadDp later opens as a
                // File and Glide loads into the circular view.
                realPathUrl = GetRealPath.getRealPathFromUri(Register.this, result.getUri());
                Glide.with(this)
                        .load(realPathUrl)
                        .into(profilePicture);
                Log.d(TAG, "onActivityResult: " + realPathUrl);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void startCropImageActivity(Uri imageUri) {

        // An aspect ratio of 10 to 10 fixes the crop to a square, and multi-touch allows pinch
        // zoom while cropping.
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.OFF)
                .setMultiTouchEnabled(true)
                .setAspectRatio(10, 10)
                .start(this);
    }

    /**
     * Asks for the listed permissions under request id 1. The answer comes back through
     * onRequestBack, since this activity is the listener.
     */
    private void setPermission() {
        new Gota.Builder(this)
                .withPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .requestId(1)
                .setListener(this)
                .check();


    }


    @Override
    public void onRequestBack(int requestCode, @NonNull GotaResponse response) {
        response.isGranted(Manifest.permission.READ_SMS);
    }

    /**
     * Uploads the cropped file. On success, the returned image name becomes profile_image in the
     * signup. On failure, nothing is posted and the form stays open with a toast.
     */
    public void uploadDp(String radioText) {

        final Dialog loaderDialog = LoaderDialog.showLoader(this);
        UploadImage.uploadFile(this, new File(realPathUrl), new UploadCallBack() {
            @Override
            public void result(boolean success, String image) {
                if (success) {

                    Log.e(TAG, "result: " + image);
                    // This loader is closed before volleyResponse opens its own, so only one
                    // loader is on screen at a time.
                    loaderDialog.dismiss();
                    volleyResponse(image , radioText);

                } else {
                    loaderDialog.dismiss();
                    Toast.makeText(Register.this, "Failed to Upload Profile Picture", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Re-reads the checked role in its original case and lowercases it for type. teacherOrStudent
     * only decides whether the teacher fields are added.
     */
    private void volleyResponse(String imageName , String teacherOrStudent) {
        int selectedId = whoAreYouRadioGroup.getCheckedRadioButtonId();
        View rb = whoAreYouRadioGroup.findViewById(selectedId);
        int idx = whoAreYouRadioGroup.indexOfChild(rb);
        RadioButton radioButton = (RadioButton) whoAreYouRadioGroup.getChildAt(idx);
        String radioText = radioButton.getText().toString();
        final Dialog loaderDialog = LoaderDialog.showLoader(this);
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                Log.e(TAG, "Volley requester " + requestType);
                loaderDialog.dismiss();
                if (response.optString("error").equals("true")) {
                    Toast.makeText(Register.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();

                } else {
                    // optString yields an empty string for any missing key, so every stored value
                    // is a string. The token is stored already prefixed with Bearer.
                    sharedHelperModel.setAccessToken("Bearer " + response.optString("access_token"));
                    sharedHelperModel.setKeysCount(response.optString("keys_no"));
                    sharedHelperModel.setUserReferalCode(response.optString("referral_code"));
                    sharedHelperModel.setReferalCodeStatus(response.optString("referral_code_status"));
                    // The login status and the type are saved before leaving for medium selection.
                    // This activity is finished, so Back cannot return to the form.
                    sharedHelperModel.setLoginStatus("1");
                    sharedHelperModel.setLoginStudentOrTeacher(response.optString("type"));

                    Intent intent = new Intent(Register.this, ChooseMedium.class);
                    startActivity(intent);
                    finish();
                }

            }

            @Override
            public void notifySuccessString(String requestType, String response) {

            }

            @Override
            public void notifyError(String requestType, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON post" + "That didn't work!");
                loaderDialog.dismiss();
                Toast.makeText(Register.this, error, Toast.LENGTH_SHORT).show();
            }
        };

        VolleyService mVolleyService = new VolleyService(mResultCallback, this);
        HashMap<String, String> params = new HashMap<>();
        // All form fields go in the body map, and the header map carries only an empty
        // authorization value. The map keys are the signup field names.
        params.put("mobile_no", sharedHelperModel.getMobileNumber());
        params.put("otp", sharedHelperModel.getOtp());
        params.put("name", nameEdit.getText().toString().trim());
        params.put("gender", selectGender.getSelectedItem().toString().trim());
        params.put("type", radioText.toLowerCase());
        // Teachers get standard_teacher fixed at 12 and their ticks as a JSON array string, for
        // example [{"subject_id":"3"}]. Students send neither key.
        if(teacherOrStudent.equals("teacher")){
            params.put("standard_teacher", "12");
            params.put("subject", SubjectListRegisterAdapter.selectedJsonArray.toString());
        }
        params.put("school", schoolEdit.getText().toString().trim());
        params.put("district", districtEdit.getText().toString().trim());
        params.put("referral_code", referalCodeEdit.getText().toString().trim());
        params.put("device_id", sharedHelperModel.getDeviceToken());
        params.put("email", emailEdit.getText().toString().trim());
        // standard comes from a string resource, not from the standard radio group on the form.
        params.put("standard", getResources().getString(R.string.standard));
        params.put("profile_image", imageName);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("authorization", "");
        Log.e(TAG, "volleyResponse: " + params.keySet());
        mVolleyService.postDataVolley("POSTCALL", UrlHelper.singup, params, headers);

    }

    /**
     * Looks up every view that the listeners and the signup body use, and creates
     * sharedHelperModel. It runs before setListener so those references are set.
     */
    private void initViews() {
        registerButton = findViewById(R.id.registerButton);
        selectGender = findViewById(R.id.genderSpinner);
        nameEdit = findViewById(R.id.nameEdit);
        schoolEdit = findViewById(R.id.schoolEdit);
        referalCodeEdit = findViewById(R.id.referalCodeEdit);
        districtEdit = findViewById(R.id.districtEdit);
        sharedHelperModel = new SharedHelperModel(this);
        imagePickButton = findViewById(R.id.imagePickButton);
        profilePicture = findViewById(R.id.profilePicture);
        whoAreYouRadioGroup = findViewById(R.id.whoAreYouRadioGroup);
        teacherLayout = findViewById(R.id.teacherLayout);
        selectStandardRadioGroup = findViewById(R.id.selectStandardRadioGroup);
        groupLayout = findViewById(R.id.groupLayout);
        groupSpinner = findViewById(R.id.groupSpinner);
        emailEdit = findViewById(R.id.emailEdit);
        setSubjectRecyclerview = findViewById(R.id.subjectsRecyclerView);
    }

    /**
     * Wraps the base context with Calligraphy so its font handling applies to this activity's
     * inflated views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
