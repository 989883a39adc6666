/*
 * Helpers that drive the app's reading screens under Robolectric by clicking a view inside a
 * RecyclerView row and then taking the activity that AppHost.nextActivity returns. Most lookups go
 * through row, which polls with AppHost.idleUntil and calls find on each pass. find scrolls the
 * list one row further each time it misses, until a child view holds exactly the wanted text.
 * openSubject, chapterRow, crumbRow and signedInHome are thin wrappers around row. read chains
 * them from Home to the reading screen and then uses html to wait until the WebView has been given
 * data.
 */
package com.privelio.twelfthapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.privelio.twelfthapp.host.AppHost;
import com.privelio.twelfthapp.modules.activity.HomeActivity;
import com.privelio.twelfthapp.modules.reading.chapter_contents.BreadCrumsFragment;
import com.privelio.twelfthapp.utils.SharedHelperModel;

import java.util.List;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** Steps shared by the reading tests: Home -> subject -> chapter list -> BreadCrumbs -> ReadingActivity. */
public abstract class ReadingFlowBase extends AppTestBase {

    protected static SharedHelperModel prefs() {
        return new SharedHelperModel(RuntimeEnvironment.getApplication());
    }

    /** Signs a new student in and opens Home with its subjects shown. */
    protected ActivityController<HomeActivity> signedInHome() throws Exception {
        AppHost.signIn(newMobile());
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Waiting for the Physics row means callers start tapping only after the subjects list has
        // been filled.
        row(() -> home.get().findViewById(R.id.subjectsRecyclerView), "Physics");
        return home;
    }

    /**
     * The click goes to the child with this id inside the row, not to the row itself. A row
     * without that id gives null and a NullPointerException.
     */
    protected static Activity tap(View row, int id) {
        row.findViewById(id).performClick();
        return AppHost.nextActivity();
    }

    protected static Activity openSubject(Activity home, String subject) {
        return tap(row(() -> home.findViewById(R.id.subjectsRecyclerView), subject), R.id.subjectButton);
    }

    protected static View chapterRow(Activity chapterList, String chapter) {
        return row(() -> chapterList.findViewById(R.id.chapterListRecyclerView), chapter);
    }

    /** A row of the deepest BreadCrumbs level shown. */
    protected static View crumbRow(Activity crumbs, String text) {
        return row(() -> {
            // The supplier runs again on every poll, so a level that a later tap adds is picked
            // up. The last fragment in the manager's list is taken as the deepest level.
            List<Fragment> levels = ((AppCompatActivity) crumbs).getSupportFragmentManager().getFragments();
            // While no fragment is attached this yields null, which keeps row waiting. The last
            // fragment is cast to BreadCrumsFragment, so any other fragment type on top throws
            // ClassCastException.
            return levels.isEmpty() ? null : ((BreadCrumsFragment) levels.get(levels.size() - 1)).breadCrumbsRecyclerView;
        }, text);
    }

    /** Home -> subject -> chapter -> its first topic, waiting for the topic's HTML. */
    protected static Activity read(Activity home, String subject, String chapter, String topic) {
        // The chapter row is tapped on its readingMode view, and the crumb row on its
        // subjectButton view.
        Activity crumbs = tap(chapterRow(openSubject(home, subject), chapter), R.id.readingMode);
        Activity reading = tap(crumbRow(crumbs, topic), R.id.subjectButton);
        // Called only for its wait; the HTML is dropped and the reading activity is returned.
        html(reading);
        return reading;
    }

    protected static String html(Activity activity) {
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webview));
        // Only loadDataWithBaseURL counts here: the poll ends once the shadow has recorded such a
        // call.
        AppHost.idleUntil(() -> web.getLastLoadDataWithBaseURL() != null);
        return web.getLastLoadDataWithBaseURL().data;
    }

    /** Waits until the list shows a row holding exactly this text. */
    protected static View row(Supplier<RecyclerView> list, String text) {
        // A one-element array lets the lambda store the matching view, since a captured local
        // variable must be effectively final.
        View[] found = new View[1];
        // The assignment happens inside the condition, so the view found on the last successful
        // poll is the one returned.
        AppHost.idleUntil(() -> (found[0] = find(list.get(), text)) != null);
        return found[0];
    }

    /** A shown row with the text, else scrolls on by one row (back to the top after the last) as a user would. */
    private static View find(RecyclerView list, String text) {
        // A list that is not attached yet, or not laid out, gives null without scrolling, so row
        // simply polls again.
        if (list == null || list.getChildCount() == 0) {
            return null;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        // Takes the adapter position of the last child that is laid out and adds one. For example,
        // children showing positions 3 to 7 give next = 8. With 8 items that position does not
        // exist, so the list wraps back to 0.
        int next = list.getChildAdapterPosition(list.getChildAt(list.getChildCount() - 1)) + 1;
        // Each miss moves the list by only one step, so a row far down the list is reached after
        // several polls, not in one jump.
        list.scrollToPosition(next < list.getAdapter().getItemCount() ? next : 0);
        return null;
    }

    protected static boolean holds(View view, String text) {
        // The match is exact and case-sensitive, with no trimming. Buttons are TextViews, so a
        // button's label can also match.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        // Searches depth first through nested ViewGroups. A view that is not a ViewGroup fails the
        // loop condition at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holds(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
