/*
 * Covers the offline life of one chapter. Marking it as a favourite while reading saves its
 * content as a JSON file and a database row. The Offline tab lists it and opens it with no content
 * request. Deleting it there removes both the file and the row, and tapping the favourite button
 * again sends a remove request. The steps build on each other and must run in this order.
 */
package com.privelio.twelfthapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.privelio.twelfthapp.host.AppHost;
import com.privelio.twelfthapp.utils.Database;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A favourite is saved for offline reading, opened from the Offline tab and deleted. */
public class OfflineTest extends ReadingFlowBase {

    /**
     * Returns the chapter_id of the newest body sent to the endpoint. It fails if nothing was
     * sent.
     */
    private String lastChapterId(String endpoint) {
        List<JSONObject> bodies = server.received(endpoint);
        return bodies.get(bodies.size() - 1).optString("chapter_id");
    }

    @Test
    public void favouriteIsSavedOfflineListedOpenedAndDeleted() throws Exception {
        Activity home = signedInHome().get();
        Activity reading = read(home, "Physics", "Electrostatics", "Introduction");
        TextView fav = reading.findViewById(R.id.favText);
        assertEquals("Add Favourite", fav.getText().toString());
        reading.findViewById(R.id.favButton).performClick();
        // The label turns to "Remove Favourite" only after the add request has been handled, so
        // the checks below wait for it first.
        AppHost.idleUntil(() -> fav.getText().toString().equals("Remove Favourite"));
        assertEquals("1", lastChapterId("add_favourites_12_v1"));
        // The content is saved under the files directory, in a folder named after the chapter id
        // "1".
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "1/chapterContent.json");
        JSONObject content = new JSONObject(new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        assertEquals("Electrostatics", content.optString("chapter_name"));
        // The saved copy holds the chapter name and all four of its content entries.
        assertEquals(4, content.optJSONArray("list_chapter_content").length());
        Database database = new Database(RuntimeEnvironment.getApplication());
        // Adding the favourite also stores exactly one row in the local database.
        assertEquals(1, database.selectFromDatabase().length());

        home.findViewById(R.id.offlineButton).performClick();
        View row = row(() -> home.findViewById(R.id.favouriteRecyclerView), "Electrostatics");
        assertTrue(holds(row, "Physics"));
        // The content request count is taken before opening from the Offline tab. It stays the
        // same, which shows the chapter was read from the saved file.
        int contentCalls = server.received("chapter_content_12_v4").size();
        Activity crumbs = tap(row, R.id.chapterFavButton);
        crumbRow(crumbs, "Exercises");
        assertEquals(contentCalls, server.received("chapter_content_12_v4").size());

        row.findViewById(R.id.deleteButton).performClick();
        assertTrue(AppHost.screenTexts(home).contains("Delete this chapter from offline downloads?"));
        // Confirming the delete removes both the saved file and the database row.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
        assertFalse(saved.exists());
        assertEquals(0, database.selectFromDatabase().length());

        // The reading screen is still open, so its button now takes the favourite off through the
        // server.
        reading.findViewById(R.id.favButton).performClick();
        AppHost.idleUntil(() -> fav.getText().toString().equals("Add Favourite"));
        assertEquals("1", lastChapterId("remove_favourites_12_v1"));
    }
}
