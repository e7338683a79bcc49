/*
 * Dashboard for an employee's cleaning report, built as five steps in a fixed order: first selfie,
 * before-clean picture, after-clean picture, second selfie, then feedback. The report in progress
 * is identified by a token id in shared preferences. init reads that token's local rows, ticks
 * each step already stored, and enables only the step after the last stored page id. It also
 * counts today's finished reports and sends the user to the done screen once the report limit is
 * reached. Starting step one creates a new token, and the finish button drops it and re-runs init
 * to reset the screen.
 */
package com.calvivia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvivia.activities.FeedbackLoginActivity;
import com.calvivia.activities.SafaiPictureActivity;
import com.calvivia.activities.SelfieActivity;
import com.calvivia.activities.UserInfoActivity;
import com.calvivia.model.UserData;
import com.calvivia.util.DatabaseHelper;
import com.calvivia.util.GemsUtils;
import com.calvivia.util.SharedPrefmanager;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Step tiles; their page ids 1 to 5 follow the order in which they are declared here.
     */
    private RelativeLayout rlTakeSelfie1, rlTakeSelfie2, rlBeforeCleanPicture, rlAfterCleanPicture, rlTakeFeedback;
    private DatabaseHelper db;
    private ImageView ivTickTakeSelfie1, ivTickTakeSelfie2, ivTickBeforeCleanPicture, ivTickAfterCleanPicture, ivTickTakeFeedback, ivLogout, ivBackToUserinfo;
    private TextView tvReportCount, tvEmpname, tvEmpid, tvTrainno, tvCoachno, tvFeedbackCount;
    private Button btnReportFinished;

    public static final int REPORT_NOT_SYNCED_WITH_SERVER = 0;
    public static final int REPORT_SYNCED_WITH_SERVER = 1;

    UserData data;
    LocationManager locationManager;
    /**
     * Read once in onCreate and read again on every click.
     */
    boolean isGPSEnabled = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // init reads this object without a null check, so the screen expects a logged-in user in
        // shared preferences.
        data = SharedPrefmanager.getInstance(MainActivity.this).getUser();

        db = new DatabaseHelper(this);
        btnReportFinished = findViewById(R.id.btn_report_finished);
        rlTakeSelfie1 = findViewById(R.id.rl_main_take_selfie1);
        rlTakeSelfie2 = findViewById(R.id.rl_main_take_selfie2);
        rlBeforeCleanPicture = findViewById(R.id.rl_main_before_clean_picture);
        rlAfterCleanPicture = findViewById(R.id.rl_main_after_clean_picture);
        rlTakeFeedback = findViewById(R.id.rl_main_take_feedback);
        ivLogout = findViewById(R.id.iv_main_logout);
        ivTickTakeSelfie1 = findViewById(R.id.iv_main_take_selfie1_tick);
        ivTickBeforeCleanPicture = findViewById(R.id.iv_main_before_clean_picture_tick);
        ivTickAfterCleanPicture = findViewById(R.id.iv_main_after_clean_picture_tick);
        ivTickTakeSelfie2 = findViewById(R.id.iv_main_take_selfie2_tick);
        ivTickTakeFeedback = findViewById(R.id.iv_main_take_feedback_tick);
        ivBackToUserinfo = findViewById(R.id.iv_main_back);
        tvReportCount = findViewById(R.id.tv_main_report_count);
        tvFeedbackCount = findViewById(R.id.tv_feedback_count);
        tvEmpid = findViewById(R.id.tv_main_empid);
        tvEmpname = findViewById(R.id.tv_main_empname);
        tvTrainno = findViewById(R.id.tv_main_trainno);
        tvCoachno = findViewById(R.id.tv_main_coachno);

        btnReportFinished.setOnClickListener(this);
        rlTakeSelfie1.setOnClickListener(this);
        rlTakeSelfie2.setOnClickListener(this);
        rlBeforeCleanPicture.setOnClickListener(this);
        rlAfterCleanPicture.setOnClickListener(this);
        rlTakeFeedback.setOnClickListener(this);
        ivLogout.setOnClickListener(this);
        ivBackToUserinfo.setOnClickListener(this);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // Runs after all views are bound, because init writes to them.
        init();
    }

    /**
     * Fills the header, counts today's finished reports, then restores tick marks and tile states
     * for the report held by the current token.
     */
    @SuppressLint("SetTextI18n")
    private void init() {

        tvEmpid.setText("Emp id : " + data.getUserRandId());
        tvEmpname.setText("Emp name : " + data.getUsername());
        tvTrainno.setText("Train no : " + SharedPrefmanager.getInstance(this).getTrainNo());
        tvCoachno.setText("Coach no : " + SharedPrefmanager.getInstance(this).getCoachNo());

        String today_date = GemsUtils.getTodayDate();
        int count = 0;
        // Declared outside the loop, so a token with no rows keeps the status left from the
        // previous report.
        int status = 0;

        Cursor cursorReport = db.getReportsByEMPID_ByCurrentDate(data.getUserId(), today_date);
        if (cursorReport.moveToFirst()) {
            do {
                // column 10 holds the token id of the report
                Cursor c = db.getReportsByTokenId(cursorReport.getString(10));
                if (c.moveToFirst()) {
                    do {
                        // After this loop, status holds column 6 of the last row for that token.
                        status = c.getInt(6);

                    } while (c.moveToNext());
                }
                c.close();

                Cursor surveyCount = db.getSurveyCount(cursorReport.getString(10));
                int surveys = surveyCount.getCount();
                surveyCount.close();


                // Limits are stored as strings and parsed on each pass. With a feedback limit of
                // "3", a report with status 4 and 3 surveys is counted, but one with 2 surveys is
                // not.
                if (status == 4 && surveys >= Integer.parseInt(data.getFeedbackLimit())) {
                    // count only finished reports
                    count++;
                }

            } while (cursorReport.moveToNext());
        }
        cursorReport.close();


        // For example, 2 finished reports with a limit of "5" display "Report : 2/5".
        tvReportCount.setText("Report : " + count + "/" + data.getReportLimit());

        // When the count reaches the limit, the screen closes and opens the done screen. There is
        // no return, so the rest of init still runs.
        if (count >= Integer.parseInt(data.getReportLimit())) {
            finish();
            Intent i = new Intent(MainActivity.this, ReportDoneActivity.class);
            startActivity(i);
        }


        int reportPageId = 0;

        // A stored token means a report is in progress; without one, every tile is reset to the
        // first step.
        if (SharedPrefmanager.getInstance(this).getTokenid() != null) {
            Cursor cursor = db.getReportsByTokenId(SharedPrefmanager.getInstance(this).getTokenid());

            Log.e("MainActivity", "total row count : " + cursor.getCount());
            Log.e("MainActivity", "rid supid empid  name  branchid  orgid  pageid  phototoken  datetime  date  tokenid  trainno  coachno  latitude  longitude  status");

            if (cursor.moveToFirst()) {
                do {

                    // get all row of tokenid as tab tick on image fields
                    reportPageId = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COLUMN_REPORT_PAGEID));

                    Log.e("MainActivity", cursor.getInt(0) + " " + cursor.getInt(1) + " " + cursor.getInt(2) + " "
                            + cursor.getString(3) + " " + cursor.getInt(4) + " " + cursor.getInt(5) + " " + cursor.getInt(6) + " " + cursor.getString(7) + " " + cursor.getString(8) + " "
                            + cursor.getString(9) + " " + cursor.getString(10) + " " + cursor.getString(11) + " " + cursor.getString(12) + " "
                            + cursor.getString(13) + " " + cursor.getString(14) + " " + cursor.getString(15) + " " + cursor.getInt(16));

                    // Column 7 holds the photo token, used here only to log the stored photo rows.
                    Cursor cursor1 = db.getPhotoByTokenid(cursor.getString(7));

                    if (cursor1.moveToFirst()) {
                        do {

                            Log.e("MainActivity", cursor1.getInt(0) + " " + cursor1.getString(1) + " " + cursor1.getInt(2) + " "
                                    + cursor1.getString(3) + " " + cursor1.getString(4));

                        } while (cursor1.moveToNext());
                    }
                    cursor1.close();


                    setTickToTab(reportPageId);

                } while (cursor.moveToNext());
            }
            cursor.close();

            // A last page id of 4 gives 5, which enables feedback. A last page id of 5 gives 6,
            // which matches no branch in manageTab and changes nothing.
            manageTab(reportPageId + 1);


            Cursor cur = db.getSurveyCount(SharedPrefmanager.getInstance(this).getTokenid());
            int surveys = cur.getCount();
            cur.close();
            tvFeedbackCount.setText(surveys + "/" + data.getFeedbackLimit());


            // The finish button is only ever enabled here. Below the limit, it keeps the state
            // manageTab set.
            if (surveys >= Integer.parseInt(data.getFeedbackLimit())) {
                btnReportFinished.setEnabled(true);
            }

        } else {
            // No report is in progress, so only the first selfie can start and the earlier ticks
            // are hidden.
            rlTakeSelfie1.setEnabled(true);
            rlBeforeCleanPicture.setEnabled(false);
            rlAfterCleanPicture.setEnabled(false);
            rlTakeSelfie2.setEnabled(false);
            rlTakeFeedback.setEnabled(false);
            btnReportFinished.setEnabled(false);

            ivTickTakeSelfie1.setVisibility(View.GONE);
            ivTickBeforeCleanPicture.setVisibility(View.GONE);
            ivTickAfterCleanPicture.setVisibility(View.GONE);
            ivTickTakeSelfie2.setVisibility(View.GONE);
            tvFeedbackCount.setText("0/" + data.getFeedbackLimit());
        }


    }

    /**
     * Maps page ids 1 to 4 to their tick images. Any other value, including 5, shows nothing.
     */
    private void setTickToTab(int tabCount) {

        if (tabCount == 1) {
            ivTickTakeSelfie1.setVisibility(View.VISIBLE);

        } else if (tabCount == 2) {
            ivTickBeforeCleanPicture.setVisibility(View.VISIBLE);

        } else if (tabCount == 3) {
            ivTickAfterCleanPicture.setVisibility(View.VISIBLE);

        } else if (tabCount == 4) {
            ivTickTakeSelfie2.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Enables only the tile for the given step and disables the finish button. Values outside 1 to
     * 5 leave every view as it was.
     */
    private void manageTab(int tabCount) {

        if (tabCount == 1) {
            rlTakeSelfie1.setEnabled(true);
            rlBeforeCleanPicture.setEnabled(false);
            rlAfterCleanPicture.setEnabled(false);
            rlTakeSelfie2.setEnabled(false);
            rlTakeFeedback.setEnabled(false);
            btnReportFinished.setEnabled(false);

        } else if (tabCount == 2) {
            rlTakeSelfie1.setEnabled(false);
            rlBeforeCleanPicture.setEnabled(true);
            rlAfterCleanPicture.setEnabled(false);
            rlTakeSelfie2.setEnabled(false);
            rlTakeFeedback.setEnabled(false);
            btnReportFinished.setEnabled(false);

        } else if (tabCount == 3) {
            rlTakeSelfie1.setEnabled(false);
            rlBeforeCleanPicture.setEnabled(false);
            rlAfterCleanPicture.setEnabled(true);
            rlTakeSelfie2.setEnabled(false);
            rlTakeFeedback.setEnabled(false);
            btnReportFinished.setEnabled(false);

        } else if (tabCount == 4) {
            rlTakeSelfie1.setEnabled(false);
            rlBeforeCleanPicture.setEnabled(false);
            rlAfterCleanPicture.setEnabled(false);
            rlTakeSelfie2.setEnabled(true);
            rlTakeFeedback.setEnabled(false);
            btnReportFinished.setEnabled(false);

        } else if (tabCount == 5) {
            rlTakeSelfie1.setEnabled(false);
            rlBeforeCleanPicture.setEnabled(false);
            rlAfterCleanPicture.setEnabled(false);
            rlTakeSelfie2.setEnabled(false);
            rlTakeFeedback.setEnabled(true);
            btnReportFinished.setEnabled(false);

        }
    }

    @Override
    public void onClick(View v) {
        // The GPS state is read on each tap, so GPS turned on from the settings prompt is picked up.
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        switch (v.getId()) {
            case R.id.rl_main_take_selfie1:

                if (!isGPSEnabled) {
                    GemsUtils.showSettingsAlert(this);
                } else {
                    // Only the first step creates a token, 36 characters long, so steps 2 to 4
                    // attach to the report it started.
                    SharedPrefmanager.getInstance(this).setTokenid(GemsUtils.generateTokenKey(36));
                    callIntent(SelfieActivity.class, 1);
                }
                break;

            case R.id.rl_main_before_clean_picture:
                // Each picture step requires GPS; the feedback step below is opened without this
                // check.
                if (!isGPSEnabled) {
                    GemsUtils.showSettingsAlert(this);
                } else {
                    callIntent(SafaiPictureActivity.class, 2);
                }
                break;

            case R.id.rl_main_after_clean_picture:
                if (!isGPSEnabled) {
                    GemsUtils.showSettingsAlert(this);
                } else {
                    callIntent(SafaiPictureActivity.class, 3);
                }
                break;

            case R.id.rl_main_take_selfie2:
                if (!isGPSEnabled) {
                    GemsUtils.showSettingsAlert(this);
                } else {
                    callIntent(SelfieActivity.class, 4);
                }
                break;

            case R.id.rl_main_take_feedback:
                Intent intent = new Intent(this, FeedbackLoginActivity.class);
                startActivity(intent);

                break;

            case R.id.iv_main_logout:
                // Ends only the employee session and returns to employee login, unlike the
                // supervisor logout on that screen.
                SharedPrefmanager.getInstance(this).logout();
                finish();
                startActivity(new Intent(this, EmpLoginActivity.class));
                break;

            case R.id.btn_report_finished:
                // With the token gone, init takes the reset branch and recounts today's reports,
                // which can redirect to the done screen.
                SharedPrefmanager.getInstance(MainActivity.this).removeTokenid();
                init();
                break;

            case R.id.iv_main_back:
                finish();
                startActivity(new Intent(this, UserInfoActivity.class));
                break;
        }
    }


    /**
     * Passes the step number as the "pageid" extra and closes this screen, so it is rebuilt and
     * init runs again when next opened.
     */
    public void callIntent(Class intentClass, int tabCount) {
        finish();
        Intent intent = new Intent(this, intentClass);
        intent.putExtra("pageid", tabCount);
        startActivity(intent);
    }
}
