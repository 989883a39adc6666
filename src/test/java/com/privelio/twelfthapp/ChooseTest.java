/*
 * Robolectric tests that start the app at SplashActivity with one preference cleared, so the
 * splash sends a signed-in user to the matching choice screen. Each test then taps a choice and
 * checks three things: the request body the backend received, the value stored through
 * SharedHelperModel, and the next activity. Every test signs in a new mobile number first so
 * accounts do not clash.
 */
package com.privelio.twelfthapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;

import com.privelio.twelfthapp.host.AppHost;
import com.privelio.twelfthapp.modules.activity.ChooseGroup;
import com.privelio.twelfthapp.modules.activity.ChooseMedium;
import com.privelio.twelfthapp.modules.activity.HomeActivity;
import com.privelio.twelfthapp.modules.activity.SplashActivity;
import com.privelio.twelfthapp.utils.SharedHelperModel;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Choosing the medium and the subject group. */
public class ChooseTest extends AppTestBase {

    /**
     * Built on the test application, so it reads and writes the same stored values the screens
     * under test use.
     */
    private final SharedHelperModel prefs = new SharedHelperModel(RuntimeEnvironment.getApplication());

    @Test
    public void mediumIsSentAndStoredThenChooseGroupOpensWithNoLoaderLeft() throws Exception {
        AppHost.signIn(newMobile());
        // An empty language is what sends the splash to ChooseMedium.
        prefs.setLang("");
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity medium = AppHost.nextActivity();
        assertEquals(ChooseMedium.class, medium.getClass());

        // Both buttons are tried on the same ChooseMedium screen; for example, Tamil must send
        // medium_id "2" and store "ta".
        choose(medium, R.id.tamilButton, "2", "ta");
        choose(medium, R.id.englishButton, "1", "en");
    }

    @Test
    public void tappedGroupIsSetAndStoredThenHomeShowsItsSubjects() throws Exception {
        AppHost.signIn(newMobile());
        prefs.setSubjectGroup("");
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity choose = AppHost.nextActivity();
        RecyclerView groups = choose.findViewById(R.id.setGroupRecyclerview);
        // Waits for the three groups loaded from the backend before any tap.
        AppHost.idleUntil(() -> groups.getChildCount() == 3);
        assertTrue(AppHost.screenTexts(choose).containsAll(Arrays.asList("Biology - Maths", "Computer Science", "Commerce")));

        // Position 1 is the second group, so its id "2" is expected in the request and in prefs,
        // and Home then lists Computer Science.
        groups.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.groupButton).performClick();
        Activity home = AppHost.nextActivity();
        assertEquals(HomeActivity.class, home.getClass());
        assertEquals("2", last("setgroup_12_v1").optString("group_id"));
        assertEquals("2", prefs.getSubjectGroup());
        AppHost.idleUntil(() -> AppHost.screenTexts(home).contains("Computer Science"));
    }

    private void choose(Activity medium, int button, String mediumId, String lang) {
        // Dialogs shown before this tap are counted so that only the ones the tap opened are
        // checked below.
        int shown = ShadowDialog.getShownDialogs().size();
        medium.findViewById(button).performClick();
        // Waits until an activity start is pending, meaning the tap's work has finished and moved
        // on.
        AppHost.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        assertTrue(dialogs.size() > shown);
        // Every dialog the tap showed, such as a loader, must be dismissed by then.
        for (Dialog dialog : dialogs.subList(shown, dialogs.size())) {
            assertFalse(dialog.isShowing());
        }
        assertEquals(mediumId, last("setmedium_12_v1").optString("medium_id"));
        assertEquals(lang, prefs.getLang());
        assertEquals(ChooseGroup.class, AppHost.nextActivity().getClass());
    }

    /**
     * The last body received for the endpoint; List.get throws IndexOutOfBoundsException if none
     * was sent.
     */
    private JSONObject last(String endpoint) {
        List<JSONObject> bodies = server.received(endpoint);
        return bodies.get(bodies.size() - 1);
    }
}
