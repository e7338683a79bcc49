/*
 * Robolectric tests of the user-info screen: each one seeds local report and survey rows through
 * the helpers below, launches UserInfoActivity, drives it with the AppHarness click and type
 * helpers, and checks the preferences, the activity started next, toasts, dialogs and the uploads
 * kept by the shared SERVER. setUp runs AppHarness.reset() and then signIn() before every test.
 * SERVER.reports and SERVER.feedback are filled by the JDK HTTP server's own threads, so the sync
 * tests poll them with waitUntil instead of asserting right after a click.
 */
package com.calvivia;

import static com.calvivia.AppHarness.SERVER;
import static com.calvivia.AppHarness.app;
import static com.calvivia.AppHarness.click;
import static com.calvivia.AppHarness.db;
import static com.calvivia.AppHarness.launch;
import static com.calvivia.AppHarness.next;
import static com.calvivia.AppHarness.prefs;
import static com.calvivia.AppHarness.signIn;
import static com.calvivia.AppHarness.toast;
import static com.calvivia.AppHarness.type;
import static com.calvivia.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivia.activities.UserInfoActivity;
import com.calvivia.stubs.ReportsServer;
import com.calvivia.util.DatabaseHelper;
import com.calvivia.util.GemsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, reset first and then signIn, so each test opens the screen as a
        // signed-in employee whose id and names the first test reads back off the screen.
        AppHarness.reset();
        signIn();
    }

    /** A stored report step of the signed-in employee, today. */
    private static void addReport(String token, int pageid, String photoToken, String time, int status) {
        // Page number p becomes pageId "p" and coach "B" + p on train 12951, stamped today at the
        // given time. For example, addReport("CTOKEN", 4, …) gives coach B4, which the listing
        // test expects in the coach field. The status is stored as given: the sync tests pass 0
        // and expect those rows back from getUnsyncedReport, while the listing test passes 1.
        db().addReport("1", "2", "Asha Verma", "1", "1", "" + pageid, photoToken, GemsUtils.getTodayDate() + " " + time,
                GemsUtils.getTodayDate(), token, "12951", "B" + pageid, "28.6", "77.2", "Depot Road", status);
    }

    private static void addSurvey(String surveyToken, String reportToken) {
        // Links a survey to a report through reportToken and stamps it with the current time. Its
        // one "5" argument is what the sync test expects to arrive as the feedback value. The sync
        // tests pass 0 as the last argument and expect such rows from getUnsyncedSurvey.
        db().addSurvey("Meera", "9000000009", "", "1", "1", "1", "11", "5", "1", surveyToken, reportToken,
                GemsUtils.getTodayDateTime(), "12951", "B2", 0);
    }

    /**
     * Throws ClassCastException for a view that is not a TextView; an EditText qualifies, which is
     * how the coach field is read.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void showsTheUsersAndStartsAReportWithTrainAndCoach() {
        UserInfoActivity info = launch(UserInfoActivity.class);
        assertEquals("Emp id : EMP200", text(info.findViewById(R.id.tv_userinfo_empid)));
        assertEquals("Emp name : Asha Verma", text(info.findViewById(R.id.tv_userinfo_empname)));
        assertEquals("Supervisor name : Ravi Kumar", text(info.findViewById(R.id.tv_userinfo_supname)));
        // With no stored reports, the report status list stays hidden.
        assertEquals(View.GONE, info.findViewById(R.id.ll_userinfo_report_status).getVisibility());

        type(info, R.id.et_userinfo_train_no, "12951");
        // Only the train number is typed, so submit must flag the empty coach field and start
        // nothing.
        click(info, R.id.btn_userinfo_submit);
        assertNotNull(((EditText) info.findViewById(R.id.et_userinfo_coach_no)).getError());
        assertNull(shadowOf(info).getNextStartedActivity());

        // A token left over from before must be cleared by a valid submit, so the new report
        // starts without one; the check comes at the end of this block.
        prefs().setTokenid("OLDTOKEN");
        type(info, R.id.et_userinfo_coach_no, "B2");
        click(info, R.id.btn_userinfo_submit);
        next(info, MainActivity.class);
        assertEquals("12951", prefs().getTrainNo());
        assertEquals("B2", prefs().getCoachNo());
        assertNull(prefs().getTokenid());

        // Logging out ends only the employee session: the supervisor session stays, and the
        // employee login screen opens.
        click(info, R.id.tv_userinfo_logout);
        assertFalse(prefs().isLoggedIn());
        assertTrue(prefs().isSuperLoggedIn());
        next(info, EmpLoginActivity.class);
    }

    @Test
    public void listsReportsAsOngoingOrCompletedAndOffersToContinueOrStartAnew() {
        // A: finished with both feedbacks; B: stopped at the before pictures; C: finished but one
        // feedback short of the limit of 2
        for (int page = 1; page <= 4; page++) {
            // The times 08:01:00 to 08:04:00 come from "08:0" + page, which keeps the right format
            // only for single-digit pages.
            addReport("ATOKEN", page, "PA" + page, "08:0" + page + ":00", 1);
        }
        addSurvey("S1", "ATOKEN");
        addSurvey("S2", "ATOKEN");
        addReport("BTOKEN", 1, "PB1", "09:01:00", 1);
        addReport("BTOKEN", 2, "PB2", "09:02:00", 1);
        // B2TOKEN has one page only, so it is a second report stopped early. It must be listed as
        // ongoing and dropped like BTOKEN.
        addReport("B2TOKEN", 1, "PB21", "09:31:00", 1);
        addReport("CTOKEN", 4, "PC4", "10:04:00", 1);
        addSurvey("S3", "CTOKEN");

        UserInfoActivity info = launch(UserInfoActivity.class);
        LinearLayout list = info.findViewById(R.id.ll_userinfo_report_status);
        // There is one row per token, four tokens in all. The expected order A, B, B2, C matches
        // their stored times: 08:0x, 09:0x, 09:31 and 10:04.
        assertEquals(4, list.getChildCount());
        String[] expected = {"Completed", "Ongoing", "Ongoing", "Ongoing"};
        for (int i = 0; i < 4; i++) {
            // The third child (index 2) of each row is its status label, and only Ongoing labels
            // take clicks.
            TextView status = (TextView) ((LinearLayout) list.getChildAt(i)).getChildAt(2);
            assertEquals(expected[i], text(status));
            assertEquals(expected[i].equals("Ongoing"), status.hasOnClickListeners());
        }
        // the last ongoing report becomes the current one, its train and coach filled in
        assertEquals("CTOKEN", prefs().getTokenid());
        // C's only step is page 4, so addReport gave it coach B4.
        assertEquals("B4", text(info.findViewById(R.id.et_userinfo_coach_no)));

        click(info, R.id.btn_userinfo_submit);
        // With ongoing reports, submit opens a choice dialog; the test picks continue first.
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.btn_dialog_report_ongoing));
        assertEquals("Continue with ongoing process", toast());
        assertFalse(dialog.isShowing());
        MainActivity main = next(info, MainActivity.class);
        assertEquals("CTOKEN", prefs().getTokenid());
        // Continuing keeps CTOKEN, and MainActivity shows the tick on the second selfie step.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_main_take_selfie2_tick).getVisibility());

        // Submit again on the same screen to take the other choice in the dialog.
        click(info, R.id.btn_userinfo_submit);
        dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.btn_dialog_report_newreport));
        assertEquals("Continue with new report process", toast());
        // only the reports stopped before their last step are dropped
        assertEquals(0, db().getReportsByTokenId("BTOKEN").getCount());
        assertEquals(0, db().getReportsByTokenId("B2TOKEN").getCount());
        assertEquals(4, db().getReportsByTokenId("ATOKEN").getCount());
        assertEquals(1, db().getReportsByTokenId("CTOKEN").getCount());
        // the new report starts once, on no token, and the dialog closes
        assertNull(prefs().getTokenid());
        assertFalse(dialog.isShowing());
        next(info, MainActivity.class);
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    @Test
    public void updateAlertShowsOnlyWhenTheStoreHasAnotherVersionAndNeverHoldsTheScreen() throws Exception {
        launch(UserInfoActivity.class);
        // The first launch reads the store page while it shows 1.7. storeReads rises only after
        // the page has been sent, so waiting for 1 ensures that first check has its answer before
        // the version changes.
        waitUntil(() -> SERVER.storeReads.get() == 1);

        SERVER.storeVersion = "1.8";
        // The latch holds back the next store answer, for at most 10 seconds, so the screen can be
        // checked before any answer arrives.
        SERVER.storeHold = new CountDownLatch(1);
        UserInfoActivity info = launch(UserInfoActivity.class);
        // the screen is up while the store page has not answered yet
        assertEquals("Emp name : Asha Verma", text(info.findViewById(R.id.tv_userinfo_empname)));
        // No dialog yet, because the update check must not hold up the screen.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        SERVER.storeHold.countDown();
        // Releasing the latch lets the store page go out; the alert is polled for, since it only
        // follows the server's answer.
        waitUntil(() -> !ShadowDialog.getShownDialogs().isEmpty());
        // the first check, on 1.7, showed nothing
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("A new version of this app is available. Please update it.",
                text(alert.findViewById(android.R.id.message)));
    }

    private static void savePhoto(String name) throws Exception {
        // Photos go in a folder named by the app_name string under external storage. mkdirs
        // creates it on first use and just returns false when it already exists.
        File folder = new File(Environment.getExternalStorageDirectory(), app().getString(R.string.app_name));
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            // Writes a real 8x8 JPEG at quality 90, so the file the sync reads holds actual image
            // bytes.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void syncSendsEveryUnsyncedReportAndSurveyAndMarksThem() throws Exception {
        prefs().setTokenid("RTOKEN");
        // Files must exist under the names that the photo rows added with addPhotos point to.
        savePhoto("one.jpg");
        savePhoto("a.jpg");
        savePhoto("b.jpg");
        // Report page 3 gets one photo, in coach area 4; page 2 gets two, in areas 3 and 5. Both
        // reports have status 0, so both start unsynced.
        addReport("RTOKEN", 3, "PHOTO3", "08:03:00", 0);
        db().addPhotos("one.jpg", 4, "PHOTO3", GemsUtils.getTodayDateTime());
        addReport("RTOKEN", 2, "PHOTO2", "08:02:00", 0);
        db().addPhotos("a.jpg", 3, "PHOTO2", GemsUtils.getTodayDateTime());
        db().addPhotos("b.jpg", 5, "PHOTO2", GemsUtils.getTodayDateTime());
        addSurvey("S1", "RTOKEN");
        addSurvey("S2", "RTOKEN");

        UserInfoActivity info = launch(UserInfoActivity.class);
        click(info, R.id.fab_userinfo_sync);
        // The toast is checked at once, before SERVER has seen the uploads. The waitUntil below
        // then covers both what the server received and the local rows being marked as synced.
        assertEquals("your data has been synced", toast());
        waitUntil(() -> SERVER.reports.size() == 2 && db().getUnsyncedReport().getCount() == 0
                && SERVER.feedback.size() == 2 && db().getUnsyncedSurvey().getCount() == 0);

        // Uploads are matched by pageId rather than by order, so the two reports may arrive in
        // either order.
        for (ReportsServer.Upload upload : SERVER.reports) {
            assertEquals("RTOKEN", upload.fields.get("tokenid"));
            if (upload.fields.get("pageId").equals("3")) {
                // one photo: a single "image" part, with its coach area
                assertEquals("[image]", upload.files.keySet().toString());
                assertEquals("4", upload.fields.get("coachAreaId[0]"));
            } else {
                assertEquals(2, upload.files.size());
                assertTrue(upload.files.containsKey("image[0]") && upload.files.containsKey("image[1]"));
                assertEquals("3", upload.fields.get("coachAreaId[0]"));
                assertEquals("5", upload.fields.get("coachAreaId[1]"));
            }
        }
        // The first stored answer carries survey_type "offline" and the value 5 given in
        // addSurvey.
        assertEquals("offline", SERVER.feedback.get(0).get("survey_type"));
        assertEquals("5", SERVER.feedback.get(0).get("value"));

        // a survey taken after the last report was synced goes too
        addSurvey("S3", "RTOKEN");
        click(info, R.id.fab_userinfo_sync);
        assertEquals("your data has been synced", toast());
        waitUntil(() -> SERVER.feedback.size() == 3 && db().getUnsyncedSurvey().getCount() == 0);

        // A third sync, with nothing left unsynced, sends nothing and says so in the toast.
        click(info, R.id.fab_userinfo_sync);
        assertEquals("Already Synced", toast());
    }

    @Test
    public void whatTheServerRefusesStaysUnsynced() throws Exception {
        // no photo row: the stand-in refuses a report without pictures
        addReport("RTOKEN", 1, "NOPHOTO", "08:01:00", 0);
        // no report token: the stand-in refuses the survey
        db().addSurvey("Meera", "9000000009", "", "1", "1", "1", "11", "5", "1", "S1", "",
                GemsUtils.getTodayDateTime(), "12951", "B2", 0);
        UserInfoActivity info = launch(UserInfoActivity.class);
        click(info, R.id.fab_userinfo_sync);
        // Refusals leave nothing to wait for, so the test sleeps and then idles the harness before
        // checking that both rows are still unsynced.
        Thread.sleep(500);
        AppHarness.idle();
        assertTrue(SERVER.reports.isEmpty());
        assertEquals(1, db().getUnsyncedReport().getCount());
        assertEquals(1, db().getUnsyncedSurvey().getCount());

        // Offline, sync answers with a toast instead.
        AppHarness.setOnline(false);
        click(info, R.id.fab_userinfo_sync);
        assertEquals("Internet is required!", toast());
    }

    @Test
    public void tellsTheUserWhenTheNetworkComesAndGoesWhileShown() {
        // Built through a controller rather than launch() so that the test can stop the activity
        // later.
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
        AppHarness.setOnline(false);
        // Each connectivity change is followed by a broadcast, and idle lets its receiver run
        // before the toast is read.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHarness.idle();
        assertEquals("You are offline", toast());
        AppHarness.setOnline(true);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHarness.idle();
        assertEquals("You are online", toast());

        // After stop, a further broadcast must add no toast, so the toast count is compared before
        // and after it.
        controller.stop();
        int shown = ShadowToast.shownToastCount();
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHarness.idle();
        assertEquals(shown, ShadowToast.shownToastCount());
    }
}
