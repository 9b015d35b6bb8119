/*
 * Builds a single text line from the shared ScreenSecurity.selectedFiles count and the device name
 * extra; a missing extra shows as "null" through string concatenation.
 */
package com.weldelix.myplayit.FileTransfer.Tr_Screen.CollectData;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.lock.ScreenSecurity;

/**
 * Shows the transfer to the device named by "deviceName".
 */
public class Tr_CollectData_Screen extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView status = new TextView(this);
        status.setText("Sending " + ScreenSecurity.selectedFiles.size() + " files to " + getIntent().getStringExtra("deviceName"));
        setContentView(status);
    }
}
