package com.privelio.twelfthapp.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.bumptech.glide.Glide;
import com.privelio.twelfthapp.R;
import com.privelio.twelfthapp.modules.activity.SplashActivity;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a device would: the backend stand-in on 127.0.0.1, then the launcher
 * activity; prints the texts of the screen it opens and saves a screenshot.
 * Options (system properties): start.maintenance=true puts the server in maintenance;
 * start.login=<10-digit mobile number> signs that student in first; start.screenshot=<file>.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.startServer().setMaintenance(Boolean.getBoolean("start.maintenance"));
        if (System.getProperty("start.login", "").length() > 0) {
            AppHost.signIn(System.getProperty("start.login"));
        }
        Activity launcher = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View getStarted = launcher.findViewById(R.id.getStartedLayout);
        AppHost.idleUntil(() -> getStarted.isShown()
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        final Activity shown = getStarted.isShown() ? launcher : AppHost.nextActivity();
        // the screen has its content once no loader dialog is left showing
        AppHost.idleUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        System.out.println("Screen: " + shown.getClass().getSimpleName());
        for (String text : AppHost.screenTexts(shown)) {
            System.out.println("  " + text);
        }
        File file = new File(System.getProperty("start.screenshot", "target/screenshots/start.png"));
        AppHost.screenshot(shown, file);
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }
}
