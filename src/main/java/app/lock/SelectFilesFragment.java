/*
 * Builds one tab of the send screen. A subclass's loadItems supplies named groups of file paths,
 * and onCreateView shows them in a one-column list through an anonymous NameRowAdapter. Whether a
 * row is picked is worked out, not stored: a row is picked when all its paths are in the shared
 * ScreenSecurity.selectedFiles. A tap adds or removes those paths, then writes the new count into
 * the select screen's static text view. Items load once, on the main thread, when the view is
 * created.
 */
package app.lock;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldelix.myplayit.FileTransfer.Tr_Screen.Video_Music_Select_Screen;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A tab of the send screen: named items, each standing for one or more files. A tap picks or
 * unpicks the item's files in ScreenSecurity.selectedFiles and shows how many are picked.
 */
public abstract class SelectFilesFragment extends Fragment {

    /** Each item's name and the paths of its files, in the order they are shown. */
    protected abstract LinkedHashMap<String, List<String>> loadItems(Context context);

    /** Every file of the media table at contentUri, by file name, or by folder name when byFolder. */
    protected static LinkedHashMap<String, List<String>> queryFiles(Context context, Uri contentUri, boolean byFolder) {
        LinkedHashMap<String, List<String>> items = new LinkedHashMap<>();
        // Asks only for the DATA column, the file's path, with no filter or sort order, so rows
        // arrive in the provider's default order.
        Cursor cursor = context.getContentResolver().query(contentUri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                File file = new File(cursor.getString(0));
                // In folder mode, files in different folders with the same folder name merge:
                // /a/Music/x.mp3 and /b/Music/y.mp3 both go under Music.
                String name = byFolder ? file.getParentFile().getName() : file.getName();
                // LinkedHashMap keeps first-seen order, so each item appears where its first file
                // came from the cursor.
                if (!items.containsKey(name)) {
                    items.put(name, new ArrayList<>());
                }
                items.get(name).add(file.getPath());
            }
            cursor.close();
        }
        return items;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        LinkedHashMap<String, List<String>> items = loadItems(inflater.getContext());
        // Copies the entries into a list once so that a row position indexes them directly; the
        // rows stay fixed while this view exists.
        List<Map.Entry<String, List<String>>> rows = new ArrayList<>(items.entrySet());
        list.setAdapter(new NameRowAdapter() {
            @Override
            protected String nameAt(int position) {
                return rows.get(position).getKey();
            }

            @Override
            protected boolean isPicked(int position) {
                // Picked only when every path is selected: for an item with 3 songs, 2 of them
                // picked by another row, this is false and a tap adds just the third.
                return ScreenSecurity.selectedFiles.containsAll(rows.get(position).getValue());
            }

            @Override
            protected void onRowClick(int position) {
                List<String> paths = rows.get(position).getValue();
                // Unpicking removes all the item's paths, including ones also picked through
                // another row; picking adds only missing paths, so this step never adds
                // duplicates.
                if (isPicked(position)) {
                    ScreenSecurity.selectedFiles.removeAll(paths);
                } else {
                    for (String path : paths) {
                        if (!ScreenSecurity.selectedFiles.contains(path)) {
                            ScreenSecurity.selectedFiles.add(path);
                        }
                    }
                }
                // The count is of paths, not rows: picking a folder of 12 unpicked songs raises it
                // by 12.
                Video_Music_Select_Screen.selectedItemSizeText.setText(String.valueOf(ScreenSecurity.selectedFiles.size()));
                // Only the tapped row is redrawn; other rows that share its paths keep their look
                // until they are bound again.
                notifyItemChanged(position);
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        });
        return list;
    }
}
