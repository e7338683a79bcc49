package com.calvivia;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown once the day's report limit is met.
 */
public class ReportDoneActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen only shows its layout. It reads no extras and sends nothing.
        setContentView(R.layout.activity_report_done);
    }
}
