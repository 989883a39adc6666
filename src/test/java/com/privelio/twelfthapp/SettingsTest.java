/*
 * Covers the Settings tab of HomeActivity and the screens its rows open: profile editing and
 * picture upload, changing medium and group, doubts, referral codes, invoices, feedback, the six
 * document pages, and logout. Each test signs in first, except the recreate test. Most tests count
 * a request list from server.received before acting, so that only the requests their own actions
 * cause are checked. The tests read results back through sharedHelperModel, and through bodies the
 * server received, rather than through the app's internals.
 */
package com.privelio.twelfthapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.privelio.twelfthapp.host.AppHost;
import com.privelio.twelfthapp.modules.activity.ChooseGroup;
import com.privelio.twelfthapp.modules.activity.ChooseMedium;
import com.privelio.twelfthapp.modules.activity.HomeActivity;
import com.privelio.twelfthapp.modules.doubts.subject_list_doubts.YourDoubts;
import com.privelio.twelfthapp.modules.login_register.MobileNumberLogin;
import com.privelio.twelfthapp.modules.settings.MyProfile;
import com.privelio.twelfthapp.modules.settings.PaymentDetails;
import com.privelio.twelfthapp.modules.settings.ReferYourFriend;
import com.privelio.twelfthapp.modules.settings.WebViewer;
import com.privelio.twelfthapp.utils.SharedHelperModel;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Settings tab and the screens it opens. */
public class SettingsTest extends AppTestBase {

    /**
     * Built on the Robolectric application, so each test reads keys, login status, group and
     * language from the same SharedHelperModel storage on that application that the app's screens
     * write to.
     */
    private final SharedHelperModel sharedHelperModel = new SharedHelperModel(RuntimeEnvironment.getApplication());

    /** Home (once its ads have set the referral flags) -> the Settings tab. */
    private HomeActivity openSettings() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Polling, not a single check, is needed because the ads reply arrives asynchronously
        // after setup; the Settings click waits until getIsOfferApplied is no longer empty.
        AppHost.idleUntil(() -> !sharedHelperModel.getIsOfferApplied().isEmpty());
        home.findViewById(R.id.settingsButton).performClick();
        // The Settings content appears only after the tab click has been processed, so the wait
        // ends once its profile row exists.
        AppHost.idleUntil(() -> home.findViewById(R.id.profileButton) != null);
        return home;
    }

    /**
     * Pairs a click with the activity AppHost.nextActivity returns, so it should be used only for
     * rows that start a screen.
     */
    private static Activity open(Activity from, int button) {
        from.findViewById(button).performClick();
        return AppHost.nextActivity();
    }

    private static void click(Activity activity, int button) {
        activity.findViewById(button).performClick();
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /**
     * String.valueOf turns a missing error into "null", so comparing with a message fails clearly
     * instead of throwing.
     */
    private static String error(Activity activity, int field) {
        return String.valueOf(((EditText) activity.findViewById(field)).getError());
    }

    @Test
    public void profileNeedsItsFieldsThenFirstCompletionGivesAKey() throws Exception {
        String mobile = newMobile();
        AppHost.signIn(mobile);
        Activity profile = open(openSettings(), R.id.profileButton);
        assertEquals(MyProfile.class, profile.getClass());
        // The loaded profile fills nameEdit, which here reads "Student " plus the number. Waiting
        // for it keeps the edits below from being overwritten by the load.
        AppHost.idleUntil(() -> ((EditText) profile.findViewById(R.id.nameEdit)).getText().toString().equals("Student " + mobile));
        assertEquals(profile.getString(R.string.update_and_getkey), ((TextView) profile.findViewById(R.id.updateButton)).getText().toString());

        // Counting first lets the later check prove that the invalid attempts sent nothing, and
        // that exactly one request followed.
        int edits = server.received("edit_profile_12_v3").size();
        String fill = profile.getString(R.string.fillThefield);
        // A single space counts as empty, so the name check ignores blanks.
        type(profile, R.id.nameEdit, " ");
        click(profile, R.id.updateButton);
        // Each click reports only the first empty field: name, then school, then district. The
        // test fills them in that order to reach each error.
        assertEquals(fill, error(profile, R.id.nameEdit));
        type(profile, R.id.nameEdit, "Kavya");
        click(profile, R.id.updateButton);
        assertEquals(fill, error(profile, R.id.schoolEdit));
        type(profile, R.id.schoolEdit, "Model School");
        click(profile, R.id.updateButton);
        assertEquals(fill, error(profile, R.id.districtEdit));

        type(profile, R.id.districtEdit, "Salem");
        click(profile, R.id.updateButton);
        // A successful save finishes MyProfile, which is the signal that the response was handled.
        AppHost.idleUntil(profile::isFinishing);
        List<JSONObject> received = server.received("edit_profile_12_v3");
        assertEquals(edits + 1, received.size());
        JSONObject body = received.get(edits);
        // Gender "Male" and type "student" were never typed here; they come from the form as
        // loaded.
        assertEquals("Kavya|Model School|Salem|Male|student", String.join("|", body.optString("name"), body.optString("school"),
                body.optString("district"), body.optString("gender"), body.optString("type")));
        assertEquals("Profile completed. You got 1 key(s)", ShadowToast.getTextOfLatestToast());
        // The key count the app stored matches the one key that the completion message reports.
        assertEquals("1", sharedHelperModel.getKeysCount());
    }

    @Test
    public void failedPictureUploadClosesTheLoaderAndSaysSo() throws Exception {
        AppHost.signIn(newMobile());
        Activity profile = open(openSettings(), R.id.profileButton);
        // Waits for any loaded name, so that the save later passes the name check.
        AppHost.idleUntil(() -> ((EditText) profile.findViewById(R.id.nameEdit)).length() > 0);
        File picked = new File(profile.getCacheDir(), "picked.png");
        // Writes a real 40 by 30 PNG with desktop ImageIO into the app's cache folder, to stand as
        // the picked image.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picked);
        ShadowActivity shadow = shadowOf(profile);
        click(profile, R.id.imagePickButton);
        // Answers the picker request with the file's Uri. MyProfile then starts a crop request,
        // which is taken next.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent cropRequest = shadow.getNextStartedActivityForResult().intent;
        // The crop screen is only created, not resumed, and its result code and intent are handed
        // back to MyProfile as if the user had confirmed the crop.
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest).create().get();
        shadow.receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        new File(CropImage.getActivityResult(shadowOf(crop).getResultIntent()).getUri().getPath()).delete(); // so the upload fails

        // The name is already loaded, so only school and district are typed, which lets validation
        // pass and the upload start.
        type(profile, R.id.schoolEdit, "Model School");
        type(profile, R.id.districtEdit, "Salem");
        click(profile, R.id.updateButton);
        AppHost.idleUntil(() -> "Failed to Upload Profile Picture".equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog must be dismissed when the upload fails, not just the toast shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void teacherProfileKeepsTheSubjectsAlreadyChosen() throws Exception {
        // A fixed number rather than newMobile, so the account comes with subjects already stored.
        AppHost.signIn("9000000001");
        Activity profile = open(openSettings(), R.id.profileButton);
        // Waits for the subject rows, so that the update sends the chosen subjects rather than an
        // empty selection.
        AppHost.idleUntil(() -> ((RecyclerView) profile.findViewById(R.id.subjectsRecyclerView)).getChildCount() > 0);
        int edits = server.received("edit_profile_12_v3").size();
        click(profile, R.id.updateButton);
        AppHost.idleUntil(profile::isFinishing);
        // All three ids come back as a JSON array string, in the order shown.
        assertEquals("[{\"subject_id\":\"1\"},{\"subject_id\":\"2\"},{\"subject_id\":\"3\"}]",
                server.received("edit_profile_12_v3").get(edits).optString("subject"));
    }

    @Test
    public void rowsOpenMediumGroupAndYourDoubts() throws Exception {
        AppHost.signIn(newMobile());
        HomeActivity home = openSettings();
        // Each row is clicked on the same Home, and each click must start its own screen.
        assertEquals(ChooseMedium.class, open(home, R.id.changeMediumButton).getClass());
        assertEquals(ChooseGroup.class, open(home, R.id.chooseGroupButton).getClass());
        assertEquals(YourDoubts.class, open(home, R.id.yourDoubtsButton).getClass());
    }

    private static void enterCode(Activity refer, String code) {
        // The code is typed one character per box across six boxes.
        int[] boxes = {R.id.referalCodeEdit1, R.id.referalCodeEdit2, R.id.referalCodeEdit3, R.id.referalCodeEdit4, R.id.referalCodeEdit5, R.id.referalCodeEdit6};
        for (int i = 0; i < boxes.length; i++) {
            // substring(i, i + 1) needs a code of at least six characters; a shorter one throws
            // StringIndexOutOfBoundsException.
            type(refer, boxes[i], code.substring(i, i + 1));
        }
        click(refer, R.id.submitButton);
    }

    @Test
    public void referralCodeOfAnotherUserGivesKeysOwnOrUnknownCodeShowsServerMessage() throws Exception {
        AppHost.signIn(newMobile());
        // The user's own code is fetched with a direct request that uses the stored token,
        // bypassing the UI.
        String own = AppHost.post("view_profile_12_v3", new JSONObject(), sharedHelperModel.getAccessToken())
                .getJSONObject("view_user").getString("referral_code");
        HomeActivity home = openSettings();
        assertEquals(View.VISIBLE, home.findViewById(R.id.referFriendButton).getVisibility());
        Activity refer = open(home, R.id.referFriendButton);
        assertEquals(ReferYourFriend.class, refer.getClass());
        // A delete key pressed in an empty third box must move focus back to the second box.
        refer.findViewById(R.id.referalCodeEdit3).requestFocus();
        refer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        refer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertTrue(refer.findViewById(R.id.referalCodeEdit2).hasFocus());

        enterCode(refer, own);
        AppHost.idleUntil(() -> "You cannot use your own referral code".equals(ShadowToast.getTextOfLatestToast()));
        // "000000" matches no account, so it is rejected.
        enterCode(refer, "000000");
        AppHost.idleUntil(() -> "Invalid referral code".equals(ShadowToast.getTextOfLatestToast()));
        // Neither rejected code changed the stored key count.
        assertEquals("0", sharedHelperModel.getKeysCount());

        // "STDN01" belongs to another account. Success reopens ReferYourFriend as a new activity,
        // with code entry hidden.
        enterCode(refer, "STDN01");
        Activity again = AppHost.nextActivity();
        assertEquals(ReferYourFriend.class, again.getClass());
        assertEquals("Referral code applied. You and your friend got 1 key(s)", ShadowToast.getTextOfLatestToast());
        assertEquals("1", sharedHelperModel.getKeysCount());
        assertEquals(View.GONE, again.findViewById(R.id.referalCodeLayout).getVisibility());
    }

    @Test
    public void paymentDetailsListsInvoicesAndDownloadsTheTappedOne() throws Exception {
        String mobile = newMobile();
        AppHost.signIn(mobile);
        HomeActivity home = openSettings();
        Activity payments = open(home, R.id.paymentDetailsButton);
        assertEquals(PaymentDetails.class, payments.getClass());
        // A new account has no invoices yet, so the empty-state view appears and a toast says so.
        AppHost.idleUntil(() -> payments.findViewById(R.id.noPaymentList).getVisibility() == View.VISIBLE);
        assertEquals("No Invoice List.", ShadowToast.getTextOfLatestToast());

        String token = sharedHelperModel.getAccessToken();
        // The chapters are sent as a JSON array string in one field.
        String chapters = new JSONArray().put(new JSONObject().put("chapter_id", "2")).toString();
        // Two orders, A and B plus the mobile number, stay unique for each test run. Each gets a
        // checksum and then a failed acknowledgement, which creates an invoice without a
        // successful payment.
        for (String order : new String[] {"A" + mobile, "B" + mobile}) {
            AppHost.post("payment_12_v2", new JSONObject().put("action", "generatechecksum").put("ORDER_ID", order)
                    .put("type", "chapter").put("chapter_id", chapters).put("TXN_AMOUNT", "15"), token);
            AppHost.post("payment_acknowledgement_12_v2", new JSONObject().put("trans_id", order)
                    .put("payment_status", "failed").put("type", "chapter").put("chapter_id", chapters), token);
        }
        // An empty id asks for the whole list. The newer order, B, comes first.
        JSONArray invoices = AppHost.post("user_invoice_12_v3", new JSONObject().put("id", ""), token).getJSONArray("details");
        assertEquals("B" + mobile, invoices.getJSONObject(0).getString("trans_id"));
        // The second entry is order A; its invoice id is what the download request must carry.
        String second = invoices.getJSONObject(1).getString("id");

        // PaymentDetails is opened again, so that it loads the list after both invoices exist.
        Activity list = open(home, R.id.paymentDetailsButton);
        RecyclerView rows = list.findViewById(R.id.recyclerviewPayments);
        AppHost.idleUntil(() -> rows.getChildCount() == 2);
        // Row 1 shows order A, the same order the server list gave.
        assertEquals("A" + mobile, ((TextView) rows.getChildAt(1).findViewById(R.id.orderId)).getText().toString());
        int requests = server.received("user_invoice_12_v3").size();
        rows.getChildAt(1).findViewById(R.id.downloadInvoice).performClick();
        AppHost.idleUntil(() -> "Downloading Invoice".equals(ShadowToast.getTextOfLatestToast()));
        // The tap asks for the invoice by its id, not by its transaction id.
        assertEquals(second, server.received("user_invoice_12_v3").get(requests).optString("id"));
        DownloadManager downloads = (DownloadManager) list.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        // Exactly one download is queued, and its file name starts with invoice_ followed by that
        // id.
        assertTrue(shadowOf(request).getUri().getLastPathSegment().startsWith("invoice_" + second + "_"));
    }

    @Test
    public void feedbackNeedsTextThenIsSent() throws Exception {
        AppHost.signIn(newMobile());
        Activity feedback = open(openSettings(), R.id.feedbackButton);
        int sent = server.received("add_feedback_12_v1").size();
        // Submitting empty text sets an error and sends nothing, because the later count rises by
        // exactly one.
        click(feedback, R.id.submitButton);
        assertEquals(feedback.getString(R.string.fillThefield), error(feedback, R.id.feedbackEdit));

        type(feedback, R.id.feedbackEdit, "The answers helped me a lot.");
        click(feedback, R.id.submitButton);
        AppHost.idleUntil(feedback::isFinishing);
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        List<JSONObject> received = server.received("add_feedback_12_v1");
        assertEquals(sent + 1, received.size());
        assertEquals("The answers helped me a lot.", received.get(sent).optString("feedback"));
    }

    @Test
    public void sixDocumentPagesShowTheirText() throws Exception {
        AppHost.signIn(newMobile());
        HomeActivity home = openSettings();
        // Each row's id is paired with a phrase its page must contain. Object[][] holds both, so
        // the loop casts them back.
        Object[][] pages = {{R.id.aboutUsButton, "A study companion"}, {R.id.contactUsButton, "support@example.com"},
                {R.id.disclaimerButton, "check with your textbook"}, {R.id.tAndcButton, "not transferable"},
                {R.id.privacyPolicyButton, "We do not sell your data"}, {R.id.refundCancelPolicyButton, "within 7 working days"}};
        for (Object[] page : pages) {
            // All six pages are opened one after another from the same Home.
            Activity viewer = open(home, (Integer) page[0]);
            assertEquals(WebViewer.class, viewer.getClass());
            WebView webView = viewer.findViewById(R.id.webView);
            // The page text arrives through loadDataWithBaseURL, so the wait ends once the shadow
            // records that call.
            AppHost.idleUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
            assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains((String) page[1]));
        }
    }

    @Test
    public void logoutAfterConfirmClearsTheSessionAndOpensLogin() throws Exception {
        AppHost.signIn(newMobile());
        HomeActivity home = openSettings();
        int logouts = server.received("logout").size();
        click(home, R.id.logoutButton);
        // The confirm dialog's button has the same id as the Settings row, so the lookup is done
        // in the dialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.logoutButton).performClick();
        assertEquals(MobileNumberLogin.class, AppHost.nextActivity().getClass());
        // Exactly one logout request reaches the server.
        assertEquals(logouts + 1, server.received("logout").size());
        assertEquals("0", sharedHelperModel.getLoginStatus());
        assertEquals("", sharedHelperModel.getSubjectGroup());
        assertEquals("", sharedHelperModel.getLang());
    }

    @Test
    public void logoutAnsweredAfterTheScreenIsRecreatedStillOpensLogin() throws Exception {
        AppHost.signIn(newMobile());
        // The controller is kept so that the activity can be recreated later.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        click(controller.get(), R.id.settingsButton);
        AppHost.idleUntil(() -> controller.get().findViewById(R.id.logoutButton) != null);
        click(controller.get(), R.id.logoutButton);
        ShadowDialog.getLatestDialog().findViewById(R.id.logoutButton).performClick();
        // The recreate happens after the confirm click; the login screen must still open, and the
        // status must still reset.
        controller.recreate();
        assertEquals(MobileNumberLogin.class, AppHost.nextActivity().getClass());
        assertEquals("0", sharedHelperModel.getLoginStatus());
    }
}
