/*
 * Checks where SplashActivity sends the user. A fresh install shows the get-started pages and then
 * login. Maintenance mode shows the Maintenance screen, whose offline-downloads button appears
 * only when logged in. A signed-in user goes to ChooseMedium, then ChooseGroup, when either value
 * is missing; otherwise to Home.
 */
package com.privelio.twelfthapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.privelio.twelfthapp.host.AppHost;
import com.privelio.twelfthapp.modules.activity.ChooseGroup;
import com.privelio.twelfthapp.modules.activity.ChooseMedium;
import com.privelio.twelfthapp.modules.activity.HomeActivity;
import com.privelio.twelfthapp.modules.activity.Maintenance;
import com.privelio.twelfthapp.modules.activity.SplashActivity;
import com.privelio.twelfthapp.modules.login_register.MobileNumberLogin;
import com.privelio.twelfthapp.utils.SharedHelperModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The launcher. */
public class StartTest extends AppTestBase {

    @Test
    public void freshInstallShowsGetStartedPagesThenLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View getStarted = splash.findViewById(R.id.getStartedLayout);
        // The get-started layout becomes visible only later, so it is polled for before its text
        // is checked.
        AppHost.idleUntil(() -> getStarted.getVisibility() == View.VISIBLE);
        assertTrue(AppHost.screenTexts(splash).contains("Read Your Chapters"));

        splash.findViewById(R.id.getStartedButton).performClick();
        assertEquals(MobileNumberLogin.class, AppHost.nextActivity().getClass());
    }

    @Test
    public void maintenanceShowsItsTextsAndOfflineButtonOnlyWhenLoggedIn() {
        // Maintenance is switched on before Splash starts, so Splash opens Maintenance instead of
        // login.
        server.setMaintenance(true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity maintenance = AppHost.nextActivity();
        assertEquals(Maintenance.class, maintenance.getClass());
        assertTrue(AppHost.screenTexts(maintenance).contains("We are upgrading our servers."));
        // Nobody is logged in yet, so the offline-downloads button is gone.
        assertEquals(View.GONE, maintenance.findViewById(R.id.offlineDownloadsButton).getVisibility());

        // Only the login flag is set, with no sign-in, which is enough to show the button.
        new SharedHelperModel(RuntimeEnvironment.getApplication()).setLoginStatus("1");
        Robolectric.buildActivity(SplashActivity.class).setup();
        maintenance = AppHost.nextActivity();
        maintenance.findViewById(R.id.offlineDownloadsButton).performClick();
        Activity home = AppHost.nextActivity();
        assertEquals(HomeActivity.class, home.getClass());
        // Home opened from Maintenance shows the no-favourites text.
        assertTrue(AppHost.screenTexts(home).contains(home.getString(R.string.noFav)));
    }

    @Test
    public void loggedInUserGoesHomeOrChoosesMissingMediumAndGroup() throws Exception {
        AppHost.signIn(newMobile());
        SharedHelperModel sharedHelperModel = new SharedHelperModel(RuntimeEnvironment.getApplication());
        // The group is saved so that it can be restored for the final check.
        String group = sharedHelperModel.getSubjectGroup();

        // With the language kept and only the group cleared, Splash asks for the group.
        sharedHelperModel.setSubjectGroup("");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(ChooseGroup.class, AppHost.nextActivity().getClass());

        // With both values empty, medium comes first: the group is still empty, yet Splash opens
        // ChooseMedium.
        sharedHelperModel.setLang("");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(ChooseMedium.class, AppHost.nextActivity().getClass());

        // Restoring both values sends Splash to Home, which then lists Physics.
        sharedHelperModel.setLang("en");
        sharedHelperModel.setSubjectGroup(group);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity home = AppHost.nextActivity();
        assertEquals(HomeActivity.class, home.getClass());
        AppHost.idleUntil(() -> AppHost.screenTexts(home).contains("Physics"));
    }
}
