/*
 * Fills a send-screen tab from the audio media table, grouped by each file's parent folder, so
 * tapping a folder's row picks every song in it.
 */
package app.lock;

import android.content.Context;
import android.provider.MediaStore;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The device's music folders; a row stands for all the folder's songs.
 */
public class MusicFolderFragment extends SelectFilesFragment {
    @Override
    protected LinkedHashMap<String, List<String>> loadItems(Context context) {
        return queryFiles(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true);
    }
}
