package com.weldelix.myplayit;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubs.FakeMediaProvider;

/**
 * Test helper: the media index stand-in with local files in it, and a reader of what a screen
 * shows.
 */
public class TestMedia {
    public static final File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "media");

    public static void register() {
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
    }

    /** Writes a file of size bytes at root/folder/name and indexes it; returns its row uri. */
    public static Uri add(Uri table, String folder, String name, int size, long durationMs, long dateTaken) throws IOException {
        File file = new File(new File(root, folder), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] bytes = new byte[size];
            for (int i = 0; i < size; i++) {
                bytes[i] = (byte) (name.hashCode() + i);
            }
            out.write(bytes);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        values.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    public static Uri addVideo(String folder, String name, long durationMs, long dateTaken) throws IOException {
        return add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, folder, name, 64, durationMs, dateTaken);
    }

    public static String path(String folder, String name) {
        return new File(new File(root, folder), name).getPath();
    }

    /** Every text the view tree shows, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
