/*
 * Shows the logged-in employee's details and today's reports on one screen, and lets the user
 * start or resume a report, sync stored data, or log out. On creation, init reads today's reports
 * from the local database and builds one row per report, marking each as Ongoing or Completed. The
 * last Ongoing report it meets is remembered in the tokenid field and in shared preferences. The
 * submit handler reads that field to decide whether to open MainActivity directly or ask first
 * through a dialog. The sync button sends unsynced reports, with their photos, and unsynced
 * surveys to the server as Volley requests, and marks each row as synced when its reply reports
 * success.
 */
package com.calvivia.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calvivia.EmpLoginActivity;
import com.calvivia.MainActivity;
import com.calvivia.NetworkStateChecker;
import com.calvivia.R;
import com.calvivia.model.UserData;
import com.calvivia.util.DatabaseHelper;
import com.calvivia.util.GemsUtils;
import com.calvivia.util.SharedPrefmanager;
import com.calvivia.util.Urls;
import com.calvivia.util.VolleyMultipartRequest;
import com.calvivia.util.VolleySingleton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class UserInfoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Employee id, employee name and supervisor name are filled once by init; the logout text view
     * works as a button through onClick.
     */
    private TextView tvEmpid, tvEmpname, tvSupname,tvLogout;

    /**
     * Train and coach numbers entered for a new report; init pre-fills them from shared
     * preferences when both saved values are non-null.
     */
    private EditText etTrainno, etCoachno;

    private Button btnSubmit;

    /**
     * Local database used for report, photo and survey rows; created in onCreate before init,
     * which reads from it straight away.
     */
    private DatabaseHelper db;
    /**
     * The employee and the supervisor as stored in shared preferences; init and every sync call
     * read fields of data, so both are loaded before init runs.
     */
    UserData data, dataSup;
    FloatingActionButton fabUserinfoSync;

    /**
     * Token of the report init last classed as Ongoing, or empty when none is. It is set only
     * while onCreate runs, so it is not refreshed when the user comes back from MainActivity.
     */
    private String tokenid="";

    /**
     * Connectivity receiver, registered in onStart and unregistered in onStop for as long as the
     * activity is visible.
     */
    NetworkStateChecker broadcastReciever;

    /**
     * Container for the dynamically built report rows; hidden when today has no reports.
     */
    private LinearLayout llStatusList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        // User and supervisor are read before init, which dereferences both to build the header
        // texts.
        data = SharedPrefmanager.getInstance(UserInfoActivity.this).getUser();
        dataSup = SharedPrefmanager.getInstance(UserInfoActivity.this).getSuperUser();
        db = new DatabaseHelper(UserInfoActivity.this);
        broadcastReciever = new NetworkStateChecker();

        fabUserinfoSync = findViewById(R.id.fab_userinfo_sync);

        tvEmpid = findViewById(R.id.tv_userinfo_empid);
        tvEmpname = findViewById(R.id.tv_userinfo_empname);
        tvSupname = findViewById(R.id.tv_userinfo_supname);
        tvLogout = findViewById(R.id.tv_userinfo_logout);

        etTrainno = findViewById(R.id.et_userinfo_train_no);
        etCoachno = findViewById(R.id.et_userinfo_coach_no);

        btnSubmit = findViewById(R.id.btn_userinfo_submit);

        llStatusList = findViewById(R.id.ll_userinfo_report_status);

        // All three clickable views share this activity's onClick, which tells them apart by view
        // id.
        btnSubmit.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
        fabUserinfoSync.setOnClickListener(this);

        // Must run after every findViewById above, because it writes into the text fields, the
        // edit texts and llStatusList.
        init();

        // The store version is fetched in the background and compared with "1.7" when it
        // arrives; any other result, including a failed fetch, shows the update alert.
        new VersionChecker() {
            @Override
            protected void onPostExecute(String latestVersion) {
                if (!isFinishing() && !"1.7".equals(latestVersion)) {
                    GemsUtils.versionAlert(UserInfoActivity.this);
                }
            }
        }.execute();

    }

    /**
     * Builds the report table and decides which of today's reports is the current one. For each
     * report row, status is read from column 6 of the rows that share its token; the last such row
     * wins. The survey count is then compared with the user's feedback limit. Each report gets a
     * serial number, a formatted time and a status cell, and only Ongoing cells open MainActivity
     * when tapped.
     */
    private void init(){
        // Column 10 of this cursor is used as the report token, columns 11 and 12 as train and
        // coach numbers, and column 8 as the creation time.
        Cursor res_currentdate = db.getReportsByEMPID_ByCurrentDate(data.getUserId(), GemsUtils.getTodayDate());
        if(res_currentdate.getCount()==0){
            llStatusList.setVisibility(View.GONE);
        }
        // sr numbers the rows from 1 through pre-increment; status is declared once outside the
        // loop, not once per report.
        int sr=0,status=0;

        if(res_currentdate.moveToFirst()) {
            do {

                Cursor res = db.getReportsByTokenId(res_currentdate.getString(10));

                if (res.moveToFirst()) {
                    do {
                        status = res.getInt(6);

                    } while (res.moveToNext());
                }
                res.close();

                String resstatus = "";
                // Only the number of survey rows for this token matters, so the cursor is closed
                // as soon as it has been counted.
                Cursor res2 = db.getSurveyCount(res_currentdate.getString(10));
                int surveyCount = res2.getCount();
                res2.close();
                // A report is ongoing while its page status is 1-3 or the feedback limit is not reached yet
                if (status == 1 || status == 2 || status == 3 || surveyCount < Integer.parseInt(data.getFeedbackLimit())) {
                    // The feedback limit must be a numeric string, or Integer.parseInt throws
                    // here. With a limit of 5 and 3 surveys, a report whose status is 4 is still
                    // Ongoing because 3 < 5; with 5 surveys it becomes Completed.
                    resstatus = "Ongoing";
                    // When several reports qualify, each one overwrites this, so the last Ongoing
                    // report in cursor order becomes the current token in both the field and
                    // shared preferences.
                    tokenid = res_currentdate.getString(10);
                    SharedPrefmanager.getInstance(UserInfoActivity.this).setTokenid(res_currentdate.getString(10));
                    SharedPrefmanager.getInstance(UserInfoActivity.this).setTrainCoachNo(res_currentdate.getString(11),res_currentdate.getString(12));

                } else {
                    resstatus = "Completed";
                }
                
                // Each report gets one horizontal row; its three cells use weight 1, so they split
                // the width equally.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                LinearLayout mHorizontalLayout = new LinearLayout(UserInfoActivity.this);
                mHorizontalLayout.setLayoutParams(layoutParams);
                mHorizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                llStatusList.addView(mHorizontalLayout);

                TextView col1 = new TextView(UserInfoActivity.this);
                // Prefixing the empty string turns the int into text; pre-increment makes the
                // first row show 1.
                col1.setText("" + ++sr);
                col1.setTextColor(getResources().getColor(R.color.colorWhite));
                col1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1));
                col1.setTypeface(ResourcesCompat.getFont(UserInfoActivity.this,R.font.quicksand_bold));
                // setTextAlignment exists only from API 17, so older devices keep the default
                // alignment.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    col1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                mHorizontalLayout.addView(col1);

                TextView col2 = new TextView(UserInfoActivity.this);
                col2.setText(GemsUtils.parseDateTime(res_currentdate.getString(8)));
                col2.setTextColor(getResources().getColor(R.color.colorWhite));
                col2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1));
                col2.setTypeface(ResourcesCompat.getFont(UserInfoActivity.this,R.font.quicksand_bold));
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    col2.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                mHorizontalLayout.addView(col2);

                TextView col3 = new TextView(UserInfoActivity.this);
                col3.setText(resstatus);
                // Only Ongoing cells are red and clickable; tapping one reopens MainActivity
                // without changing any stored token.
                if(resstatus.equals("Ongoing")) {
                    col3.setTextColor(getResources().getColor(R.color.colorRed));
                    col3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(UserInfoActivity.this, MainActivity.class));
                        }
                    });
                }else{
                    col3.setTextColor(getResources().getColor(R.color.colorWhite));
                }
                col3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1));
                col3.setTypeface(ResourcesCompat.getFont(UserInfoActivity.this,R.font.quicksand_bold));
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    col3.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                mHorizontalLayout.addView(col3);
            } while(res_currentdate.moveToNext());
        }
        res_currentdate.close();

        tvEmpid.setText("Emp id : "+data.getUserRandId());
        tvEmpname.setText("Emp name : "+data.getUsername());
        tvSupname.setText("Supervisor name : "+dataSup.getUsername());
        // Train and coach numbers come from preferences that the loop above may just have
        // overwritten with the current report's values.
        String trainNo = SharedPrefmanager.getInstance(UserInfoActivity.this).getTrainNo();
        String coachNo = SharedPrefmanager.getInstance(UserInfoActivity.this).getCoachNo();
        if(trainNo!=null&&coachNo!=null){
            etTrainno.setText(trainNo);
            etCoachno.setText(coachNo);
        }
    }

    /**
     * Dispatches by view id: submit validates input and starts or resumes a report, the sync
     * button needs a network, and logout clears the session.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.btn_userinfo_submit:{
                // Either empty field stops the submit with nothing saved; the GemsUtils helper
                // decides what counts as empty.
                if (GemsUtils.isEmptyEdittextField(etTrainno)) {
                    return;
                }
                if (GemsUtils.isEmptyEdittextField(etCoachno)) {
                    return;
                }

                // The report count is taken again at click time, but the choice between going
                // straight on and asking first still rests on the tokenid found by init.
                Cursor res = db.getReportsByEMPID_ByCurrentDate(data.getUserId(),GemsUtils.getTodayDate());
                int reportCount = res.getCount();
                res.close();

                if(reportCount!=0) {

                    // No Ongoing report was found, so the new numbers are saved and the old token
                    // is cleared before MainActivity starts a fresh report.
                    if (tokenid == "") {
                        SharedPrefmanager.getInstance(UserInfoActivity.this).setTrainCoachNo(etTrainno.getText().toString().trim(),
                                etCoachno.getText().toString().trim());
                        SharedPrefmanager.getInstance(UserInfoActivity.this).removeTokenid();
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    } else {

                        // An Ongoing report exists, so the user chooses between resuming it and
                        // discarding it.
                        openAlertDialog();
                    }
                }else{
                    // With no reports today, the same start-fresh steps run as in the no-token
                    // case.
                    SharedPrefmanager.getInstance(UserInfoActivity.this).setTrainCoachNo(etTrainno.getText().toString().trim(),
                            etCoachno.getText().toString().trim());
                    SharedPrefmanager.getInstance(UserInfoActivity.this).removeTokenid();
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                }
            }
            break;

            case R.id.fab_userinfo_sync:{

                // Sync is refused without a network because every step of it is an HTTP request.
                if(!GemsUtils.isNetworkAvailable(this)){
                    Toast.makeText(this, "Internet is required!", Toast.LENGTH_SHORT).show();
                    return;
                }
                syncData();
            }
            break;
            case R.id.tv_userinfo_logout:{

                // The session is cleared before this screen finishes and the login screen opens.
                SharedPrefmanager.getInstance(UserInfoActivity.this).logout();
                finish();
                startActivity(new Intent(UserInfoActivity.this, EmpLoginActivity.class));
            }
            break;

        }

    }



    /**
     * Shows a custom dialog with two choices. Resume closes it and opens MainActivity with the
     * saved token unchanged. New report deletes today's reports whose status is 1, 2 or 3 and
     * saves the entered train and coach numbers for each one deleted. If none was deleted, the
     * dialog stays open and asks the user to finish the current report.
     */
    private void openAlertDialog() {

        ViewGroup viewGroup = findViewById(android.R.id.content);
        // The content view is passed only as the parent for layout params; attachToRoot is false,
        // so the dialog owns the view.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog, viewGroup, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        Button btnOnGoing = dialogView.findViewById(R.id.btn_dialog_report_ongoing);
        Button btnReport = dialogView.findViewById(R.id.btn_dialog_report_newreport);

        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();

        // The dialog is shown before the listeners are attached; the buttons are not clicked
        // before the show call returns, so no click is lost.
        alertDialog.show();

        btnOnGoing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GemsUtils.showToast(UserInfoActivity.this,"Continue with ongoing process");
                alertDialog.dismiss();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            }
        });

        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stays at this value unless at least one report is deleted below, and the value
                // decides whether a new report may start.
                String dialogResult="Finish current report";

                int status=0;
                Cursor res_currentdate = db.getReportsByEMPID_ByCurrentDate(data.getUserId(), GemsUtils.getTodayDate());
                if(res_currentdate.moveToFirst()) {
                    do {

                        Cursor res = db.getReportsByTokenId(res_currentdate.getString(10));
                        if (res.moveToFirst()) {
                            do {
                                status = res.getInt(6);
                            } while (res.moveToNext());
                        }
                        res.close();

                        // Only status 1 to 3 leads to deletion. A report that init called Ongoing
                        // only because its survey count was below the limit is kept, and then the
                        // toast says to finish it.
                        if (status == 1||status == 2||status == 3) {
                            dialogResult = "Continue with new report process";
                            // Deletes by token while the outer cursor is still being read; the
                            // cursor was queried before any deletion.
                            db.deleteReportByTokenid(res_currentdate.getString(10));
                            SharedPrefmanager.getInstance(getApplicationContext()).setTrainCoachNo(etTrainno.getText().toString().trim(),
                                    etCoachno.getText().toString().trim());
                        }

                    } while (res_currentdate.moveToNext());
                }
                res_currentdate.close();

                GemsUtils.showToast(UserInfoActivity.this,dialogResult);
                // Once unfinished reports are deleted, the new report starts once, without the
                // saved token of a report that is gone.
                if (!dialogResult.equals("Finish current report")) {
                    SharedPrefmanager.getInstance(getApplicationContext()).removeTokenid();
                    alertDialog.dismiss();
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                }
            }
        });
    }

    /**
     * Reads every unsynced survey and queues one request per row. Requests run asynchronously, so
     * this returns before any reply arrives. The cursor column order must match
     * saveFeedbackOnline's parameter order, with column 0 used as the survey row id.
     */
    private void callSurveySection(){
        Cursor res_surey_bref = db.getUnsyncedSurvey();

        if(res_surey_bref.moveToFirst()){
            do{
                // Each unsynced survey row is sent; it is marked with status 1 once the server
                // answers that it was saved.
                saveFeedbackOnline(res_surey_bref.getInt(0),
                        res_surey_bref.getString(1),
                        res_surey_bref.getString(2),
                        res_surey_bref.getString(3),
                        res_surey_bref.getInt(4),
                        res_surey_bref.getInt(5),
                        res_surey_bref.getInt(6),
                        res_surey_bref.getInt(7),
                        res_surey_bref.getString(8),
                        res_surey_bref.getInt(9),
                        res_surey_bref.getString(10),
                        res_surey_bref.getString(11),
                        res_surey_bref.getString(12),
                        res_surey_bref.getString(13),
                        res_surey_bref.getString(14)
                );
            }while (res_surey_bref.moveToNext());
        }
        // Safe to close right away because each value was copied into the call arguments during
        // the loop.
        res_surey_bref.close();

    }

    /**
     * Uploads one report as a multipart POST: the form fields come from getParams and the photo
     * files from getByteData. Photos are found in the local database by phototoken. On success ==
     * 1, the report with this token is set to REPORT_SYNCED_WITH_SERVER; any other reply leaves it
     * for the next sync.
     */
    private void saveReportOnline(final int supid,final int empid,final String name,final int branchid,final int orgid,
                                  final int pageid,final String phototoken,final String date,final String tokenid,
                                  final String trainno,final String coachno,final String latitube,final String longitude,
                                  final String address) {

        // Two parallel lists: position i of each belongs to the same photo row, which pairs
        // coachAreaId[i] with its image when the request is built.
        final ArrayList<File> mArrayphotos = new ArrayList<>();
        final ArrayList<Integer> mArrayCoachId = new ArrayList<>();

        Cursor res_photos_bytoken = db.getPhotoByTokenid(phototoken);
        if (res_photos_bytoken.moveToFirst()) {
            do {

                // Photo files live in a folder named after the app under external storage; column
                // 1 gives the file name and column 2 the coach area id.
                mArrayphotos.add(new File(Environment.getExternalStorageDirectory() + "/" +
                        getApplicationContext().getString(R.string.app_name), res_photos_bytoken.getString(1)));
                mArrayCoachId.add(res_photos_bytoken.getInt(2));
            } while (res_photos_bytoken.moveToNext());

        }
        res_photos_bytoken.close();

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, Urls.URL_SAVE_REPORT_DATA,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {

                        GemsUtils.removeProgressDialog();
                        // The raw response bytes are decoded with the platform default charset
                        // before being parsed as JSON.
                        String resultResponse = new String(response.data);

                        try {
                            JSONObject result = new JSONObject(resultResponse);
                            int success = result.getInt("success");

                            if (success == 1) {
                                // Inside this listener tokenid is the method parameter, which
                                // hides the field of the same name, so the uploaded report is the
                                // one marked.
                                db.updateReportStatus(tokenid, MainActivity.REPORT_SYNCED_WITH_SERVER);

                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON, or lacks an integer success, lands here
                            // and leaves the report unsynced.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Unexpected reply from the server", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> map = new HashMap<>();
                map.put("supid", String.valueOf(supid));
                map.put("empid", String.valueOf(empid));
                map.put("empname",name);
                map.put("branchId", String.valueOf(branchid));
                map.put("orgID", String.valueOf(orgid));
                map.put("pageId", String.valueOf(pageid));

                map.put("photoToken", phototoken);

                map.put("created_date", date);
                map.put("tokenid", tokenid);
                map.put("train_no", trainno);
                map.put("coach_no", coachno);
                map.put("latitude",latitube);
                map.put("longitude",longitude);
                map.put("address",address);
                // Always Y, so every synced report is sent as submitted.
                map.put("is_submit","Y");

                // Photo coach-area ids are sent as indexed fields, a single photo's too. For
                // three photos this yields coachAreaId[0] to coachAreaId[2], lined up by index
                // with image[0] to image[2]; one photo's coachAreaId[0] goes with its "image".
                for (int i = 0; i < mArrayphotos.size(); i++) {
                    map.put("coachAreaId[" + i + "]", String.valueOf(mArrayCoachId.get(i)));
                }
                return map;
            }

            // With one photo the part is named image; otherwise each part is named image[i]. With
            // no photos the loop does nothing and no file part is sent.
            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // All file names share one timestamp. In the multi-photo branch the index is
                // appended straight after it, so a timestamp of 500 with i = 2 gives img_5002.jpg.
                long imagename = System.currentTimeMillis();

                try {
                    if (mArrayphotos.size() == 1) {
                        // Each photo is decoded into a full Bitmap and then re-encoded, so memory
                        // use grows with image size.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(),
                                Uri.fromFile(mArrayphotos.get(0).getAbsoluteFile()));
                        params.put("image", new DataPart("img_" + imagename + ".jpg", getFileDataFromDrawable(bitmap)));
                    } else {
                        for (int i = 0; i < mArrayphotos.size(); i++) {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(),
                                    Uri.fromFile(mArrayphotos.get(i).getAbsoluteFile()));
                            Log.e("MainActivity", "API : " + mArrayphotos.get(i).getAbsolutePath());
                            // The index i matches the coachAreaId[i] field added in getParams,
                            // because both loops walk the same list positions.
                            params.put("image[" + i + "]", new DataPart("img_" + imagename + i + ".jpg", getFileDataFromDrawable(bitmap)));
                        }


                    }
                } catch (IOException e) {
                    // A photo that can't be read fails the whole upload, so the report stays
                    // unsynced rather than being marked synced without it.
                    throw new IllegalStateException("A photo of the report could not be read", e);
                }
                return params;
            }

        };

        // Only queued here; Volley sends it on its own threads and calls the listeners later.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(multipartRequest);
    }

    /**
     * Sends one survey answer as a form POST. A reply with success == 1 marks the survey row as
     * synced; any other reply leaves it for the next sync.
     */
    private void saveFeedbackOnline(final int surveyid,
                                    final String fullname,
                                    final String phoneno,
                                    final String emailid,
                                    final int branchid,
                                    final int indid,
                                    final int pageid,
                                    final int pageconid,
                                    final String value,
                                    final int orgid,
                                    final String tokenid,
                                    final String reportToken,
                                    final String date,
                                    final String trainno,
                                    final String coachno) {

        // Only success == 1 marks the survey; any other value leaves its status untouched.
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);

                    if (result.getInt("success") == 1) {
                        db.updateSurveyStatus(surveyid, 1);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not JSON, or lacks an integer success, leaves the survey
                    // unsynced.
                    Toast.makeText(getApplicationContext(), "Unexpected reply from the server", Toast.LENGTH_SHORT).show();
                }
            }

        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };

        // Form POST whose fields come from getParams.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Urls.URL_FEEDBACK_SUBMIT, responseListener, errorListener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("fullname",fullname);
                params.put("phoneno",phoneno);
                params.put("emailid",emailid);
                params.put("branchId", String.valueOf(branchid));
                params.put("indId", String.valueOf(indid));
                params.put("orgID",  String.valueOf(orgid));
                params.put("reportToken",reportToken);
                // token carries the survey's own token, while reportToken links the survey to its
                // report.
                params.put("token", tokenid);
                params.put("trainno",trainno);
                params.put("coachno",coachno);
                // Fixed value: every survey sent from here is labelled offline.
                params.put("survey_type","offline");
                params.put("pageid", String.valueOf(pageid));
                params.put("pageConid", String.valueOf(pageconid));
                params.put("values",value);
                params.put("date",date);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params=new HashMap<>();
                // Declares the form encoding that Volley uses for the body it builds from
                // getParams.
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }


    /**
     * Encodes the bitmap as JPEG at quality 100 and returns the whole result as one in-memory byte
     * array.
     */
    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Starts one upload per unsynced report and then one per unsynced survey. The survey cursor is
     * used here only for its count; callSurveySection queries again to send the rows. Report and
     * survey requests are queued independently, so they may finish in any order.
     */
    private void syncData() {

        Cursor res_report_bref = db.getUnsyncedReport();
        Cursor res_survey_bref = db.getUnsyncedSurvey();
        int unsyncedSurveys = res_survey_bref.getCount();
        res_survey_bref.close();

        // Reports and surveys are sent while either has rows waiting; only when neither has is
        // "Already Synced" shown.
        if(res_report_bref.getCount()>0 || unsyncedSurveys>0) {
            GemsUtils.showToast(getApplicationContext(),"your data syncing start");
        if (res_report_bref.moveToFirst()) {
            do {

                // Argument order follows saveReportOnline's parameters: columns 1 to 8, then 10 to
                // 15. Column 9 is not sent.
                saveReportOnline(
                        res_report_bref.getInt(1),
                        res_report_bref.getInt(2),
                        res_report_bref.getString(3),
                        res_report_bref.getInt(4),
                        res_report_bref.getInt(5),
                        res_report_bref.getInt(6),
                        res_report_bref.getString(7),
                        res_report_bref.getString(8),
                        res_report_bref.getString(10),
                        res_report_bref.getString(11),
                        res_report_bref.getString(12),
                        res_report_bref.getString(13),
                        res_report_bref.getString(14),
                        res_report_bref.getString(15));

            } while (res_report_bref.moveToNext());
        }

        callSurveySection();
     // Shown as soon as every request is queued, before any server reply; rows are marked synced
     // only later, in the response listeners.
     GemsUtils.showToast(getApplicationContext(),"your data has been synced");
    }else {
            GemsUtils.showToast(getApplicationContext(),"Already Synced");
        }
        // Closed after both branches; the report cursor is needed until the loop has passed its
        // values on.
        res_report_bref.close();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the registration in onStart. Unregistering a receiver that is not registered
        // throws, so the two callbacks must stay matched.
        unregisterReceiver(broadcastReciever);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is called on connectivity broadcasts matching this filter while the
        // activity is started.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(broadcastReciever,intentFilter);
    }



    /**
     * Reads the version text from the app's store page (the system property calvivia.store_url sets
     * its address) by a fixed CSS path. A network error, or a page without that element, returns
     * null.
     */
    public static class VersionChecker extends AsyncTask<String, String, String> {

        /**
         * Written on the background thread and returned from doInBackground. An AsyncTask instance
         * runs only once, so a failed run returns the initial null.
         */
        String newVersion;
        @Override
        protected String doInBackground(String... params) {
            try {
                // A 30-second timeout applies to the page fetch. If the selector matches nothing,
                // first() returns null, and the ownText call throws a runtime exception that the
                // catch below absorbs.
                newVersion = Jsoup.connect(System.getProperty("calvivia.store_url", "https://play.google.com/store/apps/details?id=com.calvivia" + "&hl=en"))
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)")
                        .first()
                        .ownText();

            } catch (IOException | RuntimeException e) {
                // IOException and RuntimeException are both caught, so a failure never reaches the
                // caller; onPostExecute receives whatever newVersion holds.
                e.printStackTrace();
            }
            return newVersion;
        }

    }
}
