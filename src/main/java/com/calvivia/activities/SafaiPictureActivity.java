/*
 * Photographs coach areas with the camera, tags each picture with a coach area chosen from the
 * local database, and submits the set as one report with the user, supervisor, train, coach and
 * location fields. onCreate loads the stored user and supervisor and reads the page id, which sets
 * the title and is stored with the report. It also fills the coach-area list, or clears both
 * sessions and opens the supervisor login when no areas are stored. Each captured picture is
 * handed to the grid adapter as a Base64 PNG string with its area id. The save paths read the
 * pictures from mArrayUriGallery, the list the adapter was built with. On Done, with GPS on, the
 * set is posted as a multipart request when a network is available, or else written to external
 * storage and recorded as an unsynced report; both paths then reopen MainActivity.
 */
package com.calvivia.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvivia.MainActivity;
import com.calvivia.R;
import com.calvivia.SupLoginActivity;
import com.calvivia.adapter.GalleryAdapter;
import com.calvivia.model.CoachAreaData;
import com.calvivia.model.ImageData;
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
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SafaiPictureActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set once in init() and read again each time Done is pressed.
     */
    boolean isGPSEnabled = false;
    RecyclerView rvGallery;
    /**
     * Request code sent with the camera intent in getpictures() and matched in onActivityResult().
     */
    private final int PICK_IMAGE_CAMERA = 1;
    private static final int CAMERA_PHOTO = 111;
    private ImageView ivDone;
    private ImageView ivCancel;
    private ImageView ivNoPictures;
    private TextView tvTitle;
    public static Button btnTakePicture;
    /**
     * Latest camera thumbnail, kept until the user picks its coach area in the dialog.
     */
    private Bitmap bitmap;
    /**
     * A new list is made on every onCreate, so a new screen starts with no pictures. Each
     * ImageData holds a Base64 PNG string and a coach area id.
     */
    private static List<ImageData> mArrayUriGallery;
    /**
     * Id and name pairs for each coach area, in cursor order, used to map a name chosen in the
     * dialog back to its id.
     */
    List<CoachAreaData> mArrayCoachArea;
    private DatabaseHelper db;
    private ArrayAdapter<String> arrayAdapterCoachArea;
    private GalleryAdapter galleryAdapter;
    /**
     * From the "pageid" extra, 0 when absent; 2 and 3 choose the title, and the value is sent as
     * pageId and stored with the report.
     */
    private int pageid;
    String imageEncoded;

    private Uri filePath;
    LocationManager locationManager;
    LocationListener locationListener;
    /**
     * The logged-in user; dataSup is the supervisor. Both feed the id and name fields of the
     * report.
     */
    UserData data;
    UserData dataSup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safai_picture);
        data = SharedPrefmanager.getInstance(this).getUser();
        dataSup = SharedPrefmanager.getInstance(this).getSuperUser();

        // With no extra the value is 0, which matches neither branch below, so the layout's own
        // title stays.
        pageid = getIntent().getIntExtra("pageid", 0);
        db = new DatabaseHelper(this);
        mArrayUriGallery = new ArrayList<>();
        mArrayCoachArea = new ArrayList<>();

        rvGallery = findViewById(R.id.rv_safai_pictures);

        btnTakePicture = findViewById(R.id.btn_safai_take_picture);
        ivCancel = findViewById(R.id.iv_safai_cancel);
        ivDone = findViewById(R.id.iv_safai_done);
        ivNoPictures = findViewById(R.id.iv_safai_empty);
        tvTitle = findViewById(R.id.tv_safai_title);

        btnTakePicture.setOnClickListener(this);
        ivCancel.setOnClickListener(this);
        ivDone.setOnClickListener(this);

        if (pageid == 2) {
            tvTitle.setText("Before safai picture");
        } else if (pageid == 3) {
            tvTitle.setText("After safai picture");
        }
        // The cursor is only counted here and then closed; getCoachAreaDataOffline() opens a fresh
        // one to read the rows.
        Cursor coachAreas = db.getCoachArea();
        int coachAreaCount = coachAreas.getCount();
        coachAreas.close();
        // Without coach areas no picture could be tagged. finish() only schedules the close, so
        // init() and the adapter setup below still run in the other branch.
        if (coachAreaCount > 0) {
            getCoachAreaDataOffline();
        } else {
            SharedPrefmanager.getInstance(this).logout();
            SharedPrefmanager.getInstance(this).logoutSupervisor();
            finish();
            Intent intent = new Intent(getApplicationContext(), SupLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        init();

        // The adapter gets the same list object that the save paths later read.
        galleryAdapter = new GalleryAdapter(SafaiPictureActivity.this, mArrayUriGallery);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(SafaiPictureActivity.this,
                GemsUtils.autoAdjustColumns(SafaiPictureActivity.this, 120), GridLayoutManager.VERTICAL, false);
        rvGallery.setLayoutManager(gridLayoutManager);
        rvGallery.setAdapter(galleryAdapter);
    }

    private void init() {
        // Both branches register the same GPS listener; the only difference is that the settings
        // prompt is shown first when the GPS provider is off. Fixes arrive at most every 1000 ms
        // and after 10 m of movement, and MyLocationListener's static latitude, longitude and
        // address are read at save time.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isGPSEnabled) {
            locationListener = new MyLocationListener(this);
            // With neither fine nor coarse location permission granted, no updates are requested
            // and no permission is asked for. The listener has already been created, so
            // onDestroy() still has one to pass to removeUpdates.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    1000,
                    10, locationListener);
        } else {
            GemsUtils.showSettingsAlert(SafaiPictureActivity.this);
            locationListener = new MyLocationListener(this);
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    1000,
                    10, locationListener);
        }

    }

    @Override
    public void onClick(View v) {
        // Only the three views registered in onCreate reach this switch.
        switch (v.getId()) {
            case R.id.btn_safai_take_picture:
                getpictures();
                break;
            case R.id.iv_safai_cancel:
                finish();
                break;
            case R.id.iv_safai_done:
                // The GPS state is read again here, so GPS turned on from the settings prompt is
                // picked up; the listener init() registered keeps waiting for its fixes.
                isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (isGPSEnabled) {
                    // The network check chooses the path here; saveImageOnline() checks it again
                    // before building the request.
                    if (GemsUtils.isNetworkAvailable(this)) {
                        saveImageOnline();
                    } else {
                        saveImageOffline();
                    }
                } else {
                    GemsUtils.showSettingsAlert(SafaiPictureActivity.this);
                }
                break;
        }
    }

    private void saveImageOnline() {
        // With no pictures only a toast is shown, and the screen stays open.
        if (mArrayUriGallery.isEmpty()) {
            GemsUtils.showToast(this, "Take Selfie First");
        } else {
            if (!GemsUtils.isNetworkAvailable(this)) {
                Toast.makeText(this, "Internet is required!", Toast.LENGTH_SHORT).show();
            } else {
                // The 36-character token is sent as photoToken and stored in the local report row,
                // which ties the two records together.
                final String phototoken = GemsUtils.generateTokenKey(36);
                // The progress dialog is removed in both the success and error listeners.
                GemsUtils.showProgressDialog(SafaiPictureActivity.this);
                VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, Urls.URL_SAVE_REPORT_DATA,
                        new Response.Listener<NetworkResponse>() {
                            @Override
                            public void onResponse(NetworkResponse response) {
                                GemsUtils.removeProgressDialog();
                                try {
                                    // A missing "success" or "message" key makes getInt or
                                    // getString throw, and the catch below shows a generic toast
                                    // instead.
                                    JSONObject obj = new JSONObject(new String(response.data));
                                    if (obj.getInt("success") == 1) {
                                        Toast.makeText(SafaiPictureActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                                        // The accepted report is kept locally, marked as already
                                        // synced with the server.
                                        db.addReport(dataSup.getUserId(), data.getUserId(), data.getUsername(), data.getBranchID(),
                                                data.getOrgID(), "" + pageid, phototoken, GemsUtils.getTodayDateTime(), GemsUtils.getTodayDate(),
                                                SharedPrefmanager.getInstance(SafaiPictureActivity.this).getTokenid(), SharedPrefmanager.getInstance(SafaiPictureActivity.this).getTrainNo(),
                                                SharedPrefmanager.getInstance(SafaiPictureActivity.this).getCoachNo(), "" + MyLocationListener.latitude,
                                                "" + MyLocationListener.longitude, MyLocationListener.address, MainActivity.REPORT_SYNCED_WITH_SERVER);
                                        // The screen is closed only on success; on a failure reply
                                        // it stays open with its pictures, so Done can be pressed
                                        // again.
                                        finish();
                                        startActivity(new Intent(SafaiPictureActivity.this, MainActivity.class));

                                    } else {
                                        Toast.makeText(SafaiPictureActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(SafaiPictureActivity.this, "Unexpected reply from the server", Toast.LENGTH_SHORT).show();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                GemsUtils.removeProgressDialog();
                                Toast.makeText(SafaiPictureActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put("supid", dataSup.getUserId());
                        params.put("empid", data.getUserId());
                        params.put("empname", data.getUsername());
                        params.put("branchId", data.getBranchID());
                        params.put("orgID", data.getOrgID());
                        params.put("pageId", "" + pageid);
                        params.put("photoToken", phototoken);
                        params.put("created_date", GemsUtils.getTodayDateTime());
                        params.put("tokenid", SharedPrefmanager.getInstance(SafaiPictureActivity.this).getTokenid());
                        params.put("train_no", SharedPrefmanager.getInstance(SafaiPictureActivity.this).getTrainNo());
                        params.put("coach_no", SharedPrefmanager.getInstance(SafaiPictureActivity.this).getCoachNo());
                        params.put("latitude", String.valueOf(MyLocationListener.latitude));
                        params.put("longitude", String.valueOf( MyLocationListener.longitude));
                        params.put("address", MyLocationListener.address);
                        params.put("is_submit", "Y");

                        // The coachAreaId[i] keys share their index with the image[i] keys in
                        // getByteData(), which is how each area id is paired with its picture. For
                        // example, two pictures give coachAreaId[0], coachAreaId[1], image[0] and
                        // image[1].
                        for (int i = 0; i < mArrayUriGallery.size(); i++) {
                            ImageData iData = mArrayUriGallery.get(i);
                            params.put("coachAreaId[" + i + "]", String.valueOf(iData.getCoachAreaId()));

                        }
                        return params;
                    }

                    @Override
                    protected Map<String, DataPart> getByteData() {
                        Map<String, DataPart> params = new HashMap<>();
                        // One timestamp is taken per request and the index is appended to it, so
                        // with timestamp T the second picture is named "img_T1.png".
                        long imagename = System.currentTimeMillis();
                        for (int i = 0; i < mArrayUriGallery.size(); i++) {
                            Log.e("mArrayUriGallery", i + " " + mArrayUriGallery.get(i).getCoachAreaId());
                            ImageData iData = mArrayUriGallery.get(i);
                            // The stored Base64 string is decoded to a bitmap and then compressed
                            // to PNG bytes again for the upload.
                            params.put("image[" + i + "]", new DataPart("img_" + imagename + i + ".png", getFileDataFromDrawable(getBitmapFromString(iData.getImgUri()))));
                        }
                        return params;
                    }
                };
                // The request runs on Volley's queue; both listeners are called back later on the
                // main thread.
                VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(multipartRequest);
            }
        }
    }


    private void saveImageOffline() {
        if (mArrayUriGallery.size() == 0) {
            GemsUtils.showToast(this, "Take Selfie First");
        } else {
            // The token links the report row, added once every picture is written, to each photo
            // row added below. Here the report is stored with flag 0.
            final String photoToken = GemsUtils.generateTokenKey(36);
            // Pictures are written in list order, and each one gets its own photo row that carries
            // the shared token.
            for (int i = 0; i < mArrayUriGallery.size(); i++) {
                ImageData iData = mArrayUriGallery.get(i);
                // This toast is shown before that picture's file is written.
                GemsUtils.showToast(this, "we have saved " + (i + 1) + " image out of " + mArrayUriGallery.size());
                // Files go into a folder named after the app at the root of external storage,
                // which is created if it doesn't exist.
                File direct = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
                if (!direct.exists()) {
                    direct.mkdirs();
                }
                // The timestamp has one-second precision, and the index is appended after it, so
                // pictures written in the same second get distinct names, such as
                // "IMG_<stamp>0.jpg" and "IMG_<stamp>1.jpg".
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                String imagename = "IMG_" + timeStamp + i + ".jpg";

                File file = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name), imagename);
                try {
                    file.createNewFile();
                    // The try-with-resources block closes the stream before the photo row is
                    // added.
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        getBitmapFromString(iData.getImgUri()).compress(Bitmap.CompressFormat.PNG, 100, fos);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A picture that can't be written stops the save: the report is not
                    // recorded and the screen stays open.
                    GemsUtils.showToast(this, "Could not save the pictures");
                    return;
                }
                // The photo row is added once its file is written.
                db.addPhotos(imagename, iData.getCoachAreaId(), photoToken, GemsUtils.getTodayDateTime());

            }
            // The report is added only after every picture has been written, and it is marked as
            // not synced with the server.
            db.addReport(dataSup.getUserId(), data.getUserId(), data.getUsername(), data.getBranchID(), data.getOrgID(),
                    "" + pageid, photoToken, GemsUtils.getTodayDateTime(), GemsUtils.getTodayDate(),
                    SharedPrefmanager.getInstance(this).getTokenid(), SharedPrefmanager.getInstance(this).getTrainNo(), SharedPrefmanager.getInstance(this).getCoachNo(),
                    "" + MyLocationListener.latitude, "" + MyLocationListener.longitude, MyLocationListener.address, MainActivity.REPORT_NOT_SYNCED_WITH_SERVER);

            finish();
            startActivity(new Intent(SafaiPictureActivity.this, MainActivity.class));
        }
    }

    private void getCoachAreaDataOffline() {
        // The names are added in the same order as mArrayCoachArea, so the dialog shows each area
        // once per database row.
        arrayAdapterCoachArea = new ArrayAdapter<>(SafaiPictureActivity.this,
                android.R.layout.select_dialog_singlechoice);
        Cursor cursor = db.getCoachArea();
        // An empty cursor leaves both lists empty; onCreate only calls this method when the count
        // is above zero.
        if (cursor.moveToFirst()) {
            do {

                CoachAreaData model = new CoachAreaData();
                // Column 0 is read as an int id and stored as a string, and column 1 holds the
                // name.
                model.setCoachAreaId(String.valueOf(cursor.getInt(0)));
                model.setCoachAreaName(cursor.getString(1));


                mArrayCoachArea.add(model);
                arrayAdapterCoachArea.add(cursor.getString(1));
            } while (cursor.moveToNext());

        }
        cursor.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the camera request is handled. resultCode is not checked, so a cancelled capture
        // reaches onCaptureImageResult with no data, and the exception that results is caught and
        // printed.
        switch (requestCode) {
            case PICK_IMAGE_CAMERA:
                try {
                    onCaptureImageResult(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void onCaptureImageResult(Intent data) {
        // The "data" extra of an image-capture result holds a small thumbnail bitmap when no
        // output location was given.
        bitmap = (Bitmap) data.getExtras().get("data");
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SafaiPictureActivity.this);
        alertDialog.setIcon(R.mipmap.ic_launcher_beatle);
        alertDialog.setTitle("Select Coach Area :");
        // The dialog can't be cancelled, so every captured picture needs a coach area chosen
        // before it is added.
        alertDialog.setCancelable(false);
        alertDialog.setAdapter(arrayAdapterCoachArea, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String coachNo = arrayAdapterCoachArea.getItem(which);

                String coachAreaId = "";
                // The lookup scans by name, so if two areas share a name, the id of the last one
                // wins.
                for (CoachAreaData m : mArrayCoachArea) {
                    if (Objects.equals(coachNo, m.getCoachAreaName())) {
                        coachAreaId = m.getCoachAreaId();
                    }
                }
                // The id is parsed back to an int; the names come from the same rows as
                // mArrayCoachArea, so a match is found.
                galleryAdapter.setImageInItem(getStringFromBitmap(bitmap), Integer.parseInt(coachAreaId), coachNo);

                dialog.dismiss();
            }
        });
        alertDialog.show();
        // This check runs as soon as the dialog is shown, before an area is chosen, so it sees
        // only the pictures added before this capture.
        if (mArrayUriGallery.size() > 0) {
            btnTakePicture.setText("TAKE ANOTHER PICTURE");
        }
    }

    private void getpictures() {
        try {
            PackageManager packageManager = getPackageManager();
            // The permission is only checked here, never requested; without it the user sees a
            // toast and no camera opens.
            int hasPerm = packageManager.checkPermission(Manifest.permission.CAMERA, getPackageName());
            if (hasPerm == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, PICK_IMAGE_CAMERA);
            } else {
                Toast.makeText(this, "Camera Permission error", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Camera Permission error", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. The stream is not closed here,
     * so the caller still owns it.
     */
    public byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * The location listener that init() registered is released with the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationManager.removeUpdates(locationListener);
    }

    @Override
    public void onBackPressed() {
        // Back doesn't return to the previous screen; it closes this one and starts MainActivity
        // again.
        finish();
        startActivity(new Intent(SafaiPictureActivity.this, MainActivity.class));
    }

    /**
     * Get the bitmap as a Base64 encoded PNG string
     **/
    private String getStringFromBitmap(Bitmap bitmapPicture) {
        final int COMPRESSION_QUALITY = 100;
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        bitmapPicture.compress(Bitmap.CompressFormat.PNG, COMPRESSION_QUALITY,
                byteArrayBitmapStream);
        byte[] b = byteArrayBitmapStream.toByteArray();
        // Base64.DEFAULT inserts line breaks into the output; getBitmapFromString decodes it with
        // the same flag.
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * The reverse of getStringFromBitmap: the Base64 text is decoded to PNG bytes and those bytes
     * to a bitmap.
     */
    private Bitmap getBitmapFromString(String base64) {
        byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }
}
