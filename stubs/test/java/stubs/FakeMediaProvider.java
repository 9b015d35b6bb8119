/*
 * Every call turns the uri and selection into one where clause over the single files table, with
 * its arguments ordered as kind, id, then the caller's own.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * STAND-IN for the host's media index (the "media" content provider), which Robolectric does not
 * have. One SQLite table holds the videos and songs; a uri names the kind by its second segment
 * ("video", "audio", or "file" for both) and may end in a row id. As in the real index, an insert
 * fills the name and size from the file, and deleting a row deletes its file. Runs and tests
 * register it; the app never does.
 */
public class FakeMediaProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // With no database name, SQLiteOpenHelper keeps the table in memory, so rows last only as
        // long as this provider instance, unlike the platform's index, which persists.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, duration INTEGER, datetaken INTEGER, _size INTEGER, media_type TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /** The uri's kind and id as a where clause, joined to the caller's selection. */
    private String where(Uri uri, String selection, List<String> args) {
        List<String> segments = uri.getPathSegments();
        StringBuilder where = new StringBuilder("1");
        if (!segments.get(1).equals("file")) {
            where.append(" AND media_type = ?");
            args.add(0, segments.get(1));
        }
        String last = uri.getLastPathSegment();
        if (last.matches("\\d+")) {
            where.append(" AND _id = ?");
            args.add(args.size() - countArgs(selection), last);
        }
        if (selection != null) {
            where.append(" AND (").append(selection).append(")");
        }
        return where.toString();
    }

    private static int countArgs(String selection) {
        return selection == null ? 0 : selection.length() - selection.replace("?", "").length();
    }

    private static List<String> args(String[] selectionArgs) {
        return selectionArgs == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(selectionArgs));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = args(selectionArgs);
        String where = where(uri, selection, args);
        return db.query("files", projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        File file = new File(values.getAsString("_data"));
        if (!row.containsKey("_display_name")) {
            row.put("_display_name", file.getName());
        }
        if (!row.containsKey("_size")) {
            row.put("_size", file.length());
        }
        if (!row.containsKey("datetaken")) {
            row.put("datetaken", file.lastModified());
        }
        row.put("media_type", uri.getPathSegments().get(1));
        return ContentUris.withAppendedId(uri, db.insert("files", null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = args(selectionArgs);
        String where = where(uri, selection, args);
        if (values.size() == 0) {
            return (int) DatabaseUtils.queryNumEntries(db, "files", where, args.toArray(new String[0]));
        }
        return db.update("files", values, where, args.toArray(new String[0]));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = args(selectionArgs);
        String where = where(uri, selection, args);
        try (Cursor rows = db.query("files", new String[]{"_data"}, where, args.toArray(new String[0]), null, null, null)) {
            while (rows.moveToNext()) {
                new File(rows.getString(0)).delete();
            }
        }
        return db.delete("files", where, args.toArray(new String[0]));
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, whereas the platform's media provider answers a MIME type for its
        // uris.
        return null;
    }
}
