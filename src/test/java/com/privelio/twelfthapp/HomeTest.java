/*
 * Covers the Home tab. It checks the subject names, the key count and the auto-scrolling ad pager,
 * and that a pull to refresh repeats the home and ads requests. An old installed version gets an
 * update dialog that cannot be cancelled and comes back on every launch. A later launch rebuilds
 * home from cached content with no requests. Chapters read through ReadingFlowBase show up in a
 * continue-reading strip, newest first, and a tap there reopens the chapter's breadcrumbs.
 */
package com.privelio.twelfthapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.privelio.twelfthapp.host.AppHost;
import com.privelio.twelfthapp.modules.activity.HomeActivity;
import com.privelio.twelfthapp.modules.reading.chapter_contents.BreadCrumbs;
import com.privelio.twelfthapp.utils.AutoScrollViewPager;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The Home tab and the continue-reading strip. */
public class HomeTest extends ReadingFlowBase {

    @Test
    public void homeShowsSubjectsAdsKeysAndRefreshes() throws Exception {
        Activity home = signedInHome().get();
        assertTrue(AppHost.screenTexts(home).containsAll(Arrays.asList("Tamil", "English", "Chemistry", "Maths", "Biology")));
        assertEquals("0 Keys", ((TextView) home.findViewById(R.id.keysText)).getText().toString());

        AutoScrollViewPager pager = home.findViewById(R.id.container);
        // The ads arrive in a separate request, so the test waits until the pager holds its two
        // pages before reading the current page.
        AppHost.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        int page = pager.getCurrentItem();
        // Moving the main looper clock forward ten seconds lets the pager scroll by itself. With
        // two pages, (page + 1) % 2 turns page 0 into 1 and page 1 into 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals((page + 1) % 2, pager.getCurrentItem());

        home.findViewById(R.id.keyDetails).performClick();
        assertTrue(AppHost.screenTexts(home).contains("One key unlocks one locked chapter."));

        // Both request counts and the dispatcher thread count are taken before the refresh, so the
        // checks below measure only what the refresh caused.
        int homeCalls = server.received("subject_12_v3").size();
        int adsCalls = server.received("ads_12_v4").size();
        long dispatchers = volleyThreads();
        // The refresh listener is read from the layout's private field mListener and called
        // directly, which starts the same refresh as a pull gesture without faking any touch
        // events.
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // Waits for exactly one more request to each endpoint, which shows that the refresh
        // reloads both subjects and ads.
        AppHost.idleUntil(() -> server.received("subject_12_v3").size() == homeCalls + 1
                && server.received("ads_12_v4").size() == adsCalls + 1);
        // the requests share the app's one queue: no new dispatcher threads are left behind
        assertEquals(dispatchers, volleyThreads());
    }

    /**
     * Counts the Volley NetworkDispatcher threads that are still alive across the whole JVM, so
     * threads left by earlier activities in the same run count too.
     */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher && thread.isAlive()).count();
    }

    @Test
    public void oldVersionGetsTheForcedUpdateDialog() throws Exception {
        AppHost.signIn(newMobile());
        String app = RuntimeEnvironment.getApplication().getPackageName();
        // The package's version name is changed in the shadow package manager before home is
        // built, so the home request sends "1.16", as the check on its version field shows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(app).versionName = "1.16";
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppHost.idleUntil(() -> AppHost.screenTexts(home).contains("Update Available"));
        List<JSONObject> homeCalls = server.received("subject_12_v3");
        assertEquals("1.16", homeCalls.get(homeCalls.size() - 1).optString("version"));
        // A dialog that cannot be cancelled ignores back presses, so the user cannot skip the
        // update.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        // While the update dialog is up, the subject list is not shown.
        assertFalse(AppHost.screenTexts(home).contains("Physics"));

        // The dialog is dismissed in code, and a new launch must show it again, so the prompt is
        // not remembered once closed.
        ShadowDialog.getLatestDialog().dismiss();
        Activity next = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppHost.idleUntil(() -> AppHost.screenTexts(next).contains("Update Available"));
    }

    @Test
    public void laterLaunchShowsCachedSubjectsWithoutRequest() throws Exception {
        Activity first = signedInHome().get();
        // Waiting for the ad adapter makes sure both first requests have finished and been cached
        // before their counts are taken.
        AppHost.idleUntil(() -> ((AutoScrollViewPager) first.findViewById(R.id.container)).getAdapter() != null);
        int homeCalls = server.received("subject_12_v3").size();
        int adsCalls = server.received("ads_12_v4").size();
        // The flag "1" marks home content as cached in preferences.
        assertEquals("1", prefs().getBooleanCheckHome());

        Activity later = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The latest dialog is not showing, so the cached launch brings up no update prompt.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        row(() -> later.findViewById(R.id.subjectsRecyclerView), "Physics");
        assertEquals(2, ((AutoScrollViewPager) later.findViewById(R.id.container)).getAdapter().getCount());
        // Equal counts for both endpoints show that subjects and ads came from the cache.
        assertEquals(homeCalls, server.received("subject_12_v3").size());
        assertEquals(adsCalls, server.received("ads_12_v4").size());

        // The cached ads are replaced with a body whose offer is "0" and that has no ad list; a
        // launch with it must still show the subjects.
        prefs().setHomeAds("{\"error\":\"false\",\"announcement\":{\"offer\":\"0\"}}");
        Activity noAds = Robolectric.buildActivity(HomeActivity.class).setup().get();
        row(() -> noAds.findViewById(R.id.subjectsRecyclerView), "Physics");
    }

    @Test
    public void readChapterShowsFirstInContinueStripAndReopens() throws Exception {
        ActivityController<HomeActivity> home = signedInHome();
        // The strip stays hidden until at least one chapter has been read.
        assertEquals(View.GONE, home.get().findViewById(R.id.continueStudyLayout).getVisibility());
        read(home.get(), "Physics", "Electrostatics", "Introduction");
        read(home.get(), "Chemistry", "Metallurgy", "Concentration of Ores");
        // Physics is read again after Chemistry, which makes it the most recent entry.
        read(home.get(), "Physics", "Electrostatics", "Introduction");

        // The strip is checked only after pause and resume; it shows what was read while the
        // chapters were open.
        home.pause().resume();
        RecyclerView strip = home.get().findViewById(R.id.continueStudyRecyclerView);
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.continueStudyLayout).getVisibility());
        row(() -> strip, "Metallurgy");
        // Three reads give two entries, so reading the same chapter again does not add a
        // duplicate. It moves that chapter to the front.
        assertEquals(2, strip.getAdapter().getItemCount());
        assertTrue(holds(strip.getChildAt(0), "Electrostatics"));
        assertTrue(holds(strip.getChildAt(0), "Physics"));

        // Tapping the first entry opens the breadcrumbs screen for that chapter, which lists its
        // sections.
        Activity crumbs = tap(strip.getChildAt(0), R.id.backgroundContinue);
        assertEquals(BreadCrumbs.class, crumbs.getClass());
        crumbRow(crumbs, "Introduction");
    }
}
