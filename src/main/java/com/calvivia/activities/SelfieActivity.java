/*
 * Drives one selfie step of a report. onCreate reads the signed-in employee and supervisor and the
 * pageid extra, and init starts GPS updates into MyLocationListener's static fields. The camera
 * button starts the system capture intent and onActivityResult keeps the returned bitmap; the done
 * button needs that bitmap and GPS on, then uploads when online or writes a file plus database
 * rows when not. Both saves record the report through DatabaseHelper with a sync status and a
 * 36-character photo token, and each that succeeds replaces this screen with MainActivity, as the
 * back button does.
 */
package com.calvivia.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvivia.MainActivity;
import com.calvivia.R;
import com.calvivia.model.UserData;
import com.calvivia.util.DatabaseHelper;
import com.calvivia.util.GemsUtils;
import com.calvivia.util.MyLocationListener;
import com.calvivia.util.SharedPrefmanager;
import com.calvivia.util.Urls;
import com.calvivia.util.VolleyMultipartRequest;
import com.calvivia.util.VolleySingleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The selfie at the start (page id 1) or the end (page id 4) of a report: one camera picture,
 * uploaded at once or kept on the device with its database rows.
 */
public class SelfieActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code that ties the capture intent to the branch in onActivityResult.
     */
    private static final int PICK_IMAGE_CAMERA = 1;
    private ImageView ivSelfie;
    /**
     * Null until a picture comes back; the done button refuses to save while it is null, and a
     * later picture replaces the earlier one.
     */
    private Bitmap bitmap;
    /**
     * 4 marks the after-cleaning selfie and picks the title; any other value, including 0 when the
     * extra is missing, gets the before title. Sent as a string, e.g. "4".
     */
    private int pageid;
    private DatabaseHelper db;
    /**
     * Set once in init and read again on each done press.
     */
    boolean isGPSEnabled = false;
    LocationManager locationManager;
    LocationListener locationListener;
    /**
     * Employee and supervisor read once in onCreate; their ids, name, branch and organisation go
     * into both the upload and the local report row.
     */
    UserData data;
    UserData dataSup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfie);
        data = SharedPrefmanager.getInstance(this).getUser();
        dataSup = SharedPrefmanager.getInstance(this).getSuperUser();
        pageid = getIntent().getIntExtra("pageid", 0);
        db = new DatabaseHelper(this);

        ivSelfie = findViewById(R.id.iv_selfie_picture);
        ((TextView) findViewById(R.id.tv_selfie_title)).setText(pageid == 4 ? "Selfie after safai" : "Selfie before safai");
        findViewById(R.id.btn_selfie_take_picture).setOnClickListener(this);
        findViewById(R.id.iv_selfie_done).setOnClickListener(this);

        // Runs after the views are set, since the settings alert needs the activity's window.
        init();
    }

    private void init() {
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Only used here to prompt; updates are still requested below when GPS is off.
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!isGPSEnabled) {
            GemsUtils.showSettingsAlert(this);
        }
        // The listener writes the static fields that getParams and addReport read later; before
        // any fix they hold 0.0, 0.0 and "".
        locationListener = new MyLocationListener(this);
        // Either location permission is enough; with neither, no updates are requested and saves
        // carry whatever the static fields already hold.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Updates arrive at most every 1000 ms and only after a move of 10 metres or more.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, locationListener);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_selfie_take_picture:
                // Only checks the camera permission; without it the user gets a toast and no
                // permission request is made.
                if (getPackageManager().checkPermission(Manifest.permission.CAMERA, getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PICK_IMAGE_CAMERA);
                } else {
                    Toast.makeText(this, "Camera Permission error", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_selfie_done:
                // The GPS state is read again, so GPS turned on from the settings prompt is picked up
                isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                // Checked in this order: picture first, then GPS, then network, so a missing
                // picture is reported even when GPS is off.
                if (bitmap == null) {
                    GemsUtils.showToast(this, "Take Selfie First");
                } else if (!isGPSEnabled) {
                    GemsUtils.showSettingsAlert(this);
                } else if (GemsUtils.isNetworkAvailable(this)) {
                    saveSelfieOnline();
                } else {
                    saveSelfieOffline();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without an output location the camera returns a small thumbnail in the "data" extra; a
        // cancelled capture keeps the earlier bitmap.
        if (requestCode == PICK_IMAGE_CAMERA && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            bitmap = (Bitmap) data.getExtras().get("data");
            ivSelfie.setImageBitmap(bitmap);
        }
    }

    private void saveSelfieOnline() {
        // Token and time are made once and captured, so the server row and the local row carry the
        // same photo token and created date.
        final String phototoken = GemsUtils.generateTokenKey(36);
        final String createdDate = GemsUtils.getTodayDateTime();
        GemsUtils.showProgressDialog(this);
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, Urls.URL_SAVE_REPORT_DATA,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        GemsUtils.removeProgressDialog();
                        try {
                            // The raw bytes are read as text in the platform's default charset
                            // before parsing.
                            JSONObject obj = new JSONObject(new String(response.data));
                            Toast.makeText(SelfieActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                            // Only a reply with success 1 is recorded locally and leaves the
                            // screen; any other reply keeps it open, and a new press makes a new
                            // token.
                            if (obj.getInt("success") == 1) {
                                addReport(phototoken, createdDate, MainActivity.REPORT_SYNCED_WITH_SERVER);
                                backToReport();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SelfieActivity.this, "Unexpected reply from the server", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        GemsUtils.removeProgressDialog();
                        Toast.makeText(SelfieActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                SharedPrefmanager prefs = SharedPrefmanager.getInstance(SelfieActivity.this);
                Map<String, String> params = new HashMap<>();
                params.put("supid", dataSup.getUserId());
                params.put("empid", data.getUserId());
                params.put("empname", data.getUsername());
                params.put("branchId", data.getBranchID());
                params.put("orgID", data.getOrgID());
                params.put("pageId", "" + pageid);
                params.put("photoToken", phototoken);
                params.put("created_date", createdDate);
                params.put("tokenid", prefs.getTokenid());
                params.put("train_no", prefs.getTrainNo());
                params.put("coach_no", prefs.getCoachNo());
                params.put("latitude", String.valueOf(MyLocationListener.latitude));
                params.put("longitude", String.valueOf(MyLocationListener.longitude));
                params.put("address", MyLocationListener.address);
                // The upload is marked as submitted in the same request.
                params.put("is_submit", "Y");
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Full-quality JPEG of the bitmap; the part is sent under the field name "image"
                // with a file name from the current milliseconds.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                params.put("image", new DataPart("img_" + System.currentTimeMillis() + ".jpg", bos.toByteArray()));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(multipartRequest);
    }

    /**
     * The picture goes into the app's folder on external storage, where the sync finds it by name.
     */
    private void saveSelfieOffline() {
        final String photoToken = GemsUtils.generateTokenKey(36);
        // A folder named after the app under the external storage root; mkdirs returns false when
        // it already exists, and that result is not needed.
        File folder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
        folder.mkdirs();
        // File name from the current local time to the second, in yyyyMMdd_HHmmss form.
        String imagename = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".jpg";
        // The stream is closed by try-with-resources; on a write failure nothing is recorded in
        // the database and the screen stays open.
        try (FileOutputStream fos = new FileOutputStream(new File(folder, imagename))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Could not save the selfie", Toast.LENGTH_SHORT).show();
            return;
        }
        // The photo row ties the file name to the same token the report row carries, so the file
        // and the report can be matched.
        db.addPhotos(imagename, 0, photoToken, GemsUtils.getTodayDateTime());
        // Marked not synced, unlike the online path, which stores REPORT_SYNCED_WITH_SERVER.
        addReport(photoToken, GemsUtils.getTodayDateTime(), MainActivity.REPORT_NOT_SYNCED_WITH_SERVER);
        backToReport();
    }

    /**
     * Writes one report row with the date and the full time kept apart; coordinates become text by
     * concatenation, so 28.6 is stored as "28.6".
     */
    private void addReport(String photoToken, String createdDate, int status) {
        SharedPrefmanager prefs = SharedPrefmanager.getInstance(this);
        db.addReport(dataSup.getUserId(), data.getUserId(), data.getUsername(), data.getBranchID(), data.getOrgID(),
                "" + pageid, photoToken, createdDate, GemsUtils.getTodayDate(), prefs.getTokenid(), prefs.getTrainNo(),
                prefs.getCoachNo(), "" + MyLocationListener.latitude, "" + MyLocationListener.longitude,
                MyLocationListener.address, status);
    }

    private void backToReport() {
        // Finishing first keeps this selfie screen off the back stack under MainActivity.
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public void onBackPressed() {
        // Back never saves; it leaves for MainActivity, and any picture taken is dropped.
        backToReport();
    }

    /**
     * The location listener that init() registered is released with the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationManager.removeUpdates(locationListener);
    }
}
