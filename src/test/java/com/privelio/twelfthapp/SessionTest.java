/*
 * Checks that a stored access token the server does not accept ends the session. Splash first
 * opens Home; the app then opens MobileNumberLogin with a "Please Re-Login" toast and resets the
 * login status, language and group in SharedHelperModel. A second test checks that
 * CommingSoonActivity shows its "Coming Soon" text.
 */
package com.privelio.twelfthapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.privelio.twelfthapp.host.AppHost;
import com.privelio.twelfthapp.modules.activity.CommingSoonActivity;
import com.privelio.twelfthapp.modules.activity.HomeActivity;
import com.privelio.twelfthapp.modules.activity.SplashActivity;
import com.privelio.twelfthapp.modules.login_register.MobileNumberLogin;
import com.privelio.twelfthapp.utils.SharedHelperModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A lost session sends the user back to login; the coming-soon screen. */
public class SessionTest extends AppTestBase {

    @Test
    public void unknownTokenClearsTheSessionAndOpensLogin() {
        SharedHelperModel prefs = new SharedHelperModel(RuntimeEnvironment.getApplication());
        // The token is written straight into the preferences instead of coming from a sign-in, so
        // the server has no session for it.
        prefs.setAccessToken("Bearer 0123456789abcdef");
        prefs.setLoginStatus("1");
        prefs.setLang("en");
        prefs.setSubjectGroup("1");
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The stored flags send Splash to Home. The next activity taken afterwards is the login
        // screen, opened once a request with the unknown token has failed.
        assertEquals(HomeActivity.class, AppHost.nextActivity().getClass());

        assertEquals(MobileNumberLogin.class, AppHost.nextActivity().getClass());
        assertEquals("Please Re-Login", ShadowToast.getTextOfLatestToast());
        assertEquals("0", prefs.getLoginStatus());
        // After the reset, the language and group read back as empty strings, not null.
        assertEquals("", prefs.getLang());
        assertEquals("", prefs.getSubjectGroup());
    }

    @Test
    public void commingSoonActivityShowsItsLayout() {
        Activity activity = Robolectric.buildActivity(CommingSoonActivity.class).setup().get();
        assertTrue(AppHost.screenTexts(activity).contains("Coming Soon"));
    }
}
