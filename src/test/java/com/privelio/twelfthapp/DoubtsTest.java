/*
 * Robolectric tests of the doubt screens. They cover a student asking a doubt from a chapter, a
 * student voting on an answer and opening its image and PDF, date lines under a Tamil default
 * locale, and a teacher posting an answer. Three tests reach the answers through openSeedAnswers,
 * which walks Settings, Your Doubts and the Physics questions to a seeded question, and keeps that
 * questions screen in a field for later checks. Rows are found by text with row, which scrolls a
 * list until the text appears. Backend checks count an endpoint's received bodies before the
 * action and read the body at that index afterwards.
 */
package com.privelio.twelfthapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privelio.twelfthapp.host.AppHost;
import com.privelio.twelfthapp.modules.activity.HomeActivity;
import com.privelio.twelfthapp.modules.ask_doubt.AskDoubt;
import com.privelio.twelfthapp.modules.doubts.answer_lists.AnswerPerSubjectAdapter;
import com.privelio.twelfthapp.modules.doubts.answer_lists.AnswersImageViewer;
import com.privelio.twelfthapp.modules.doubts.answer_lists.AnswersList;
import com.privelio.twelfthapp.modules.pdf_files.PdfViewer;
import com.privelio.twelfthapp.modules.reading.chapter_contents.BreadCrumbs;
import com.privelio.twelfthapp.utils.SharedHelperModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Asking a doubt, the doubt lists, answers, votes and attachments. */
public class DoubtsTest extends AppTestBase {

    /**
     * A question already present in the backend's data; the ask screen and the answers walk both
     * find their rows by this exact text.
     */
    private static final String SEED_QUESTION = "Why is the electric field inside a charged conductor zero?";
    /**
     * Set by openSeedAnswers and read by the Tamil test for the asked-on line; it stays null until
     * that walk runs.
     */
    private Activity questions;

    /** The first shown row holding the text, scrolling down the list (as a user would) until it shows. */
    static View row(RecyclerView list, String text) {
        // A one-element array, so the lambda, which can only capture effectively final locals, can
        // pass its result out.
        View[] found = new View[1];
        AppHost.idleUntil(() -> {
            found[0] = rowOrNull(list, text);
            if (found[0] == null) {
                // Scrolls half the visible height per try so rows further down get bound into
                // views; a list of height 0 does not move.
                list.scrollBy(0, list.getHeight() / 2);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Looks only at rows currently attached as children, so rows outside the view are missed until
     * scrolled in.
     */
    private static View rowOrNull(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText matches a substring and ignores case, so a longer text that
            // contains the search text also matches.
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                // Returns the whole row rather than the matching TextView, so callers can find
                // that row's buttons.
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void askDoubtFromFreeChapterNeedsFiftyCharactersThenPostsAndLists() throws Exception {
        String mobile = newMobile();
        AppHost.signIn(mobile);
        // Opens BreadCrumbs directly with the extras for Physics chapter 1, skipping the chapter
        // list; isOffline is passed as the string "false".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BreadCrumbs.class).putExtra("isOffline", "false")
                .putExtra("chapterId", "1").putExtra("chapterName", "Electrostatics").putExtra("chapterNumber", "1")
                .putExtra("subjectId", "1").putExtra("subjectName", "Physics");
        BreadCrumbs crumbs = Robolectric.buildActivity(BreadCrumbs.class, intent).setup().get();
        crumbs.findViewById(R.id.askDoubtButton).performClick();
        Activity ask = AppHost.nextActivity();
        assertEquals(AskDoubt.class, ask.getClass());
        row(ask.findViewById(R.id.otherDoubtsRecyclerview), SEED_QUESTION);

        // Counted before either post, so the single new body can be located afterwards.
        int posts = server.received("add_doubt_12_v1").size();
        EditText question = ask.findViewById(R.id.questionText);
        // This question is 41 characters long, under fifty, so posting is refused with a field
        // error.
        question.setText("Why is the sky blue? Please tell me soon.");
        ask.findViewById(R.id.postButton).performClick();
        assertEquals("Please fill the field", String.valueOf(question.getError()));

        // The mobile suffix, which newMobile makes unique within the run, lets row find this post
        // rather than an older one.
        String text = "Why does the capacitance grow when a dielectric slab is put in? " + mobile;
        question.setText(text);
        ask.findViewById(R.id.postButton).performClick();
        row(ask.findViewById(R.id.otherDoubtsRecyclerview), text);
        assertEquals("Your doubt has been posted", ShadowToast.getTextOfLatestToast());
        List<JSONObject> received = server.received("add_doubt_12_v1");
        // Exactly one more body arrives, so the refused short question sent nothing.
        assertEquals(posts + 1, received.size());
        JSONObject body = received.get(posts);
        assertEquals(text, body.optString("doubt"));
        assertEquals("1", body.optString("subject_id"));
        assertEquals("1", body.optString("chapter_id"));
    }

    /** Settings -> Your Doubts -> Physics -> the seed question's answers. */
    private Activity openSeedAnswers() {
        // HomeActivity is built fresh, so callers must sign in and fill prefs before calling this.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.settingsButton).performClick();
        // The doubts button exists only once the settings tap has been handled, so the walk waits
        // for it.
        AppHost.idleUntil(() -> home.findViewById(R.id.yourDoubtsButton) != null);
        home.findViewById(R.id.yourDoubtsButton).performClick();
        Activity subjects = AppHost.nextActivity();
        row(subjects.findViewById(R.id.yourDoubtsRecyclerview), "Physics").findViewById(R.id.subjectsDoubtButton).performClick();
        questions = AppHost.nextActivity();
        row(questions.findViewById(R.id.doubtPerSubjectRecyclerview), SEED_QUESTION).findViewById(R.id.questionsSubjectButton).performClick();
        Activity answers = AppHost.nextActivity();
        assertEquals(AnswersList.class, answers.getClass());
        // Waits for at least one answer row, because every caller reads row 0.
        AppHost.idleUntil(() -> ((RecyclerView) answers.findViewById(R.id.answerPerSubjectRecyclerview)).getChildCount() > 0);
        return answers;
    }

    @Test
    public void studentVotesOnAnAnswerAndOpensItsImageAndPdf() throws Exception {
        AppHost.signIn(newMobile());
        Activity answers = openSeedAnswers();
        // A student gets no answer button; the teacher test expects it to work.
        assertEquals(View.GONE, answers.findViewById(R.id.answerButton).getVisibility());
        RecyclerView list = answers.findViewById(R.id.answerPerSubjectRecyclerview);
        TextView useful = list.getChildAt(0).findViewById(R.id.usefullText);
        // Keeps only the label's digits; for example, "Usefull (3)" gives 3.
        int ups = Integer.parseInt(useful.getText().toString().replaceAll("[^0-9]", ""));

        // Counted before the tap so that get(votes) reads the vote this tap sent.
        int votes = server.received("ups_downs_12_v3").size();
        list.getChildAt(0).findViewById(R.id.useFullLayout).performClick();
        AppHost.idleUntil(() -> server.received("ups_downs_12_v3").size() > votes);
        JSONObject vote = server.received("ups_downs_12_v3").get(votes);
        // The first row is answer "1", and a first vote on it must be an "ups" with action "add".
        assertEquals("1", vote.optString("answer_id"));
        assertEquals("ups", vote.optString("ups_down"));
        assertEquals("add", vote.optString("action"));
        TextView usefulNow = list.getChildAt(0).findViewById(R.id.usefullText);
        // Waits for the count to rise by one, for example from 3 to "Usefull (4)"; the like icon
        // must then be the filled drawable.
        AppHost.idleUntil(() -> ("Usefull (" + (ups + 1) + ")").equals(usefulNow.getText().toString()));
        ImageView like = list.getChildAt(0).findViewById(R.id.useFullImage);
        assertEquals(R.drawable.like_filled, shadowOf(like.getDrawable()).getCreatedFromResId());

        list.getChildAt(0).findViewById(R.id.viewImageButton).performClick();
        Activity images = AppHost.nextActivity();
        assertEquals(AnswersImageViewer.class, images.getClass());
        AppHost.idleUntil(() -> AppHost.screenTexts(images).contains("answer_1.png"));

        list.getChildAt(0).findViewById(R.id.viewPdfButton).performClick();
        Activity pdfs = AppHost.nextActivity();
        RecyclerView pdfList = pdfs.findViewById(R.id.imageViewRecyclerview);
        row(pdfList, "answer_1.pdf").findViewById(R.id.pdfButton).performClick();
        Activity viewer = AppHost.nextActivity();
        assertEquals(PdfViewer.class, viewer.getClass());
        // Only the URL's ending is checked, since the part before the file name depends on the
        // server's address.
        assertTrue(shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/answer_1.pdf"));
    }

    @Test
    public void datesShowWholeInTamilAndAnswerWithoutDateOrCountTakesAVote() throws Exception {
        AppHost.signIn(newMobile());
        // Set before the screens open, so the asked-on and answered-on lines are formatted under
        // this default and must still show the full date.
        Locale.setDefault(new Locale("ta")); // as the Tamil medium sets it
        Activity answers = openSeedAnswers();
        assertTrue(AppHost.screenTexts(questions).contains("Asked on : 10-Feb-2019"));
        assertTrue(AppHost.screenTexts(answers).contains("Answered on : 11-Feb-2019"));

        RecyclerView list = answers.findViewById(R.id.answerPerSubjectRecyclerview);
        // Swaps in an adapter with one answer that has only id, answer, ups and downs set, to
        // exercise a row with no date.
        list.setAdapter(new AnswerPerSubjectAdapter(answers, new JSONArray("[{\"id\":\"1\",\"answer\":\"Undated\",\"ups\":\"0\",\"downs\":\"0\"}]")));
        View undated = row(list, "Undated");
        // A missing date leaves the label prefix with nothing after it, and binding the row does
        // not fail.
        assertEquals("Answered on : ", ((TextView) undated.findViewById(R.id.answeredOnText)).getText().toString());
        int votes = server.received("ups_downs_12_v3").size();
        // Voting on that undated row must still send a request to the backend.
        undated.findViewById(R.id.useFullLayout).performClick();
        AppHost.idleUntil(() -> server.received("ups_downs_12_v3").size() > votes);
    }

    @Test
    public void teacherAnswersAQuestion() throws Exception {
        // A fixed number rather than newMobile(); the answer button this test needs depends on the
        // login "type" this account gets back.
        String mobile = "9000000001";
        JSONObject body = new JSONObject().put("mobile_no", mobile);
        AppHost.post("otp_12_v1", body, "");
        // The OTP is taken from the SMS the server recorded for this number, keeping only its
        // digits, then sent with an empty device id.
        body.put("otp", server.lastSms(mobile).replaceAll("[^0-9]", "")).put("device_id", "");
        JSONObject login = AppHost.post("login_12_v3", body, "");
        SharedHelperModel sharedHelperModel = new SharedHelperModel(RuntimeEnvironment.getApplication());
        sharedHelperModel.setMobileNumber(mobile);
        // Each preference the screens read is filled by hand, including language and group, before
        // HomeActivity is built.
        sharedHelperModel.setAccessToken("Bearer " + login.optString("access_token"));
        sharedHelperModel.setKeysCount(login.optString("keys_no"));
        sharedHelperModel.setLoginStudentOrTeacher(login.optString("type"));
        sharedHelperModel.setLoginStatus("1");
        sharedHelperModel.setLang("en");
        sharedHelperModel.setSubjectGroup("1");

        Activity answers = openSeedAnswers();
        // Unlike a student, the teacher can open the answer form.
        answers.findViewById(R.id.answerButton).performClick();
        assertEquals(View.VISIBLE, answers.findViewById(R.id.answerLayout).getVisibility());
        // nanoTime makes the answer text unique, so row finds this answer rather than an older
        // one.
        String text = "A Gaussian surface just inside the conductor encloses no charge. " + System.nanoTime();
        ((EditText) answers.findViewById(R.id.answer)).setText(text);
        answers.findViewById(R.id.postButton).performClick();
        row(answers.findViewById(R.id.answerPerSubjectRecyclerview), text);
        // Posting hides the answer form again.
        assertEquals(View.GONE, answers.findViewById(R.id.answerLayout).getVisibility());
        List<JSONObject> received = server.received("question_answer_12_v3");
        // The last answer request must name question "1".
        assertEquals("1", received.get(received.size() - 1).optString("question_id"));
    }
}
