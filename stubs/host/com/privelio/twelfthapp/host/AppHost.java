package com.privelio.twelfthapp.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privelio.twelfthapp.backend.BackendServer;
import com.privelio.twelfthapp.utils.SharedHelperModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Stand-in for the device and its launcher (Robolectric is the Android host here): starts the
 * backend stand-in, points the app's URL properties at it, runs activities the way Android
 * starts them and reads what the screen shows.
 */
public class AppHost {

    public static BackendServer server;

    /** Starts the backend stand-in once per JVM, before the app's URL classes load. */
    public static synchronized BackendServer startServer() throws IOException {
        if (server == null) {
            server = BackendServer.start(0);
            String base = "http://127.0.0.1:" + server.port();
            System.setProperty("twelfthapp.baseurl", base + "/sura_10/public/api/");
            System.setProperty("twelfthapp.checkserver", base + "/sura/public/api/sura_maintanace");
        }
        return server;
    }

    /**
     * Runs the main looper (Volley and Glide answer through it, views lay out on its frames) until
     * the condition holds.
     */
    public static void idleUntil(BooleanSupplier condition) {
        // Gives up after ten seconds of wall time and throws AssertionError. A device would simply
        // keep waiting.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the app to start an activity and starts it as Android would. */
    public static Activity nextActivity() {
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the shown views of the activity and of the dialog on top, in screen order. */
    public static List<String> screenTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        // Only the most recently created dialog is read. A dialog still showing beneath it, or an
        // earlier one left up after the latest is dismissed, adds no texts here, though a device
        // would show it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG (needs Robolectric's native graphics mode). */
    public static void screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Signs a student up on the backend over HTTP (OTP from the server's outbox, medium English,
     * the first group) and stores the session the way the login screens do.
     */
    public static void signIn(String mobileNo) throws Exception {
        JSONObject body = new JSONObject().put("mobile_no", mobileNo);
        post("otp_12_v1", body, "");
        body.put("otp", server.lastSms(mobileNo).replaceAll("[^0-9]", "")).put("device_id", "");
        JSONObject login = post("login_12_v3", body, "");
        if (login.optString("new_user").equals("1")) {
            login = post("signup_12_v3", body.put("name", "Student " + mobileNo).put("type", "student")
                    .put("standard", "12").put("gender", "Male").put("profile_image", "none"), "");
        }
        String token = "Bearer " + login.optString("access_token");
        post("setmedium_12_v1", new JSONObject().put("medium_id", "1"), token);
        JSONObject groups = get("group_12_v1", token);
        String groupId = groups.optJSONArray("list_group").optJSONObject(0).optString("group_id");
        post("setgroup_12_v1", new JSONObject().put("group_id", groupId), token);

        SharedHelperModel sharedHelperModel = new SharedHelperModel(RuntimeEnvironment.getApplication());
        sharedHelperModel.setMobileNumber(mobileNo);
        sharedHelperModel.setAccessToken(token);
        sharedHelperModel.setKeysCount(login.optString("keys_no"));
        sharedHelperModel.setLoginStudentOrTeacher(login.optString("type"));
        sharedHelperModel.setLoginStatus("1");
        sharedHelperModel.setLang("en");
        sharedHelperModel.setSubjectGroup(groupId);
    }

    public static JSONObject post(String endpoint, JSONObject body, String token) throws Exception {
        return request(endpoint, body, token);
    }

    public static JSONObject get(String endpoint, String token) throws Exception {
        return request(endpoint, null, token);
    }

    private static JSONObject request(String endpoint, JSONObject body, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("twelfthapp.baseurl") + endpoint).openConnection();
        connection.setRequestProperty("authorization", token);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
