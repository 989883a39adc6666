/*
 * Covers the Files tab from start to finish. Each test first signs in and opens the tab, then
 * waits until the list shows its two rows. Tapping a row should open a PDF viewer whose web view
 * loads that file, and a view log naming the file should reach the server. The fetched list is
 * also kept in preferences, so a later visit shows it without a new list request. openFilesTab
 * must run before filesList, because the list only exists once the tab is shown.
 */
package com.privelio.twelfthapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.privelio.twelfthapp.host.AppHost;
import com.privelio.twelfthapp.modules.activity.HomeActivity;
import com.privelio.twelfthapp.modules.pdf_files.PdfViewer;
import com.privelio.twelfthapp.utils.SharedHelperModel;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The Files tab and PdfViewer. */
public class FilesTest extends AppTestBase {

    /**
     * Signs in a fresh number before the activity is built, so home starts as a signed-in user;
     * the click then switches home to the files tab.
     */
    private HomeActivity openFilesTab() throws Exception {
        AppHost.signIn(newMobile());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.filesButton).performClick();
        return home;
    }

    private RecyclerView filesList(Activity home) {
        // Waits both for the view to exist and for exactly two child rows, because the tests below
        // reach rows 0 and 1 with getChildAt.
        AppHost.idleUntil(() -> home.findViewById(R.id.filesRecyclerView) != null
                && ((RecyclerView) home.findViewById(R.id.filesRecyclerView)).getChildCount() == 2);
        return home.findViewById(R.id.filesRecyclerView);
    }

    @Test
    public void fileOpensInPdfViewerAndItsViewIsLogged() throws Exception {
        HomeActivity home = openFilesTab();
        RecyclerView list = filesList(home);
        assertTrue(AppHost.screenTexts(home).contains("Public Exam Time Table"));
        // two files in turn: each log must carry the file just opened
        for (int row : new int[] {1, 0}) {
            // The log count is taken before the tap, so the wait below needs a new log from this
            // tap rather than one left by the previous pass.
            int logs = server.received("pdf_log_12_v1").size();
            list.getChildAt(row).findViewById(R.id.colorCard).performClick();
            Activity viewer = AppHost.nextActivity();
            assertEquals(PdfViewer.class, viewer.getClass());
            // Row index plus one gives the file id: row 1 is file 2 and row 0 is file 1, in both
            // the loaded URL and the logged id.
            String id = String.valueOf(row + 1);
            assertTrue(shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/file_" + id + ".pdf"));
            AppHost.idleUntil(() -> server.received("pdf_log_12_v1").size() > logs);
            List<JSONObject> received = server.received("pdf_log_12_v1");
            // Only the newest log body is read, so a log left from the earlier pass cannot satisfy
            // this check.
            assertEquals(id, received.get(received.size() - 1).optString("id"));
        }
    }

    @Test
    public void filesListIsCachedForLaterOpens() throws Exception {
        HomeActivity home = openFilesTab();
        filesList(home);
        SharedHelperModel sharedHelperModel = new SharedHelperModel(RuntimeEnvironment.getApplication());
        // The flag "1" and the stored text show that the list was written to preferences during
        // the first visit.
        assertEquals("1", sharedHelperModel.getBooleanCheckFiles());
        assertTrue(sharedHelperModel.getFilesContent().contains("Physics Formula Sheet"));

        // Counted after the first load, so any further list request made by the revisit would
        // raise this number.
        int requests = server.received("pdf_list_12_v3").size();
        home.findViewById(R.id.homeButton).performClick();
        home.findViewById(R.id.filesButton).performClick();
        filesList(home);
        assertTrue(AppHost.screenTexts(home).contains("Physics Formula Sheet"));
        // An unchanged count shows that the revisit filled the list from the cache and not from
        // the server.
        assertEquals(requests, server.received("pdf_list_12_v3").size());
    }
}
