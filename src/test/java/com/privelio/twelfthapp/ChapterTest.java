/*
 * Robolectric tests that walk a signed-in app from a subject into its chapters. They check what
 * the screens show and what request bodies the backend received. ReadingFlowBase helpers sign in,
 * open subjects and find rows, and server.received(endpoint) bodies are compared with what was
 * tapped. The unlock test shares state through prefs(): the key count from a profile edit is
 * written there before the chapter list opens, and the test later expects it to read "0".
 */
package com.privelio.twelfthapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.privelio.twelfthapp.host.AppHost;
import com.privelio.twelfthapp.modules.activity.SearchActivity;
import com.privelio.twelfthapp.modules.reading.chapter_contents.BreadCrumbs;
import com.privelio.twelfthapp.modules.reading.chapter_list.ChapterList;
import com.privelio.twelfthapp.modules.reading.sub_category_subject_list.SubCategorySubject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Subject -> divisions -> chapter list, unlocking with a key, and search. */
public class ChapterTest extends ReadingFlowBase {

    @Test
    public void biologyDivisionsLeadToChapterListWithLocksAndKeys() throws Exception {
        // Biology opens the division screen rather than the chapter list, and both its Zoology and
        // Botany rows must appear.
        Activity divisions = openSubject(signedInHome().get(), "Biology");
        assertEquals(SubCategorySubject.class, divisions.getClass());
        View zoology = row(() -> divisions.findViewById(R.id.subCategorySubjectRecyclerView), "Zoology");
        // Only the lookup matters here; the returned row is not used.
        row(() -> divisions.findViewById(R.id.subCategorySubjectRecyclerView), "Botany");

        Activity chapters = tap(zoology, R.id.subjectButton);
        assertEquals(ChapterList.class, chapters.getClass());
        // A fresh account has no keys, yet one chapter is open while another shows a lock.
        assertEquals("0 Keys", ((TextView) chapters.findViewById(R.id.keysText)).getText().toString());
        assertEquals(View.GONE, chapterRow(chapters, "Reproduction in Organisms").findViewById(R.id.lockIcon).getVisibility());
        assertEquals(View.VISIBLE, chapterRow(chapters, "Human Reproduction").findViewById(R.id.lockIcon).getVisibility());
        // The last chapter-list request must carry division id "5", the one sent for the tapped
        // Zoology row.
        assertEquals("5", server.received("chapter_12_v4").get(server.received("chapter_12_v4").size() - 1).optString("subject_division_id"));
    }

    @Test
    public void keyUnlocksLockedChapterThenNoKeysOffersBuying() throws Exception {
        Activity home = signedInHome().get();
        // The profile edit's response carries the key count, which is copied into prefs so the
        // chapter list then shows "1 Keys".
        JSONObject profile = AppHost.post("edit_profile_12_v3", new JSONObject().put("name", "Student")
                .put("school", "Govt. School").put("district", "Salem"), prefs().getAccessToken());
        prefs().setKeysCount(profile.optString("keys"));
        Activity chapters = openSubject(home, "Physics");
        assertEquals("1 Keys", ((TextView) chapters.findViewById(R.id.keysText)).getText().toString());

        // Tapping a locked chapter first asks for confirmation before a key is spent.
        chapterRow(chapters, "Current Electricity").findViewById(R.id.readingMode).performClick();
        assertTrue(AppHost.screenTexts(chapters).contains("Use one key to unlock this chapter?"));
        // Confirming spends the key: BreadCrumbs opens with the chapter's topics, and the stored
        // count drops from "1" to "0".
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
        Activity crumbs = AppHost.nextActivity();
        assertEquals(BreadCrumbs.class, crumbs.getClass());
        crumbRow(crumbs, "Ohm's Law");
        assertEquals("0", prefs().getKeysCount());

        // With no keys left, a second locked chapter ends in the "No keys left" dialog with the
        // refer-a-friend button; idleUntil waits because that text does not appear at once.
        chapterRow(chapters, "Magnetism and Magnetic Effects of Electric Current").findViewById(R.id.readingMode).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
        AppHost.idleUntil(() -> AppHost.screenTexts(chapters).contains("No keys left"));
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.referFriendButton).getVisibility());
    }

    @Test
    public void searchShowsResultsAndRejectsEmptyQuery() throws Exception {
        Activity search = tap(openSubject(signedInHome().get(), "Physics").getWindow().getDecorView(), R.id.searchButton);
        assertEquals(SearchActivity.class, search.getClass());
        EditText field = search.findViewById(R.id.searchEdit);
        // Counted before searching, so get(calls) below reads the request this test sent rather
        // than an earlier one.
        int calls = server.received("search_12_v1").size();
        // Cleared so the null check below sees only dialogs opened by the empty search.
        ShadowDialog.reset();

        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(search.getString(R.string.fillThefield), field.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        field.setText("coulomb");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(html(search).contains("Chapter 1: Electrostatics"));
        JSONObject body = server.received("search_12_v1").get(calls);
        // Subject id "1" is the Physics subject the search was opened from.
        assertEquals("1", body.optString("subject_id"));
        assertEquals("coulomb", body.optString("search"));
    }
}
