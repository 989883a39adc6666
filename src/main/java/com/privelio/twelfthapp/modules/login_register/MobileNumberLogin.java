/*
 * Two-step login that drives one method, volleyResponse, with a request type. "OTP" sends the
 * number to UrlHelper.getOtp and, on success, reveals the OTP field. "LOGIN" sends the number, the
 * OTP and the device token to UrlHelper.login. Its answer routes a new user to Register, or stores
 * a known user's session in SharedHelperModel and opens ChooseMedium. While the screen is resumed,
 * a local broadcast receiver copies an incoming OTP into the field. SMS permissions are asked for
 * at creation, but their result is only logged.
 */
package com.privelio.twelfthapp.modules.login_register;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.privelio.twelfthapp.R;
import com.privelio.twelfthapp.modules.activity.ChooseMedium;
import com.privelio.twelfthapp.utils.LoaderDialog;
import com.privelio.twelfthapp.utils.SharedHelperModel;
import com.privelio.twelfthapp.utils.UrlHelper;
import com.privelio.twelfthapp.utils.language.BaseActivity;
import com.privelio.twelfthapp.utils.volley.IResult;
import com.privelio.twelfthapp.utils.volley.VolleyService;

import java.util.HashMap;

import net.alhazmy13.gota.Gota;
import net.alhazmy13.gota.GotaResponse;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Login with a mobile number and the OTP sent to it; SmsReceiver fills the OTP in through the
 * local broadcast "otp". A new number goes on to Register, a known one to ChooseMedium.
 */
public class MobileNumberLogin extends BaseActivity implements Gota.OnRequestPermissionsBack {

    private static final String TAG = "MobileNumberLogin";
    /**
     * Read again inside volleyResponse at call time, so both requests use whatever is typed when
     * the button is pressed.
     */
    private EditText mobileNumberEdit, otpEdit;
    private Button getOtpButton, loginButton;
    private LinearLayout otpLayout;
    private SharedHelperModel sharedHelperModel;

    /**
     * Fills the OTP field with the broadcast's "message" extra. It does not submit anything; login
     * still needs the button.
     */
    private final BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            otpEdit.setText(intent.getStringExtra("message"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_number_login);
        initViews();
        setListener();
        // Asks for the permissions to read and receive SMS. The answer arrives in onRequestBack
        // with request id 1.
        new Gota.Builder(this)
                .withPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS)
                .requestId(1)
                .setListener(this)
                .check();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so an OTP broadcast only fills the field
        // while this screen is in front. A broadcast sent while paused is missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(otpReceiver, new IntentFilter("otp"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(otpReceiver);
    }

    @Override
    public void onRequestBack(int requestCode, @NonNull GotaResponse response) {
        // Only logs whether RECEIVE_SMS was granted. A refusal does not block login, since the OTP
        // can still be typed.
        Log.e(TAG, "onRequestBack: " + response.isGranted(Manifest.permission.RECEIVE_SMS));
    }

    private void setListener() {
        getOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly ten characters after trimming. Letters are not rejected here, and eleven
                // digits fail just as nine do.
                if (mobileNumberEdit.getText().toString().trim().length() != 10) {
                    mobileNumberEdit.setError("Please enter a valid mobile number");
                } else {
                    volleyResponse("OTP");
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any non-empty OTP is sent; its length is checked only by the server.
                if (otpEdit.getText().toString().trim().length() == 0) {
                    otpEdit.setError(getResources().getString(R.string.fillThefield));
                } else {
                    volleyResponse("LOGIN");
                }
            }
        });
    }

    /**
     * "OTP" asks the server to send an OTP to the number; "LOGIN" checks the OTP.
     */
    private void volleyResponse(final String requestType) {
        final Dialog loaderDialog = LoaderDialog.showLoader(this);
        // Captured when the request starts. The value saved on success is this one, even if the
        // field is edited while the request runs.
        final String mobileNumber = mobileNumberEdit.getText().toString().trim();
        final String otp = otpEdit.getText().toString().trim();
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requester, JSONObject response) {
                Log.e(TAG, "Volley requester " + requester);
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();

                // Only the exact string "true" counts as failure, so a response with no "error"
                // key is treated as success.
                if (response.optString("error").equals("true")) {
                    Toast.makeText(MobileNumberLogin.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                } else if (requester.equals("OTP")) {
                    sharedHelperModel.setMobileNumber(mobileNumber);
                    otpLayout.setVisibility(View.VISIBLE);
                    // The server's "error_message" is shown even on success, so it carries the
                    // server's notice text.
                    Toast.makeText(MobileNumberLogin.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                } else {
                    sharedHelperModel.setMobileNumber(mobileNumber);
                    sharedHelperModel.setOtp(otp);
                    // A new user goes to Register without a token or login status being stored.
                    // The stored number and OTP are what that screen has to go on.
                    if (response.optString("new_user").equals("1")) {
                        startActivity(new Intent(MobileNumberLogin.this, Register.class));
                    } else {
                        // Stored with the "Bearer " prefix, so later requests can put it into the
                        // authorization header as is.
                        sharedHelperModel.setAccessToken("Bearer " + response.optString("access_token"));
                        sharedHelperModel.setKeysCount(response.optString("keys_no"));
                        sharedHelperModel.setUserReferalCode(response.optString("referral_code"));
                        sharedHelperModel.setReferalCodeStatus(response.optString("referral_code_status"));
                        sharedHelperModel.setLoginStudentOrTeacher(response.optString("type"));
                        // Set last among the stored values. SplashActivity reads this "1" to skip
                        // login on later launches.
                        sharedHelperModel.setLoginStatus("1");
                        startActivity(new Intent(MobileNumberLogin.this, ChooseMedium.class));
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
                Toast.makeText(MobileNumberLogin.this, error, Toast.LENGTH_SHORT).show();
            }
        };

        VolleyService mVolleyService = new VolleyService(mResultCallback, this);
        HashMap<String, String> headers = new HashMap<>();
        // No token exists before login, so both requests send an empty authorization header.
        headers.put("authorization", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_no", mobileNumber);
        if (requestType.equals("OTP")) {
            mVolleyService.postDataVolley(requestType, UrlHelper.getOtp, params, headers);
        } else {
            params.put("otp", otp);
            // Lets the server tie this login to the device token stored in SharedHelperModel.
            params.put("device_id", sharedHelperModel.getDeviceToken());
            mVolleyService.postDataVolley(requestType, UrlHelper.login, params, headers);
        }
    }

    private void initViews() {
        mobileNumberEdit = findViewById(R.id.mobileNumberEdit);
        otpEdit = findViewById(R.id.otpEdit);
        getOtpButton = findViewById(R.id.getOtpButton);
        loginButton = findViewById(R.id.loginButton);
        otpLayout = findViewById(R.id.otpLayout);
        sharedHelperModel = new SharedHelperModel(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
