/*
 * Signs an employee in by ID while a supervisor session is active, then caches reference data for
 * offline use. A tap on the login button posts the trimmed ID to the login endpoint. On success,
 * the first returned record becomes the stored user, two more requests refresh coach areas and
 * feedback pages in the local database, and control moves to the user info screen. The logout link
 * clears the supervisor session and opens the supervisor login. Each request checks connectivity
 * first, shows the shared progress dialog, and removes it in both its success and error listeners.
 */
package com.calvivia;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calvivia.activities.UserInfoActivity;
import com.calvivia.model.UserData;
import com.calvivia.util.DatabaseHelper;
import com.calvivia.util.GemsUtils;
import com.calvivia.util.SharedPrefmanager;
import com.calvivia.util.Urls;
import com.calvivia.util.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmpLoginActivity extends AppCompatActivity {

    EditText etUsername;
    Button btnLogin;
    TextView tvLogout;
    /**
     * Local store used by both refresh methods; it is created in onCreate before any click can
     * reach them.
     */
    private DatabaseHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp_login);
        db = new DatabaseHelper(this);

        btnLogin = findViewById(R.id.btn_login);
        etUsername = findViewById(R.id.et_login_username);
        tvLogout = findViewById(R.id.tv_login_logout);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent when the helper reports the ID field as empty.
                if (GemsUtils.isEmptyEdittextField(etUsername))
                    return;
                checkEmployeeId(etUsername.getText().toString().trim());
            }
        });

        tvLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing before starting the supervisor login removes this screen from the back
                // stack, so Back cannot return to it.
                SharedPrefmanager.getInstance(EmpLoginActivity.this).logoutSupervisor();
                finish();
                startActivity(new Intent(EmpLoginActivity.this, SupLoginActivity.class));
            }
        });


    }

    /**
     * Posts the ID as form field "userid" with "usertype" set to "employee". The reply must be
     * JSON holding "success", "message" and a "data" array.
     */
    private void checkEmployeeId(final String empid) {
        if (!GemsUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "Internet is required!", Toast.LENGTH_SHORT).show();
            return;
        }

        GemsUtils.showProgressDialog(EmpLoginActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Urls.URL_LOGIN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GemsUtils.removeProgressDialog();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any "success" value other than 1 shows the server's message and stores
                    // nothing. A missing key throws JSONException, which the handler below turns
                    // into a generic toast.
                    if (jsonObject.getInt("success") == 1) {

                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        // Only the first record is used, and an empty "data" array throws
                        // JSONException. For example, a reply of
                        // {"success":1,"message":"ok","data":[]} shows the message and then
                        // "Unexpected reply from the server".
                        JSONObject data = jsonArray.getJSONObject(0);

                        // Every key read here must be present, or getString throws and no user is
                        // stored. The nineteenth constructor argument is an empty string, not a
                        // value from the reply.
                        UserData user = new UserData(data.getString("userid"), data.getString("userRandId")
                                , data.getString("username"), data.getString("db_phone"), data.getString("email")
                                , data.getString("usertype"), data.getString("orgID"), data.getString("branchID")
                                , data.getString("industryID"), data.getString("orgName"), data.getString("branchName")
                                , data.getString("reportLimit"), data.getString("feedbackLimit"), data.getString("address")
                                , data.getString("pincode"), data.getString("cityID"), data.getString("stateID"), data.getString("aboutme")
                                , "", data.getString("createdDate"), data.getString("updatedDate"));

                        // The user is saved before the follow-up requests and the screen change,
                        // so the next screen can read it.
                        SharedPrefmanager.getInstance(getApplicationContext()).userLogin(user);
                        // Both calls only queue requests and return at once. Their responses
                        // arrive after finish() below and still write through this instance's db.
                        getCoachAreaData();
                        loadPagesData(data.getString("branchID"));
                        // Finishing first means Back from the user info screen does not lead back
                        // to this login form.
                        finish();
                        startActivity(new Intent(getApplicationContext(), UserInfoActivity.class));
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Unexpected reply from the server", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GemsUtils.removeProgressDialog();
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();

                map.put("userid", empid);
                map.put("usertype", "employee");

                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Declares the body as URL-encoded form fields, matching the map returned by
                // getParams.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        VolleySingleton.getInstance(EmpLoginActivity.this).addToRequestQueue(stringRequest);

    }


    /**
     * Refreshes the local coach area table. Offline, it keeps whatever rows are cached and shows a
     * toast only when the table is empty. Online, it posts with no parameters and replaces the
     * table with the reply.
     */
    private void getCoachAreaData() {


        if (!GemsUtils.isNetworkAvailable(this)) {
            // The cursor is used only for its row count and is closed at once.
            Cursor coachAreas = db.getCoachArea();
            int coachAreaCount = coachAreas.getCount();
            coachAreas.close();
            if (coachAreaCount <= 0) {
                Toast.makeText(this, "Internet is required!", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {

            GemsUtils.showProgressDialog(this);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, Urls.URL_COACH_AREA, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    GemsUtils.removeProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("success") == 1) {
                            // Old rows are deleted only after a reply with success 1, so a failed
                            // request or error reply keeps the cached list. A JSONException later
                            // in the loop leaves only the rows added before it.
                            db.deleteCoachAreaData();

                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                // The ID arrives as a string and must hold a decimal integer.
                                // Integer.parseInt throws NumberFormatException, which the
                                // JSONException handler does not catch.
                                db.addCoachArea(Integer.parseInt(jsonObject1.getString("coachAreaId")),
                                        jsonObject1.getString("coachAreaName"));
                            }


                        } else {
                            Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Unexpected reply from the server", Toast.LENGTH_SHORT).show();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    GemsUtils.removeProgressDialog();
                    Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();


                    return map;
                }
            };

            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
        }

    }

    /**
     * Rebuilds a three-level local tree from the reply for the given branch: pages, their content
     * items, and each item's rating options. The request requires a connection, and offline the
     * cached tree is left as is.
     */
    private void loadPagesData(final String branchid) {
        if (!GemsUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "Internet is required!", Toast.LENGTH_SHORT).show();
            return;
        }
        GemsUtils.showProgressDialog(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Urls.URL_FEEDBACK_PAGE_CONTENT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GemsUtils.removeProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("success") == 1) {

                        // All three tables are cleared before any insert, so the cache holds only
                        // the rows of this reply.
                        db.deletePage();
                        db.deletePageContent();
                        db.deletePageContentRate();

                        JSONArray jsonArray = jsonObject.getJSONArray("beatle_industry");

                        // Only the first element of "beatle_industry" is read; an empty array
                        // throws JSONException after the tables are already cleared.
                        JSONObject jsonObject1 = jsonArray.getJSONObject(0);

                        JSONArray jsonArray1 = jsonObject1.getJSONArray("pages");

                        for (int i = 0; i < jsonArray1.length(); i++) {
                            JSONObject jsonObject2 = jsonArray1.getJSONObject(i);
                            db.addPages(jsonObject2.getString("pid"), jsonObject2.getString("pagename"), jsonObject2.getString("pagetype"));

                            JSONArray jsonArray2 = jsonObject2.getJSONArray("pageContent");

                            for (int j = 0; j < jsonArray2.length(); j++) {

                                JSONObject jsonObject3 = jsonArray2.getJSONObject(j);

                                // Each content row is linked to its page through the outer page's
                                // "pid".
                                db.addPageContent(jsonObject3.getString("pageConId"), jsonObject3.getString("pageConTitle")
                                        , jsonObject3.getString("pageselection"), jsonObject2.getString("pid"));

                                JSONArray jsonArray3 = jsonObject3.getJSONArray("pageRatings");
                                for (int k = 0; k < jsonArray3.length(); k++) {

                                    JSONObject jsonObject4 = jsonArray3.getJSONObject(k);

                                    // Each rating row is keyed by its content item's "pageConId",
                                    // with "rate" and "param" taken from the rating object.
                                    db.addPageContentRate(jsonObject3.getString("pageConId"), jsonObject4.getString("rate")
                                            , jsonObject4.getString("param"));

                                }
                            }
                        }

                    } else {
                        Toast.makeText(EmpLoginActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Unexpected reply from the server", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GemsUtils.removeProgressDialog();
                Toast.makeText(EmpLoginActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();

                // The branch is sent under the key "branchId", taken from the login record's
                // "branchID" field.
                map.put("branchId", branchid);
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        VolleySingleton.getInstance(EmpLoginActivity.this).addToRequestQueue(stringRequest);
    }


}
