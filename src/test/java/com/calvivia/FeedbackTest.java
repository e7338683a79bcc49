/*
 * Robolectric tests of passenger feedback: sign-in by name and phone, a three-page survey read
 * from the local database, and submitting it either to the stub server or, when offline, into the
 * local survey table. Each test starts from AppHarness.reset() with an employee signed in and the
 * report token "RTOKEN" in prefs, which every sent or stored answer must carry. answerSurvey seeds
 * the pages, launches FeedbackActivity and drives the rating, radio and text pages through their
 * views until the summary shows. Both submit tests then key the answers as page@content in a
 * TreeMap and compare them with ANSWERS.
 */
package com.calvivia;

import static com.calvivia.AppHarness.SERVER;
import static com.calvivia.AppHarness.click;
import static com.calvivia.AppHarness.db;
import static com.calvivia.AppHarness.launch;
import static com.calvivia.AppHarness.next;
import static com.calvivia.AppHarness.prefs;
import static com.calvivia.AppHarness.signIn;
import static com.calvivia.AppHarness.type;
import static com.calvivia.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calvivia.activities.FeedbackActivity;
import com.calvivia.activities.FeedbackLoginActivity;
import com.calvivia.util.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * reset has to run first so rows, prefs and server records from an earlier test are gone
     * before the token and train are set.
     */
    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        signIn();
        prefs().setTrainCoachNo("12951", "B2");
        prefs().setTokenid("RTOKEN");
    }

    /** The survey of the stand-in's branch, as employee sign-in stores it. */
    private static void addPages() {
        // Builds page 1 with two rating groups (11, 12) of six choices each, page 2 with two
        // yes/no radio questions (21, 22), and page 3 with two single-line boxes and one multiline
        // box (31 to 33); the last argument of addPageContent is the page id.
        DatabaseHelper db = db();
        db.addPages("1", "Rate the cleanliness", "Content");
        db.addPages("2", "About your journey", "Question");
        db.addPages("3", "Please tell us more", "Question");
        String[] ratings = {"Excellent", "Very good", "Good", "Average", "Poor", "Very poor"};
        for (String group : new String[]{"11", "12"}) {
            db.addPageContent(group, group.equals("11") ? "Toilet" : "Floor", "rating", "1");
            for (int i = 0; i < ratings.length; i++) {
                // Values count down from the first label: i = 0 stores "5" for Excellent and i = 4
                // stores "1" for Poor, which is why ANSWERS holds 1@11=5 and 1@12=1.
                db.addPageContentRate(group, "" + (5 - i), ratings[i]);
            }
        }
        for (String group : new String[]{"21", "22"}) {
            db.addPageContent(group, "Question " + group, "radio", "2");
            db.addPageContentRate(group, "1", "Yes");
            db.addPageContentRate(group, "0", "No");
        }
        db.addPageContent("31", "Boarding station", "single_line", "3");
        db.addPageContent("32", "Seat number", "single_line", "3");
        db.addPageContent("33", "Any other comments", "multiline", "3");
    }

    private static void layout(View view) {
        // Measures and lays the view out at exactly 480 by 2000 pixels, so the list has child row
        // views to search when the test has no real screen to draw on.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
    }

    /** Taps the rating of that label in the group that is open. */
    private static void rate(FeedbackActivity feedback, String label) {
        // Walks the laid-out rows and clicks the first one whose expandedListItem text equals the
        // label. Rows without that text view return null and are skipped, and the test fails if
        // nothing matches.
        ViewGroup list = feedback.findViewById(R.id.expandableListView_premises);
        // Laid out again on each call, so the rows match whichever group is open now; the second
        // call lands in group 12.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView item = list.getChildAt(i).findViewById(R.id.expandedListItem);
            if (item != null && item.getText().toString().equals(label)) {
                click(list.getChildAt(i));
                return;
            }
        }
        fail("no open rating " + label);
    }

    /** The views of one kind in the rows of a question page, in order. */
    private static <T extends View> List<T> rows(FeedbackActivity feedback, int page, Class<T> type) {
        // Keeps the first child of each direct LinearLayout row when it is of the asked type, so
        // headers and other rows drop out and the inputs come back in page order.
        List<T> found = new ArrayList<>();
        LinearLayout questions = feedback.findViewById(page);
        for (int i = 0; i < questions.getChildCount(); i++) {
            View row = questions.getChildAt(i);
            // A row with no children gives null from getChildAt(0), and isInstance(null) is false,
            // so such a row is skipped rather than failing.
            if (row instanceof LinearLayout && type.isInstance(((LinearLayout) row).getChildAt(0))) {
                found.add(type.cast(((LinearLayout) row).getChildAt(0)));
            }
        }
        return found;
    }

    private static void answer(EditText box, String text) {
        // Sets the text, then clicks the row's second child, the control beside the box, so each
        // box is confirmed on its own.
        box.setText(text);
        click(((ViewGroup) box.getParent()).getChildAt(1));
    }

    /** Goes through the whole survey up to its summary. */
    private static FeedbackActivity answerSurvey() {
        addPages();
        // The passenger details go straight into prefs, so FeedbackLoginActivity is not needed
        // here.
        prefs().setFeedbackUserDetails("Meera", "9000000009", "");
        FeedbackActivity feedback = launch(FeedbackActivity.class);
        assertEquals("Rate the cleanliness", ((TextView) feedback.findViewById(R.id.tv_title_feedback)).getText().toString());
        // One rating per group, 5 and then 1. The radio page is expected to show only once both
        // groups are rated.
        rate(feedback, "Excellent");
        rate(feedback, "Poor");
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.ll_aboutyourvisit).getVisibility());

        List<RadioGroup> radios = rows(feedback, R.id.ll_forth_page, RadioGroup.class);
        assertEquals(2, radios.size());
        ((RadioButton) radios.get(0).getChildAt(0)).setChecked(true);
        AppHarness.idle();
        assertEquals(View.VISIBLE, ((View) radios.get(1).getParent()).getVisibility());
        ((RadioButton) radios.get(1).getChildAt(1)).setChecked(true);
        AppHarness.idle();
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.ll_plztellusmore).getVisibility());

        List<EditText> boxes = rows(feedback, R.id.ll_fifth_page, EditText.class);
        // Text containing an apostrophe is expected to set an error on the box and leave the next
        // box hidden.
        answer(boxes.get(0), "It's Delhi");
        assertNotNull(boxes.get(0).getError());
        assertEquals(View.GONE, ((View) boxes.get(1).getParent()).getVisibility());
        answer(boxes.get(0), "Delhi");
        // Both remaining boxes are left empty; per ANSWERS they are recorded as NA and No
        // Comments.
        answer(boxes.get(1), "");
        answer(boxes.get(2), "");
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.ll_feedbacksummary).getVisibility());
        // Two summary entries, one per rating group.
        assertEquals(2, ((ViewGroup) feedback.findViewById(R.id.ll_feedbacksummary_premises)).getChildCount());
        return feedback;
    }

    /**
     * TreeMap.toString sorts the keys as strings, so the order is fixed regardless of how rows
     * arrive; empty text answers appear as NA or No Comments.
     */
    private static final String ANSWERS = "{1@11=5, 1@12=1, 2@21=Yes, 2@22=No, 3@31=Delhi, 3@32=NA, 3@33=No Comments}";

    @Test
    public void passengerSignsInForFeedbackWithNameAndPhone() {
        // Submitting with only a name should set an error on the phone field and start no screen.
        FeedbackLoginActivity login = launch(FeedbackLoginActivity.class);
        type(login, R.id.et_feedback_fullname, "Meera");
        click(login, R.id.btn_feedback_login);
        assertNotNull(((EditText) login.findViewById(R.id.et_feedback_phoneno)).getError());
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.et_feedback_phoneno, "9000000009");
        click(login, R.id.btn_feedback_login);
        // Once both fields are filled, the details are saved to prefs, and the feedback screen's
        // summary header shows the name.
        assertEquals("Meera", prefs().getFeedbackFullname());
        assertEquals("9000000009", prefs().getFeedbackPhoneno());
        FeedbackActivity feedback = next(login, FeedbackActivity.class);
        assertEquals("Your Name : Meera",
                ((TextView) feedback.findViewById(R.id.tv_feedbacksummary_username)).getText().toString());
    }

    @Test
    public void surveySubmitsOnlineAndIsStoredAsSynced() throws Exception {
        FeedbackActivity feedback = answerSurvey();
        // a server in trouble: the wait ends and nothing is stored
        SERVER.failing.add("/api/savefeedback.php");
        click(feedback, R.id.btn_submit);
        // The progress dialog is captured right after the click, before it can close, so the wait
        // can watch it go away.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());
        assertEquals(0, db().getSurveyCount("RTOKEN").getCount());

        SERVER.failing.clear();
        click(feedback, R.id.btn_submit);
        // After the retry, waits until the survey query for the token returns one row.
        waitUntil(() -> db().getSurveyCount("RTOKEN").getCount() == 1);
        Map<String, String> sent = new TreeMap<>();
        for (Map<String, String> row : SERVER.feedback) {
            assertEquals("online", row.get("survey_type"));
            assertEquals("RTOKEN", row.get("reportToken"));
            // Every request must be an online survey for RTOKEN, and each adds its page@content
            // key and value.
            sent.put(row.get("pageid") + "@" + row.get("pageConid"), row.get("value"));
        }
        assertEquals(ANSWERS, sent.toString());
        // A survey sent online leaves no unsynced rows behind, and the screen moves on to
        // MainActivity.
        assertEquals(0, db().getUnsyncedSurvey().getCount());
        next(feedback, MainActivity.class);
    }

    @Test
    public void surveyWithoutNetworkIsStoredForTheSync() {
        FeedbackActivity feedback = answerSurvey();
        AppHarness.setOnline(false);
        // Offline, the submit is checked straight away with no wait, since nothing goes to the
        // server.
        click(feedback, R.id.btn_submit);
        Cursor rows = db().getUnsyncedSurvey();
        Map<String, String> stored = new TreeMap<>();
        while (rows.moveToNext()) {
            // Cursor column 11 holds the report token, and columns 6, 7 and 8 hold the page id,
            // content id and value.
            assertEquals("RTOKEN", rows.getString(11));
            stored.put(rows.getString(6) + "@" + rows.getString(7), rows.getString(8));
        }
        assertEquals(ANSWERS, stored.toString());
        // The stub server must have received no feedback, and the screen still moves on to
        // MainActivity.
        assertTrue(SERVER.feedback.isEmpty());
        next(feedback, MainActivity.class);
    }
}
