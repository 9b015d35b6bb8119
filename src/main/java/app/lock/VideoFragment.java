/*
 * Queries the same external video collection as VideoFolderFragment through queryFiles, but with
 * the flag false, so each video keeps its own row.
 */
package app.lock;

import android.content.Context;
import android.provider.MediaStore;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The device's videos, one row each.
 */
public class VideoFragment extends SelectFilesFragment {
    @Override
    protected LinkedHashMap<String, List<String>> loadItems(Context context) {
        return queryFiles(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false);
    }
}
