/*
 * Sends the launch onward by stored sign-in state: an employee session opens UserInfoActivity,
 * otherwise a supervisor session opens EmpLoginActivity, and otherwise the supervisor login form
 * is shown. The form posts the typed id with usertype "supervisor" to Urls.URL_LOGIN through the
 * shared Volley queue. The progress dialog opened before the request is removed in both the
 * success and the error listener. A reply whose success is 1 has its first data row stored as the
 * supervisor, and the screen is replaced by EmpLoginActivity.
 */
package com.calvivia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calvivia.activities.UserInfoActivity;
import com.calvivia.model.UserData;
import com.calvivia.util.GemsUtils;
import com.calvivia.util.SharedPrefmanager;
import com.calvivia.util.Urls;
import com.calvivia.util.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: goes on to the screen of whoever is signed in, or signs a supervisor in.
 */
public class SupLoginActivity extends AppCompatActivity {

    /**
     * Assigned only after the session checks in onCreate, so they stay null whenever the activity
     * goes straight on to another screen.
     */
    EditText etUsername;
    Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The employee session is checked first, so when both sessions are stored the employee
        // screen wins; the return skips setContentView, so no form is ever drawn.
        if (SharedPrefmanager.getInstance(this).isLoggedIn()) {
            finish();
            startActivity(new Intent(this, UserInfoActivity.class));
            return;
        } else if (SharedPrefmanager.getInstance(this).isSuperLoggedIn()) {
            finish();
            startActivity(new Intent(this, EmpLoginActivity.class));
            return;
        }

        setContentView(R.layout.activity_sup_login);
        etUsername = findViewById(R.id.et_sup_login_username);
        btnLogin = findViewById(R.id.btn_sup_login);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only id is marked on the field and sends nothing;
                // otherwise the trimmed text is sent, so "  S1 " goes out as "S1".
                if (GemsUtils.isEmptyEdittextField(etUsername))
                    return;
                checkSupervisorId(etUsername.getText().toString().trim());
            }
        });
    }

    private void checkSupervisorId(final String supid) {
        // Checked before the dialog is opened, so going offline leaves no dialog on screen.
        if (!GemsUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "Internet is required!", Toast.LENGTH_SHORT).show();
            return;
        }

        GemsUtils.showProgressDialog(SupLoginActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Urls.URL_LOGIN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Removed before parsing, so the dialog closes even when the JSON below throws.
                GemsUtils.removeProgressDialog();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The server's message is shown whatever the outcome; if "message" is absent,
                    // getString throws and the catch below ends the handling with nothing stored.
                    Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    if (jsonObject.getInt("success") == 1) {
                        // Only the first element of the data array is used; it must carry userid,
                        // userRandId, username and usertype, or the sign-in is dropped through the
                        // JSONException.
                        JSONObject data = jsonObject.getJSONArray("data").getJSONObject(0);

                        SharedPrefmanager.getInstance(getApplicationContext()).superUserLogin(new UserData(data.getString("userid"),
                                data.getString("userRandId"), data.getString("username"), data.getString("usertype")));
                        // Finishing first takes this screen off the back stack, so back from
                        // EmpLoginActivity does not return to the form.
                        finish();
                        startActivity(new Intent(SupLoginActivity.this, EmpLoginActivity.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
                // Volley calls this when it builds the form-encoded body; supid is the trimmed id
                // captured when the button was pressed.
                Map<String, String> map = new HashMap<>();
                map.put("userid", supid);
                map.put("usertype", "supervisor");
                return map;
            }
        };

        VolleySingleton.getInstance(SupLoginActivity.this).addToRequestQueue(stringRequest);
    }
}
