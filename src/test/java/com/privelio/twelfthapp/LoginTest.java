/*
 * Covers mobile-number login and registration against the test server. logIn types a number, reads
 * the OTP the server sent, delivers it as a real SMS broadcast, and returns whatever screen the
 * login opens. A new number leads to Register and a known one to ChooseMedium. Bad numbers and
 * wrong OTPs store nothing. Registration is tested twice: a student with a picked, cropped and
 * uploaded picture, and a teacher who must choose subjects, which the signup body then carries.
 * lastSignup reads those bodies back per number.
 */
package com.privelio.twelfthapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Telephony;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.privelio.twelfthapp.host.AppHost;
import com.privelio.twelfthapp.modules.activity.ChooseMedium;
import com.privelio.twelfthapp.modules.login_register.MobileNumberLogin;
import com.privelio.twelfthapp.modules.login_register.Register;
import com.privelio.twelfthapp.utils.SharedHelperModel;
import com.privelio.twelfthapp.utils.UrlHelper;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login with mobile number and OTP, and registration. */
public class LoginTest extends AppTestBase {

    /**
     * Reads the application's shared preferences, the same store the app writes to, so the checks
     * below see the app's saved login state.
     */
    private final SharedHelperModel prefs = new SharedHelperModel(RuntimeEnvironment.getApplication());

    @Test
    public void smsOtpLogsInNewNumberToRegisterAndKnownNumberToChooseMedium() throws Exception {
        // A number never seen before is sent on to registration after the OTP step.
        assertEquals(Register.class, logIn(newMobile()).getClass());

        String known = newMobile();
        // The number is made known through the host, and then the token and login status are
        // cleared. The login below must then rebuild both through the OTP flow.
        AppHost.signIn(known);
        prefs.setAccessToken("");
        prefs.setLoginStatus("");
        assertEquals(ChooseMedium.class, logIn(known).getClass());
        // The stored token is "Bearer " followed by 40 lowercase hex characters.
        assertTrue(prefs.getAccessToken().matches("Bearer [0-9a-f]{40}"));
        // The token is used for a real request, and "false" in its error field shows the server
        // accepts it.
        assertEquals("false", AppHost.get("group_12_v1", prefs.getAccessToken()).optString("error"));
        assertEquals("0", prefs.getKeysCount());
        assertEquals("student", prefs.getLoginStudentOrTeacher());
        assertEquals("1", prefs.getLoginStatus());
    }

    @Test
    public void badMobileNumberOrOtpIsRefused() {
        MobileNumberLogin login = Robolectric.buildActivity(MobileNumberLogin.class).setup().get();
        EditText mobileEdit = login.findViewById(R.id.mobileNumberEdit);
        EditText otpEdit = login.findViewById(R.id.otpEdit);
        // Dropping the first digit gives a number one digit short.
        String shortNumber = newMobile().substring(1);
        for (String number : new String[]{"", shortNumber}) {
            // The error is cleared on each pass, so the check reads the error set by this click
            // and not one left from the empty input.
            mobileEdit.setError(null);
            mobileEdit.setText(number);
            login.findViewById(R.id.getOtpButton).performClick();
            assertEquals("Please enter a valid mobile number", mobileEdit.getError().toString());
        }
        // Refused numbers never open a dialog.
        assertNull(ShadowDialog.getLatestDialog());

        String mobile = newMobile();
        mobileEdit.setText(mobile);
        login.findViewById(R.id.getOtpButton).performClick();
        AppHost.idleUntil(() -> login.findViewById(R.id.otpLayout).isShown());
        login.findViewById(R.id.loginButton).performClick();
        // Pressing login with the OTP field empty sets the field's fill-the-field error.
        assertEquals(login.getString(R.string.fillThefield), otpEdit.getError().toString());

        // The OTP is the SMS text with every non-digit removed, parsed as a number.
        int otp = Integer.parseInt(server.lastSms(mobile).replaceAll("[^0-9]", ""));
        // The wrong OTP is the real one plus one, wrapped to six digits and zero padded. For
        // example, 482913 becomes 482914 and 999999 becomes 000000.
        otpEdit.setText(String.format(Locale.ROOT, "%06d", (otp + 1) % 1000000));
        login.findViewById(R.id.loginButton).performClick();
        AppHost.idleUntil(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        // After a failed OTP, the token and login status are still empty.
        assertEquals("", prefs.getAccessToken());
        assertEquals("", prefs.getLoginStatus());
        // Every OTP request the server got carried a ten-digit number, which shows that the
        // refused inputs never reached it.
        for (JSONObject body : server.received("otp_12_v1")) {
            assertTrue(body.optString("mobile_no").length() == 10);
        }
    }

    @Test
    public void studentRegistersWithCroppedUploadedPicture() throws Exception {
        String mobile = newMobile();
        Register register = (Register) logIn(mobile);
        register.findViewById(R.id.registerButton).performClick();
        assertEquals("Please fill the field", ((EditText) register.findViewById(R.id.nameEdit)).getError().toString());

        // A 40 by 30 PNG in the cache directory acts as the picked gallery image.
        File picked = new File(register.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picked);
        ShadowActivity shadowRegister = shadowOf(register);
        // The picker intent is captured and answered with RESULT_OK and the file's Uri, as a
        // gallery app would answer it.
        register.findViewById(R.id.imagePickButton).performClick();
        Intent pick = shadowRegister.getNextStartedActivityForResult().intent;
        shadowRegister.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Handling the picked image makes Register start the cropper for a result.
        Intent cropRequest = shadowRegister.getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), cropRequest.getComponent().getClassName());
        // The cropper is built from Register's request and only created. Its result intent, read
        // from the shadow, holds the cropped file's Uri, and the last path segment of that Uri
        // names the upload.
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest).create().get();
        String cropped = CropImage.getActivityResult(shadowOf(crop).getResultIntent()).getUri().getLastPathSegment();
        // Passing the cropper's code and intent back to Register completes the crop step as
        // Android would.
        shadowRegister.receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        ((EditText) register.findViewById(R.id.nameEdit)).setText("Asha");
        register.findViewById(R.id.registerButton).performClick();
        assertEquals(ChooseMedium.class, AppHost.nextActivity().getClass());
        // The upload appears as a file under the files directory, with a path made of the bucket
        // folder and the cropped name.
        assertTrue(new File(register.getFilesDir(), "s3/example-app-uploads/" + cropped).isFile());
        JSONObject signup = lastSignup(mobile);
        // The signup's profile_image URL ends with the same cropped file name.
        assertEquals("https://s3.ap-south-1.amazonaws.com/example-app-uploads/" + cropped, signup.optString("profile_image"));
        assertEquals("Asha", signup.optString("name"));
        assertEquals("student", signup.optString("type"));
        assertEquals("1", prefs.getLoginStatus());
    }

    @Test
    public void teacherMustPickSubjectsWhichSignupCarries() throws Exception {
        String mobile = newMobile();
        Register register = (Register) logIn(mobile);
        // The real subjects URL is saved, so the finally block can restore it even if the wait
        // fails and later tests are not affected.
        String subjectsUrl = UrlHelper.getAllSubjects;
        try {
            UrlHelper.getAllSubjects = "http://127.0.0.1:1/"; // no connection: the subject request fails
            register.findViewById(R.id.teacherRadioButton).performClick();
            AppHost.idleUntil(() -> "No Internet Connection.. Please Try Again..".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            UrlHelper.getAllSubjects = subjectsUrl;
        }
        // Switching to tenth and student and back to teacher sends the subject request again, this
        // time to the restored URL.
        register.findViewById(R.id.tenthRadioButton).performClick();
        register.findViewById(R.id.studentRadioButton).performClick();
        register.findViewById(R.id.teacherRadioButton).performClick();
        RecyclerView subjects = register.findViewById(R.id.subjectsRecyclerView);
        AppHost.idleUntil(() -> subjects.getChildCount() > 0);
        ((EditText) register.findViewById(R.id.nameEdit)).setText("Ravi");
        register.findViewById(R.id.registerButton).performClick();
        // Without a chosen subject, a toast refuses the registration and no signup body for this
        // number reaches the server.
        assertEquals("Please Select Subjects", ShadowToast.getTextOfLatestToast());
        assertNull(lastSignup(mobile));

        // Tapping the first row's subject selects it, and the signup then lists it as subject id
        // "1".
        subjects.getChildAt(0).findViewById(R.id.clickSubject).performClick();
        register.findViewById(R.id.registerButton).performClick();
        assertEquals(ChooseMedium.class, AppHost.nextActivity().getClass());
        JSONObject signup = lastSignup(mobile);
        assertEquals("teacher", signup.optString("type"));
        assertEquals("12", signup.optString("standard_teacher"));
        assertEquals("[{\"subject_id\":\"1\"}]", signup.optString("subject"));
        // Without a picked picture, profile_image is sent as "none".
        assertEquals("none", signup.optString("profile_image"));
        assertEquals("teacher", prefs.getLoginStudentOrTeacher());
    }

    /** Types the number, gets the OTP by SMS as Android delivers it and logs in; returns the next screen. */
    private Activity logIn(String mobile) throws Exception {
        // Building the login activity with setup runs its startup, which requests the SMS
        // permission checked below.
        MobileNumberLogin login = Robolectric.buildActivity(MobileNumberLogin.class).setup().get();
        // the SMS permission dialog (a system activity) is left unanswered
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        ((EditText) login.findViewById(R.id.mobileNumberEdit)).setText(mobile);
        login.findViewById(R.id.getOtpButton).performClick();
        AppHost.idleUntil(() -> login.findViewById(R.id.otpLayout).isShown());

        // The newest SMS the server sent to this number holds the OTP.
        String sms = server.lastSms(mobile);
        EditText otpEdit = receiveSms(login, sms);
        // The field ends up holding only the digits of the message.
        assertEquals(sms.replaceAll("[^0-9]", ""), otpEdit.getText().toString());

        login.findViewById(R.id.loginButton).performClick();
        // The activity started by the login button, which is Register or ChooseMedium.
        return AppHost.nextActivity();
    }

    @Test
    public void otpSmsWithOtherNumbersFillsInOnlyTheOtp() {
        MobileNumberLogin login = Robolectric.buildActivity(MobileNumberLogin.class).setup().get();
        // The text also contains "10", yet only the six-digit code ends up in the field.
        assertEquals("482913", receiveSms(login, "Valid for 10 minutes: your OTP is 482913").getText().toString());
    }

    /** Delivers an SMS as Android does and waits for the login screen to fill in the OTP field. */
    private static EditText receiveSms(MobileNumberLogin login, String sms) {
        // Builds an SMS deliver PDU for the message text from a fixed sender number with the
        // platform's internal GSM class.
        com.android.internal.telephony.gsm.SmsMessage.SubmitPdu deliver =
                com.android.internal.telephony.gsm.SmsMessage.getDeliverPdu(null, "+919000012345", sms, System.currentTimeMillis());
        // The encoded message is copied one byte forward, which leaves a zero first byte: the
        // service-centre address length of a received 3gpp PDU, so the PDU has no service centre.
        byte[] pdu = new byte[deliver.encodedMessage.length + 1];
        System.arraycopy(deliver.encodedMessage, 0, pdu, 1, deliver.encodedMessage.length);
        // The "pdus" extra is an Object array of byte arrays and "format" is "3gpp", the extras
        // that an SMS-received broadcast carries.
        Intent received = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp");
        // Sent through the application, so any receiver the login screen registered for this
        // action gets it.
        RuntimeEnvironment.getApplication().sendBroadcast(received);
        EditText otpEdit = login.findViewById(R.id.otpEdit);
        AppHost.idleUntil(() -> otpEdit.length() > 0);
        return otpEdit;
    }

    /**
     * Searches from the newest body backwards, so a repeated signup for the same number returns
     * the latest one. It returns null when this number never signed up, even if other numbers did.
     */
    private JSONObject lastSignup(String mobile) {
        List<JSONObject> bodies = server.received("signup_12_v3");
        for (int i = bodies.size() - 1; i >= 0; i--) {
            if (bodies.get(i).optString("mobile_no").equals(mobile)) {
                return bodies.get(i);
            }
        }
        return null;
    }
}
