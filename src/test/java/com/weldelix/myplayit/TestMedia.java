/*
 * Test helpers set FakeMediaProvider up under the "media" authority, write real WAV files into the
 * cache directory and index each one with its path, duration and date taken. fromSplash reaches a
 * screen the way a user does, by tapping a labelled splash button and returning the intent that
 * tap started. rows forces a list to lay out so its children exist, and rowNames and texts flatten
 * what those rows show into strings that can be compared.
 */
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
    /**
     * Every added file lives at root/folder/name, which path() rebuilds without touching the disk.
     */
    public static final File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "media");

    public static void register() {
        // "media" is the MediaStore authority, so MediaStore URIs used through the content
        // resolver reach FakeMediaProvider.
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
    }

    /** Writes a playable file at root/folder/name and indexes it; returns its row uri. */
    public static Uri add(Uri table, String folder, String name, long durationMs, long dateTaken) throws IOException {
        File file = new File(new File(root, folder), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The length is capped at 60 s and multiplied by 4 bytes per millisecond: 1000 ms
            // gives 4000 bytes, and any longer duration gives 240000.
            out.write(wav((int) Math.min(durationMs, 60_000) * 4));
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        values.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
        // The indexed duration is the value passed in, even when it is longer than the written
        // sound.
        return RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    /** A playable sound: a WAV header and size bytes of 4 kHz 8-bit mono samples (4 bytes a millisecond). */
    static byte[] wav(int size) {
        // A 44-byte header comes before the samples, and WAV stores its numbers little-endian.
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + size).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 + size, the file length minus 8; the fmt chunk declares PCM, one
        // channel, 4000 samples and 4000 bytes a second, 1-byte blocks and 8 bits a sample.
        b.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(4000).putInt(4000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(size);
        for (int i = 0; i < size; i++) {
            // Unsigned 8-bit samples centre on 128, so an amplitude of 60 keeps every value
            // between 68 and 188.
            b.put((byte) (128 + 60 * Math.sin(i / 3.0)));
        }
        return b.array();
    }

    public static Uri addVideo(String folder, String name, long durationMs, long dateTaken) throws IOException {
        return add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, folder, name, durationMs, dateTaken);
    }

    public static String path(String folder, String name) {
        return new File(new File(root, folder), name).getPath();
    }

    public static android.content.Intent next() {
        // Pops the next activity intent the application started, or null if none is left.
        return org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the launcher, taps its button with this label and returns the intent it started. */
    public static android.content.Intent fromSplash(String label) {
        android.app.Activity splash = Robolectric.buildActivity(com.weldelix.myplayit.Activity.Splash_Screen.class).setup().get();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        splash.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // Throws if no view on the splash screen shows the label.
        found.get(0).performClick();
        return next();
    }

    /** The rows a list shows, after the main looper has laid them out. */
    public static java.util.List<View> rows(android.app.Activity activity, int listId) {
        return rows(activity.findViewById(listId));
    }

    /** The rows of the first list at or below view. */
    public static java.util.List<View> rows(View view) {
        // Idling first lets posted adapter updates run before the rows are read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewGroup list = (ViewGroup) view;
        // Follows first children down to the RecyclerView; a non-group view on the way would fail
        // the cast.
        while (!(list instanceof androidx.recyclerview.widget.RecyclerView)) {
            list = (ViewGroup) list.getChildAt(0);
        }
        // An exact 1080 by 4000 measure and layout make the list create its rows; only the rows
        // that fit in that height are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        java.util.List<View> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The first line each row shows. */
    public static java.util.List<String> rowNames(android.app.Activity activity, int listId) {
        return rowNames(activity.findViewById(listId));
    }

    public static java.util.List<String> rowNames(View list) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (View row : rows(list)) {
            // The first visible TextView in a row gives its name.
            names.add(texts(row).split("\n")[0]);
        }
        return names;
    }

    /** Every text the view tree shows, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Only visible TextViews count, and the depth-first order gives each row's texts in layout
        // order.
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
