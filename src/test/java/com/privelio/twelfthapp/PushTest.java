/*
 * Covers push handling through the app's Firebase services. A token refresh stores the device
 * token in preferences. Each data message is started in the messaging service, its posted
 * notification is read, and its content intent is sent. The intent the tap started shows which
 * screen the message's key leads to. Intents started by each tap are taken off the application's
 * queue before the next tap, so tap can compare each new notification's intent against the queue.
 */
package com.privelio.twelfthapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.privelio.twelfthapp.fragment.FilesFragment;
import com.privelio.twelfthapp.host.AppHost;
import com.privelio.twelfthapp.modules.activity.ExtraKeyActivity;
import com.privelio.twelfthapp.modules.activity.HomeActivity;
import com.privelio.twelfthapp.modules.doubts.answer_lists.AnswersList;
import com.privelio.twelfthapp.utils.FCM.MyFirebaseInstanceIDService;
import com.privelio.twelfthapp.utils.FCM.MyFirebaseMessagingService;
import com.privelio.twelfthapp.utils.SharedHelperModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Push token and notifications. */
public class PushTest extends AppTestBase {

    /**
     * Both fields use the test's application, so the preferences read here are the ones the
     * services write.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedHelperModel prefs = new SharedHelperModel(app);

    @Test
    public void tokenRefreshStoresTheDeviceToken() {
        // Creating the service and sending it one start command is enough to store the current
        // instance token.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        assertFalse(prefs.getDeviceToken().isEmpty());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getDeviceToken());
    }

    @Test
    public void notificationTapOpensTheScreenItsKeyNames() throws Exception {
        AppHost.signIn(newMobile());

        // A "pdf" key opens home with pdf "1", which shows the Files tab in the home frame.
        assertEquals("1", tap("pdf").getStringExtra("pdf"));
        HomeActivity home = (HomeActivity) AppHost.nextActivity();
        AppHost.idleUntil(() -> AppHost.screenTexts(home).contains("Physics Formula Sheet"));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.homeFrame) instanceof FilesFragment);

        // "none" and "offer" both open home with pdf "0". Taking the started activity off the
        // queue keeps the next tap's peek check on its own intent.
        for (String key : new String[]{"none", "offer"}) {
            Intent opened = tap(key);
            assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("0", opened.getStringExtra("pdf"));
            shadowOf(app).getNextStartedActivity();
        }

        // A "doubts" key opens the answers list and passes on the question id from the message.
        Intent doubt = tap("doubts", "question_id", "1");
        assertEquals(AnswersList.class.getName(), doubt.getComponent().getClassName());
        assertEquals("1", doubt.getStringExtra("question_id"));
        shadowOf(app).getNextStartedActivity();

        // A "referral" key saves keys_no as the key count before opening the key screen, which
        // shows "3 Keys".
        tap("referral", "keys_no", "3");
        assertEquals("3", prefs.getKeysCount());
        Activity keys = AppHost.nextActivity();
        assertEquals(ExtraKeyActivity.class, keys.getClass());
        assertTrue(AppHost.screenTexts(keys).contains("3 Keys"));
        // Back on the key screen starts home and finishes the key screen.
        keys.findViewById(R.id.backButton).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(keys.isFinishing());

        // A "general" key posts a notification with no content intent, so tap returns null.
        assertNull(tap("general"));
    }

    @Test
    public void aNewerDoubtNotificationOpensItsOwnQuestion() throws Exception {
        deliver("doubts", "question_id", "1");
        // The tapped notification carries question "2" from the newer message, not the "1" of the
        // first.
        assertEquals("2", tap("doubts", "question_id", "2").getStringExtra("question_id"));
    }

    /** Delivers a data message and taps its notification; returns the intent the tap started, or null. */
    private Intent tap(String key, String... data) throws Exception {
        // Every message is sent with the title "Title " plus its key, so this check shows that the
        // notification came from this message.
        Notification notification = deliver(key, data);
        assertEquals("Title " + key, notification.extras.getString(Notification.EXTRA_TITLE));
        if (notification.contentIntent == null) {
            return null;
        }
        // The saved intent is read before sending. peekNextStartedActivity reads the queue without
        // removing the intent, which is left for the caller to check or take off.
        Intent saved = shadowOf(notification.contentIntent).getSavedIntent();
        notification.contentIntent.send();
        assertEquals(saved.getComponent(), shadowOf(app).peekNextStartedActivity().getComponent());
        return saved;
    }

    /**
     * Extra data comes in key and value pairs, so an odd number of arguments fails on the missing
     * value. Every message also carries a fixed message text and the image "none".
     */
    private Notification deliver(String key, String... data) {
        Intent message = new Intent().putExtra("key", key).putExtra("title", "Title " + key)
                .putExtra("message", "Message").putExtra("image", "none");
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        // The message extras are passed as the service's start intent, and its start command turns
        // them into a notification.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        // Reads the notification posted with id 0 and no tag.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
    }
}
