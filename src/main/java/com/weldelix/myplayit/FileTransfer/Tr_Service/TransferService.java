/*
 * Each matching start command gets a background thread. It opens one socket to the device, writes
 * each file as a UTF name, an 8-byte length and the raw bytes, then stops the service for that
 * start id. Commands with another action, or a null intent, are ignored, and START_NOT_STICKY
 * keeps the system from restarting the service after it is killed.
 */
package com.weldelix.myplayit.FileTransfer.Tr_Service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;

import app.lock.DeviceInfo;

/**
 * Sends files to another device. For each file the stream carries its name, its length and its
 * bytes; the connection closes after the last one.
 */
public class TransferService extends Service {
    public static final String ACTION_START_TRANSFER = "com.weldelix.myplayit.START_TRANSFER";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_START_TRANSFER.equals(intent.getAction())) {
            DeviceInfo device = intent.getParcelableExtra("com.weldelix.myplayit.DEVICE");
            ArrayList<Uri> files = intent.getParcelableArrayListExtra("com.weldelix.myplayit.URLS");
            new Thread(() -> {
                send(device, files);
                // stopSelf(startId) stops the service only if no later start has arrived, so a
                // transfer started afterwards keeps the service running.
                stopSelf(startId);
            }).start();
        }
        return START_NOT_STICKY;
    }

    private void send(DeviceInfo device, ArrayList<Uri> files) {
        try (Socket socket = new Socket(device.getHost(), device.getPort());
             DataOutputStream out = new DataOutputStream(socket.getOutputStream())) {
            byte[] buffer = new byte[8192];
            for (Uri uri : files) {
                File file = new File(uri.getPath());
                // writeUTF prefixes the name with a 2-byte length, so the receiver can read it
                // with readUTF.
                out.writeUTF(file.getName());
                // The receiver needs this length to know where the file's bytes end, because the
                // next name follows with no separator.
                out.writeLong(file.length());
                try (InputStream in = new FileInputStream(file)) {
                    int read;
                    // read returns -1 at end of file, which ends the loop; each pass copies at
                    // most 8192 bytes.
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
            }
            // Flushes before try-with-resources closes the stream and then the socket.
            out.flush();
        } catch (IOException e) {
            // Any I/O failure ends the whole transfer, and the files already sent are not sent
            // again.
            Log.e("TransferService", "transfer to " + device.getName() + " failed", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
