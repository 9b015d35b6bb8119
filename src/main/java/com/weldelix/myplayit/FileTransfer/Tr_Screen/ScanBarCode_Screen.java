/*
 * Sets one instruction text as the whole content view; nothing is scanned, read or returned, and
 * no result is set for the caller.
 */
package com.weldelix.myplayit.FileTransfer.Tr_Screen;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The QR-code scan screen. Scanning needs the camera, a device that is not rebuilt here: the
 * screen only opens.
 */
public class ScanBarCode_Screen extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView hint = new TextView(this);
        hint.setText("Scan the QR code of the receiving device");
        setContentView(hint);
    }
}
