/*
 * Looks up only the video table and never inserts, so a song or an unindexed path gets null,
 * whereas the platform scanner indexes the file; mimeTypes is ignored.
 */
package stubs;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the host's media scanner, which under Robolectric never calls back: like the host's,
 * it answers each path on a worker thread, with the uri of its row in the media index
 * (FakeMediaProvider), or null when the path has none. Runs and tests install it as a shadow.
 */
@Implements(MediaScannerConnection.class)
public class MediaScannerShadow {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
        new Thread(() -> scan(context, paths, callback)).start();
    }

    private static void scan(Context context, String[] paths, MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            Uri uri = null;
            try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=?", new String[]{path}, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getString(0));
                }
            }
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
        }
    }
}
