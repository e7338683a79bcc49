/*
 * Tests the main screen's five report steps and the selfie and safai picture screens that record
 * them. steps() packs which step tiles are enabled and which ticks show into one string such as
 * "00100/1100", so each assertion checks the whole state. addStep and addSurvey write report and
 * survey rows straight into the database to set up progress without the screens. The picture tests
 * drive the screens through takePicture, which returns a small bitmap as the camera result. Online
 * saves are checked on SERVER.reports; offline saves are checked on unsynced report rows, photo
 * rows and files under "Coach Reports" in external storage.
 */
package com.calvivia;

import static com.calvivia.AppHarness.SERVER;
import static com.calvivia.AppHarness.click;
import static com.calvivia.AppHarness.db;
import static com.calvivia.AppHarness.launch;
import static com.calvivia.AppHarness.next;
import static com.calvivia.AppHarness.prefs;
import static com.calvivia.AppHarness.signIn;
import static com.calvivia.AppHarness.toast;
import static com.calvivia.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.calvivia.activities.SafaiPictureActivity;
import com.calvivia.activities.SelfieActivity;
import com.calvivia.activities.UserInfoActivity;
import com.calvivia.stubs.ReportsServer;
import com.calvivia.util.GemsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ReportStepsTest {

    /**
     * The order gives the position of each character in steps(); the feedback tile has no tick, so
     * TICKS has four entries to STEPS' five.
     */
    private static final int[] STEPS = {R.id.rl_main_take_selfie1, R.id.rl_main_before_clean_picture,
            R.id.rl_main_after_clean_picture, R.id.rl_main_take_selfie2, R.id.rl_main_take_feedback};
    private static final int[] TICKS = {R.id.iv_main_take_selfie1_tick, R.id.iv_main_before_clean_picture_tick,
            R.id.iv_main_after_clean_picture_tick, R.id.iv_main_take_selfie2_tick};

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        signIn();
        prefs().setTrainCoachNo("12951", "B2");
        // CAMERA is granted up front because the picture tests expect a camera intent on the first
        // click.
        shadowOf(AppHarness.app()).grantPermissions(android.Manifest.permission.CAMERA);
    }

    private static void addStep(String token, int pageid) {
        // Stores a report row for one step under the token, stamped today at 08:0<pageid>:00. For
        // example, page 4 gives 08:04:00, so this suits single-digit page ids only.
        db().addReport("1", "2", "Asha Verma", "1", "1", "" + pageid, "P" + pageid, GemsUtils.getTodayDate() + " 08:0" + pageid + ":00",
                GemsUtils.getTodayDate(), token, "12951", "B2", "0.0", "0.0", "", 1);
    }

    private static void addSurvey(String surveyToken, String reportToken) {
        // Adds one survey row under surveyToken, linked to reportToken. Two such rows per report
        // fill the "x/2" feedback count.
        db().addSurvey("Meera", "9000000009", "", "1", "1", "1", "11", "5", "1", surveyToken, reportToken,
                GemsUtils.getTodayDateTime(), "12951", "B2", 1);
    }

    /** Which of the five steps are enabled, and which ticks show, as "10000/0000". */
    private static String steps(Activity main) {
        // Enabled tiles come first, then visible ticks. For example, "10000/0000" means only the
        // first selfie tile is enabled and no tick shows.
        StringBuilder out = new StringBuilder();
        for (int id : STEPS) {
            out.append(main.findViewById(id).isEnabled() ? '1' : '0');
        }
        out.append('/');
        for (int id : TICKS) {
            out.append(main.findViewById(id).getVisibility() == View.VISIBLE ? '1' : '0');
        }
        return out.toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void stepsOpenOneAfterAnotherWithTicksUntilTheReportIsFinished() {
        MainActivity main = launch(MainActivity.class);
        // A fresh start opens only the first step, with both counts at zero out of two.
        assertEquals("10000/0000", steps(main));
        assertEquals("Report : 0/2", text(main, R.id.tv_main_report_count));
        assertEquals("0/2", text(main, R.id.tv_feedback_count));
        assertEquals("Train no : 12951", text(main, R.id.tv_main_trainno));

        prefs().setTokenid("RTOKEN");
        addStep("RTOKEN", 1);
        addStep("RTOKEN", 2);
        // With pages 1 and 2 stored for the current token, only step 3 is enabled and the first
        // two ticks show.
        assertEquals("00100/1100", steps(launch(MainActivity.class)));

        addStep("RTOKEN", 3);
        addStep("RTOKEN", 4);
        addSurvey("S1", "RTOKEN");
        main = launch(MainActivity.class);
        // All four picture steps done and one survey stored: only the feedback tile is enabled,
        // and finishing stays disabled until a second survey exists.
        assertEquals("00001/1111", steps(main));
        assertEquals("1/2", text(main, R.id.tv_feedback_count));
        assertFalse(main.findViewById(R.id.btn_report_finished).isEnabled());

        addSurvey("S2", "RTOKEN");
        main = launch(MainActivity.class);
        // The second survey enables finishing, and the finished-report count reads 1/2.
        assertTrue(main.findViewById(R.id.btn_report_finished).isEnabled());
        assertEquals("Report : 1/2", text(main, R.id.tv_main_report_count));
        // Finishing clears the token, which returns the steps to their starting state.
        click(main, R.id.btn_report_finished);
        assertNull(prefs().getTokenid());
        assertEquals("10000/0000", steps(main));
        assertFalse(main.findViewById(R.id.btn_report_finished).isEnabled());
    }

    @Test
    public void theDaysReportLimitLeadsToTheDoneScreen() {
        // Two complete reports, each with step 4 and two surveys, reach the day's limit.
        // MainActivity finishes at once and opens ReportDoneActivity.
        for (String token : new String[]{"ATOKEN", "BTOKEN"}) {
            addStep(token, 4);
            addSurvey(token + "1", token);
            addSurvey(token + "2", token);
        }
        MainActivity main = launch(MainActivity.class);
        assertTrue(main.isFinishing());
        next(main, ReportDoneActivity.class);
    }

    @Test
    public void stepsAskForGpsAndTheBarSignsOutOrGoesBack() {
        // With GPS off, the first step only shows a dialog: no screen starts and no token is
        // created.
        AppHarness.setGps(false);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.rl_main_take_selfie1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(prefs().getTokenid());

        AppHarness.setGps(true);
        click(main, R.id.rl_main_take_selfie1);
        // With GPS on, the click creates a 36-character token and opens SelfieActivity for page 1.
        assertEquals(36, prefs().getTokenid().length());
        assertEquals(1, next(main, SelfieActivity.class).getIntent().getIntExtra("pageid", 0));

        click(launch(MainActivity.class), R.id.rl_main_take_feedback);
        main = launch(MainActivity.class);
        // The back icon opens UserInfoActivity, and the logout icon clears the employee login and
        // opens EmpLoginActivity.
        click(main, R.id.iv_main_back);
        next(main, UserInfoActivity.class);
        click(main, R.id.iv_main_logout);
        assertFalse(prefs().isLoggedIn());
        next(main, EmpLoginActivity.class);
    }

    /** Hands the camera's answer back to the screen that asked for it. */
    private static void takePicture(Activity screen, int button) {
        // Clicks the button and picks up the intent started for a result, which must be
        // ACTION_IMAGE_CAPTURE. It replies RESULT_OK with a 16 by 16 bitmap under the "data"
        // extra, then idles so the screen handles it before any assertion.
        click(screen, button);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap picture = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        AppHarness.idle();
    }

    private static Intent page(Class<?> screen, int pageid) {
        // The pageid extra decides what the screen records. Selfies are pages 1 and 4, and safai
        // pictures are pages 2 and 3.
        return new Intent(AppHarness.app(), screen).putExtra("pageid", pageid);
    }

    @Test
    public void selfieUploadsOnlineAndIsKeptOffline() throws Exception {
        prefs().setTokenid("RTOKEN");
        SelfieActivity selfie = launch(SelfieActivity.class, page(SelfieActivity.class, 1));
        // Finishing before any picture only shows the toast.
        click(selfie, R.id.iv_selfie_done);
        assertEquals("Take Selfie First", toast());

        takePicture(selfie, R.id.btn_selfie_take_picture);
        click(selfie, R.id.iv_selfie_done);
        // Online, the upload carries the page id, the train number and one file field named
        // "image", and the stored report is already synced.
        waitUntil(() -> db().getReportsByTokenId("RTOKEN").getCount() == 1);
        ReportsServer.Upload upload = SERVER.reports.get(0);
        assertEquals("1", upload.fields.get("pageId"));
        assertEquals("12951", upload.fields.get("train_no"));
        assertEquals("[image]", upload.files.keySet().toString());
        assertEquals(0, db().getUnsyncedReport().getCount());
        next(selfie, MainActivity.class);

        AppHarness.setOnline(false);
        // Offline, page 4 gives an unsynced report row with the page in column 6 and its photo
        // token in column 7.
        selfie = launch(SelfieActivity.class, page(SelfieActivity.class, 4));
        takePicture(selfie, R.id.btn_selfie_take_picture);
        click(selfie, R.id.iv_selfie_done);
        Cursor report = db().getUnsyncedReport();
        assertTrue(report.moveToFirst());
        assertEquals(4, report.getInt(6));
        Cursor photo = db().getPhotoByTokenid(report.getString(7));
        assertTrue(photo.moveToFirst());
        // The photo row's column 2 holds the coach area id, as the safai test shows; it is 0 for a
        // selfie. The picture must be written as a non-empty file.
        assertEquals(0, photo.getInt(2));
        assertTrue(new File(Environment.getExternalStorageDirectory() + "/Coach Reports", photo.getString(1)).length() > 0);
        // Still only the first upload: the offline selfie never reaches the server.
        assertEquals(1, SERVER.reports.size());
        next(selfie, MainActivity.class);
    }

    @Test
    public void selfieWithGpsOffOnlyPromptsForSettingsAndReleasesItsListener() {
        AppHarness.setGps(false);
        ActivityController<SelfieActivity> controller = Robolectric.buildActivity(SelfieActivity.class,
                page(SelfieActivity.class, 1)).setup();
        SelfieActivity selfie = controller.get();
        takePicture(selfie, R.id.btn_selfie_take_picture);
        // Dialogs are counted before the click so that only the new GPS prompt is measured.
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(selfie, R.id.iv_selfie_done);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(0, db().getReports().getCount());
        // Driving the lifecycle to destroy must leave no location listener registered.
        controller.pause().stop().destroy();
        assertEquals(0, AppHarness.locationListeners());
    }

    /** Takes a picture and picks its coach area in the dialog that follows. */
    private static void pictureOf(SafaiPictureActivity safai, int area) {
        // The area argument is a list position, not a coach area id. With Toilet, Doorway and
        // Vestibule added in that order, position 1 picks Doorway (id 2).
        takePicture(safai, R.id.btn_safai_take_picture);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The click is made through the dialog's list with a null view. The dialog must close
        // after the pick.
        dialog.getListView().performItemClick(null, area, area);
        AppHarness.idle();
        assertFalse(dialog.isShowing());
    }

    private static RecyclerView gallery(Activity safai) {
        // Measured and laid out so the RecyclerView creates child views that getChildAt can
        // return.
        RecyclerView gallery = safai.findViewById(R.id.rv_safai_pictures);
        gallery.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        gallery.layout(0, 0, 480, 800);
        return gallery;
    }

    @Test
    public void safaiPicturesByCoachAreaUploadOnlineAndAreKeptOffline() throws Exception {
        db().addCoachArea(1, "Toilet");
        db().addCoachArea(2, "Doorway");
        db().addCoachArea(3, "Vestibule");
        prefs().setTokenid("RTOKEN");
        SafaiPictureActivity safai = launch(SafaiPictureActivity.class, page(SafaiPictureActivity.class, 2));
        assertEquals("Before safai picture", ((TextView) safai.findViewById(R.id.tv_safai_title)).getText().toString());
        // Finishing with no picture shows the same toast as the selfie screen.
        click(safai, R.id.iv_safai_done);
        assertEquals("Take Selfie First", toast());

        // The pictures are Doorway, Toilet and Vestibule in that order, so the gallery's first
        // card is Doorway.
        pictureOf(safai, 1);
        pictureOf(safai, 0);
        pictureOf(safai, 2);
        assertEquals("TAKE ANOTHER PICTURE", ((Button) safai.findViewById(R.id.btn_safai_take_picture)).getText().toString());
        RecyclerView gallery = gallery(safai);
        assertEquals(3, gallery.getAdapter().getItemCount());
        assertEquals("Doorway", ((TextView) gallery.getChildAt(0).findViewById(R.id.tv_card_safai_coach_name)).getText().toString());
        // removing the first picture leaves Toilet and Vestibule
        click(gallery.getChildAt(0).findViewById(R.id.iv_card_safai_cancel));
        // Removing a card shows a toast and leaves two items, Toilet (id 1) and Vestibule (id 3).
        assertEquals("Removed", toast());
        assertEquals(2, gallery.getAdapter().getItemCount());

        click(safai, R.id.iv_safai_done);
        waitUntil(() -> db().getReportsByTokenId("RTOKEN").getCount() == 1);
        ReportsServer.Upload upload = SERVER.reports.get(0);
        assertEquals("2", upload.fields.get("pageId"));
        // Coach area ids are indexed fields in the order of the remaining pictures, and each
        // picture is one file.
        assertEquals("1", upload.fields.get("coachAreaId[0]"));
        assertEquals("3", upload.fields.get("coachAreaId[1]"));
        assertEquals(2, upload.files.size());
        next(safai, MainActivity.class);

        AppHarness.setOnline(false);
        safai = launch(SafaiPictureActivity.class, page(SafaiPictureActivity.class, 3));
        // Offline on page 3, with Doorway (2) and then Vestibule (3).
        pictureOf(safai, 1);
        pictureOf(safai, 2);
        // storage that can't take the pictures: nothing is recorded and the screen stays
        File folder = new File(Environment.getExternalStorageDirectory(), "Coach Reports");
        // createNewFile puts a regular file where the folder belongs, so the pictures cannot be
        // written. The save shows a toast, records nothing and keeps the screen open.
        assertTrue(folder.createNewFile());
        click(safai, R.id.iv_safai_done);
        assertEquals("Could not save the pictures", toast());
        assertEquals(0, db().getUnsyncedReport().getCount());
        assertFalse(safai.isFinishing());
        // Deleting the file lets the next save succeed with one unsynced report for page 3.
        assertTrue(folder.delete());

        click(safai, R.id.iv_safai_done);
        Cursor report = db().getUnsyncedReport();
        assertTrue(report.moveToFirst());
        assertEquals(3, report.getInt(6));
        Cursor photos = db().getPhotoByTokenid(report.getString(7));
        assertEquals(2, photos.getCount());
        while (photos.moveToNext()) {
            assertTrue(new File(Environment.getExternalStorageDirectory() + "/Coach Reports", photos.getString(1)).length() > 0);
            // The photo rows keep picture order, so row 0 has area 2 and row 1 has area 3, and
            // each has a non-empty file.
            assertEquals(photos.getPosition() == 0 ? 2 : 3, photos.getInt(2));
        }
        next(safai, MainActivity.class);
    }

    @Test
    public void safaiSurvivesAServerErrorAndReleasesItsListener() throws Exception {
        db().addCoachArea(1, "Toilet");
        prefs().setTokenid("RTOKEN");
        ActivityController<SafaiPictureActivity> controller = Robolectric.buildActivity(SafaiPictureActivity.class,
                page(SafaiPictureActivity.class, 2)).setup();
        SafaiPictureActivity safai = controller.get();
        pictureOf(safai, 0);
        // The open screen holds exactly one location listener.
        assertEquals(1, AppHarness.locationListeners());

        SERVER.failing.add("/api/savereportdata.php");
        click(safai, R.id.iv_safai_done);
        // The failed upload must close its progress dialog, store no report and keep the screen
        // open. The retry after clearing the failure stores it, and destroy must release the
        // listener.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());
        assertEquals(0, db().getReports().getCount());
        assertFalse(safai.isFinishing());

        SERVER.failing.clear();
        click(safai, R.id.iv_safai_done);
        waitUntil(() -> db().getReportsByTokenId("RTOKEN").getCount() == 1);
        controller.pause().stop().destroy();
        assertEquals(0, AppHarness.locationListeners());
    }

    @Test
    public void safaiWithoutCoachAreasSignsBothUsersOut() {
        // With no coach areas in the database, the screen finishes, clears both the employee and
        // the supervisor sign-in, and opens SupLoginActivity.
        SafaiPictureActivity safai = launch(SafaiPictureActivity.class, page(SafaiPictureActivity.class, 2));
        assertTrue(safai.isFinishing());
        assertFalse(prefs().isLoggedIn());
        assertFalse(prefs().isSuperLoggedIn());
        next(safai, SupLoginActivity.class);
    }
}
