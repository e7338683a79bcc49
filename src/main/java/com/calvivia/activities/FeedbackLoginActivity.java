/*
 * Collects the passenger's details before the survey: on the button press, name and phone must be
 * non-blank, then the trimmed name, phone and email are stored through SharedPrefmanager, this
 * screen closes and FeedbackActivity opens.
 */
package com.calvivia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.calvivia.R;
import com.calvivia.util.GemsUtils;
import com.calvivia.util.SharedPrefmanager;

/**
 * Takes the passenger's name, phone and email before the feedback survey; name and phone are
 * required.
 */
public class FeedbackLoginActivity extends AppCompatActivity {

    private EditText etFullname, etPhoneno, etEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_login);

        etFullname = findViewById(R.id.et_feedback_fullname);
        etPhoneno = findViewById(R.id.et_feedback_phoneno);
        etEmail = findViewById(R.id.et_feedback_email);

        findViewById(R.id.btn_feedback_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The || stops at the first blank field, so when both are blank only the name is
                // marked; the phone is marked on a later press. Email may be left empty and is
                // stored as "".
                if (GemsUtils.isEmptyEdittextField(etFullname) || GemsUtils.isEmptyEdittextField(etPhoneno)) {
                    return;
                }
                SharedPrefmanager.getInstance(FeedbackLoginActivity.this).setFeedbackUserDetails(etFullname.getText().toString().trim(),
                        etPhoneno.getText().toString().trim(), etEmail.getText().toString().trim());
                finish();
                startActivity(new Intent(FeedbackLoginActivity.this, FeedbackActivity.class));
            }
        });
    }
}
