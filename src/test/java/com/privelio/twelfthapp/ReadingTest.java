/*
 * Walks from Home through the Physics chapter list into BreadCrumbs and down several of its
 * levels. For each topic it opens, it checks the HTML shown in ReadingActivity and the last
 * question_12_v3 request body the server received.
 */
package com.privelio.twelfthapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.privelio.twelfthapp.modules.reading.chapter_contents.BreadCrumbs;
import com.privelio.twelfthapp.modules.reading.reading_webview.ReadingActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** BreadCrumbs levels down to a topic's HTML in ReadingActivity. */
public class ReadingTest extends ReadingFlowBase {

    /**
     * Returns the most recent question_12_v3 body. If none has been received, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private JSONObject lastQuestion() {
        List<JSONObject> bodies = server.received("question_12_v3");
        return bodies.get(bodies.size() - 1);
    }

    @Test
    public void breadCrumbLevelsOpenTopicHtml() throws Exception {
        Activity crumbs = tap(chapterRow(openSubject(signedInHome().get(), "Physics"), "Electrostatics"), R.id.readingMode);
        assertEquals(BreadCrumbs.class, crumbs.getClass());
        View single = crumbRow(crumbs, "Electric Charge");
        // One row holds both the level's own label and its first topic's label, and that row's
        // subjectButton opens the topic.
        assertTrue(holds(single, "Coulomb's Law"));

        Activity reading = tap(single, R.id.subjectButton);
        assertEquals(ReadingActivity.class, reading.getClass());
        assertTrue(html(reading).contains("directly proportional to the product of the charges"));
        assertEquals("Electrostatics", ((TextView) reading.findViewById(R.id.chapterNameText)).getText().toString());
        // The reading screen asked for the topic by the id "2".
        assertEquals("2", lastQuestion().optString("id"));

        // This tap starts no activity: the next level is looked up again through crumbRow in the
        // same BreadCrumbs activity.
        crumbRow(crumbs, "Electric Field").findViewById(R.id.subjectButton).performClick();
        crumbRow(crumbs, "Electric Field Lines");
        crumbRow(crumbs, "Worked Examples").findViewById(R.id.subjectButton).performClick();
        reading = tap(crumbRow(crumbs, "Field of a Point Charge"), R.id.subjectButton);
        assertTrue(html(reading).contains("200 N/C"));
        // A worked-example topic is requested by the table and key names sent with it, not by an
        // id alone.
        assertEquals("example", lastQuestion().optString("table_name"));
        assertEquals("example_id", lastQuestion().optString("key_name"));
    }
}
