/*
 * Fills a send-screen tab from the audio media table, one row per file name; songs with the same
 * file name in different folders share one row.
 */
package app.lock;

import android.content.Context;
import android.provider.MediaStore;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The device's songs, one row each.
 */
public class MusicFragment extends SelectFilesFragment {
    @Override
    protected LinkedHashMap<String, List<String>> loadItems(Context context) {
        return queryFiles(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, false);
    }
}
