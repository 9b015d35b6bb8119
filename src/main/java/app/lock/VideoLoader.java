/*
 * Turns device videos into VideoCache.VideoItem lists from two sources: Android's MediaStore video
 * table (every video, or only rows whose path contains the privacy folder name), or a direct disk
 * scan of the folder that ScreenSecurity names. Each MediaStore row is grouped by its parent
 * directory name into a folder map, and its ID goes into an ID map; both maps are wrapped in a
 * VideoCache. The static prefs and videoCache fields are shared state. getPrivacyFolderVideos
 * reads prefs without setting it, so buildVideoCache, loadPrivacyVideos or loadAllVideos must run
 * first. The two missing-ID methods compare a folder map with an ID snapshot kept in the
 * "storedata" preference.
 */
package app.lock;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.loader.content.CursorLoader;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class VideoLoader {

    /**
     * Overwritten on each pass of the getPrivacyFolderVideos loop, so afterwards it holds the last
     * path that was handled.
     */
    public static String currentfilepath;
    /**
     * Names from the latest getPrivacyFolderVideos listing; null when the folder could not be
     * listed.
     */
    private static String[] fileNames;
    /**
     * Matched as a substring of the DATA column in loadPrivacyVideos, so a path containing it at
     * any depth qualifies.
     */
    private static final String privacyFolderName = ".PrivacyVideo";
    /**
     * The loaders format DATE_TAKEN with this pattern and then parse it back; because the pattern
     * stops at whole seconds, the round trip drops milliseconds.
     */
    public static SimpleDateFormat DateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    /**
     * Looked up by video ID string with default 0, and the long is cast to int before it goes into
     * each VideoItem.
     */
    public static SharedPreferences prefs;

    /**
     * Each loader sets this to null first and assigns a fresh cache at the end.
     */
    public static VideoCache videoCache;

    /**
     * Resolves each file in the privacy folder to a MediaStore row, registering the path if it is
     * not indexed, and then reads that row back to build an item. Rows that cannot be read back
     * are skipped. The method needs prefs to have been set by another loader beforehand.
     */
    @SuppressLint("Range")
    public static ArrayList<VideoCache.VideoItem> getPrivacyFolderVideos(Context context) {
        HashMap<String, List<VideoCache.VideoItem>> folders = new HashMap<>();
        List<VideoCache.VideoItem> videos = new ArrayList<>();
        Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String filesDir = ScreenSecurity.getPrivacyFolderPath(context);

        File privacyFolder = new File(filesDir);
        if (privacyFolder.exists()) {
            fileNames = privacyFolder.list();
            // A null from list() means the directory could not be read; as with an empty folder,
            // an empty list is returned.
            if (fileNames == null || fileNames.length == 0) {
                return (ArrayList<VideoCache.VideoItem>) videos;
            } else if (fileNames.length == 0) {
                return (ArrayList<VideoCache.VideoItem>) videos;
            }

            for (int i = 0; i < fileNames.length; i++) {
                currentfilepath = privacyFolder.getPath() + "/" + fileNames[i];
                // Looks for an existing row whose DATA equals the exact path; only its _ID is
                // needed here.
                Cursor cursor = context.getContentResolver().query(contentUri, new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=? ", new String[]{currentfilepath}, null);

                // Use the existing MediaStore entry, or register the file if it is not indexed yet
                Uri uri;
                if (cursor != null && cursor.moveToFirst()) {

                    @SuppressLint("Range")
                    int videoCodeIdcurrent = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    cursor.close();
                    // For example, ID 42 gives the external video content URI with "/42" appended.
                    uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + videoCodeIdcurrent);

                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.Media.DATA, currentfilepath);
                    // The new row has only DATA set; insert returns that row's URI.
                    uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                }

                // The positional getters below depend on this order: 0 _ID, 1 DISPLAY_NAME, 2
                // DATA, 3 DURATION, 4 DATE_TAKEN, 5 SIZE.
                String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.SIZE};
                String[] selectionArgs = {currentfilepath};
                String selection = MediaStore.Video.Media.DATA + "=?";

                CursorLoader cursorLoader = new CursorLoader(context, uri, projection, selection, selectionArgs, null);
                // loadInBackground runs the query on the calling thread and returns the cursor, so
                // this method blocks until each query finishes.
                cursor = cursorLoader.loadInBackground();

                if (cursor != null && cursor.moveToFirst()) {
                    @SuppressLint("Range")
                    String filepath = cursor.getString(2);
                    int videoid = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    String[] filenamearray = filesDir.split("/");
                    // Takes the segment before the last one of filesDir. For example,
                    // "/a/b/.PrivacyVideo" gives "b". The value is the same for every file in the
                    // loop.
                    String foldername = filenamearray[filenamearray.length - 2];
                    String formattedDate = DateFormat.format(new Date(cursor.getLong(4)));
                    Date date = null;
                    try {
                        // Parsing gives the same instant cut to whole seconds, so 1,000,500 ms
                        // becomes 1,000,000 ms. A ParseException leaves date null.
                        date = DateFormat.parse(formattedDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    long p = prefs.getLong(videoid + "", 0);
                    VideoCache.VideoItem videoItem = new VideoCache.VideoItem(filepath, videoid, cursor.getString(1), formatDuration(cursor.getInt(3)), date, foldername, cursor.getLong(5), false, (int) p, cursor.getInt(3), "", "");

                    // foldername never changes inside this loop. The first item therefore stores
                    // the videos list itself under that key, and later items are appended to that
                    // same list, so the returned list holds every resolved file.
                    if (folders.containsKey(foldername)) {
                        folders.get(foldername).add(videoItem);
                    } else {
                        videos.add(videoItem);
                        folders.put(foldername, videos);
                    }
                    cursor.close();
                } else if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // The list is empty when the folder is missing, unreadable or empty.
        return (ArrayList<VideoCache.VideoItem>) videos;
    }


    /**
     * Builds items from the file system alone, without MediaStore. Every item gets ID 0, a null
     * date and 0 for the preference value. Only regular files that pass isMp4File are taken.
     */
    public static ArrayList<VideoCache.VideoItem> listPrivacyFiles(Context context) {
        ArrayList<VideoCache.VideoItem> videoList = new ArrayList<>();

        List<String> files = new ArrayList<String>();
        File f = new File(ScreenSecurity.getPrivacyFolderPath(context));
        // listFiles returns null when the path is not a readable directory; the method then
        // returns an empty list.
        File[] list = f.listFiles();
        if (list != null)
            for (File file : list) {
                if (file.isFile() && isMp4File(file)) {
                    files.add(file.getPath());
                    String fileName = file.getName();
                    String filepath = file.getPath();
                    String[] filenamearray = file.getPath().split("/");
                    // The folder name is the file's parent directory name, the segment before the
                    // file name.
                    String foldername = filenamearray[filenamearray.length - 2];
                    long size = 0;
                    try {
                        // If reading the size fails, size stays 0.
                        size = Files.size(Paths.get(file.getPath()));
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String duration = "00:00";
                    int dur = 0;
                    try {
                        // MediaPlayer.create returns null when the file cannot be opened. The
                        // resulting NullPointerException is caught, and the item keeps "00:00" and
                        // 0 ms.
                        MediaPlayer mediaPlayer = MediaPlayer.create(context, Uri.fromFile(new File(file.getPath())));
                        dur = mediaPlayer.getDuration();
                        // Releases the native player for each file before the next one is opened.
                        mediaPlayer.release();
                        duration = formatDuration(dur);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Date date = null;
                    VideoCache.VideoItem videoItem = new VideoCache.VideoItem(file.getPath(), 0, file.getName(), duration, date, foldername, size, false, 0, dur, "", "");
                    videoList.add(videoItem);
                }
            }

        return videoList;
    }

    /**
     * Returns, per folder key, the IDs of videos that are absent from the stored snapshot. The
     * "storedata" JSON map is written from vv only when the key does not exist yet, so later calls
     * keep comparing against that first snapshot. For example, a snapshot with "1" and "2" and a
     * folder "Camera" holding IDs 1, 2 and 3 gives {"Camera": ["3"]}. Folders with no new IDs get
     * no key.
     */
    public static HashMap<String, List<String>> getMissingVideoIds(Context context, HashMap<String, List<VideoCache.VideoItem>> myVideos, HashMap<String, String> vv) {
        List<String> videos_array = null;
        String[] arry = null;
        arry = myVideos.keySet().toArray(new String[myVideos.size()]);

        SharedPreferences mPrefs = context.getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = mPrefs.edit();
        HashMap<String, List<String>> mapper = new HashMap<>();
        mapper.clear();
        Gson jsonHelper = new Gson();
        if (!mPrefs.contains("storedata")) {
            preferencesEditor.putString("storedata", jsonHelper.toJson(vv));
            // commit writes synchronously, so the read just below sees the value that was stored.
            preferencesEditor.commit();
        }
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();

        // Gson returns null for an empty string, and the fallback below turns that into an empty
        // map, so every ID counts as missing.
        HashMap<String, String> hashMap = jsonHelper.fromJson(mPrefs.getString("storedata", ""), type);
        if (hashMap == null) {
            hashMap = new HashMap<>();
        }
        for (String ki : arry) {
            for (VideoCache.VideoItem k : myVideos.get(ki)) {
                if (!hashMap.containsKey(k.getId() + "")) {
                    if (mapper.containsKey(ki)) {
                        videos_array = mapper.get(ki);
                        videos_array.add(k.getId() + "");
                        mapper.put(ki, videos_array);
                    } else {
                        videos_array = new ArrayList<>();
                        videos_array.add(k.getId() + "");
                        mapper.put(ki, videos_array);
                    }
                }
            }
        }
        return mapper;
    }

    /**
     * Performs the same comparison as getMissingVideoIds but returns the IDs as one flat list,
     * following the key array order and then each folder's list order.
     */
    public static List<String> collectMissingIdList(Context context, HashMap<String, List<VideoCache.VideoItem>> myVideos, HashMap<String, String> vv) {
        String[] arry = null;
        arry = myVideos.keySet().toArray(new String[myVideos.size()]);

        SharedPreferences mPrefs = context.getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = mPrefs.edit();
        List<String> mapper = new ArrayList<>();
        mapper.clear();
        Gson jsonHelper = new Gson();
        if (!mPrefs.contains("storedata")) {
            preferencesEditor.putString("storedata", jsonHelper.toJson(vv));
            preferencesEditor.commit();
        }
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();

        HashMap<String, String> hashMap = jsonHelper.fromJson(mPrefs.getString("storedata", ""), type);
        if (hashMap == null) {
            hashMap = new HashMap<>();
        }

        for (String ki : arry) {
            for (VideoCache.VideoItem k : myVideos.get(ki)) {
                if (!hashMap.containsKey(k.getId() + "")) {
                    mapper.add(k.getId() + "");
                }
            }
        }
        return mapper;
    }

    /**
     * Divides by 1024 at most twice, truncating each time, then groups the digits in threes. For
     * example, 512 gives "512", 1,536 gives "1 KB", 1,048,575 gives "1,023 KB", and 5,368,709,120
     * gives "5,120 MB". Values under 1024 get no unit.
     */
    public static String formatFileSize(long sizes) {
        String size = "";
        String sizeType = null;
        if (sizes >= 1024) {
            sizes = sizes / 1024;
            if (sizes >= 1024) {
                sizes = sizes / 1024;
                sizeType = " MB";
            } else {
                sizeType = " KB";
            }
        }
        size = Long.toString(sizes);
        StringBuilder sb = new StringBuilder(size);
        // Commas are inserted from the right. For "1023", i starts at 1, which gives "1,023". The
        // loop stops before index 0, so there is never a leading comma.
        for (int i = sb.length() - 3; i > 0; i -= 3)
            sb.insert(i, ',');
        if (sizeType != null)
            sb.append(sizeType);
        return sb.toString();
    }

    /**
     * Queries every MediaStore video and returns a new VideoCache grouped by parent folder. It
     * sets prefs but, unlike the two loaders, leaves the static videoCache untouched.
     */
    public static VideoCache buildVideoCache(Context context) {
        HashMap<String, List<VideoCache.VideoItem>> folders = new HashMap<>();
        HashMap<String, String> ids = new HashMap<>();
        prefs = context.getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);

        // This column order differs from getPrivacyFolderVideos: 0 DATA, 1 DISPLAY_NAME, 2 _ID, 3
        // DURATION, 4 DATE_TAKEN, 5 SIZE.
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.SIZE};
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);

        try {
            // The do/while reads a row before any check. With a null or empty cursor, that first
            // read throws, the catch logs it, and an empty cache is returned.
            cursor.moveToFirst();
            do {
                // Rows without a display name are skipped, both here and in the two loaders.
                if (cursor.getString(1) != null) {
                    int videoid = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));

                    String fullpath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    String filname = cursor.getString(1);
                    Log.e(fullpath, filname + "j");
                    // Each accepted ID is stored as a string key with the value "1", so the map
                    // works as a set of IDs.
                    ids.put(videoid + "", "1");
                    String[] filenamearray = fullpath.split("/");
                    String foldername = filenamearray[filenamearray.length - 2];
                    String formattedDate = DateFormat.format(new Date(cursor.getLong(4)));
                    Date date = null;
                    try {
                        date = DateFormat.parse(formattedDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    long p = prefs.getLong(videoid + "", 0);
                    VideoCache.VideoItem videoItem = new VideoCache.VideoItem(fullpath, videoid, cursor.getString(1), formatDuration(cursor.getInt(3)), date, foldername, cursor.getLong(5), false, (int) p, cursor.getInt(3), "", "");

                    if (folders.containsKey(foldername)) {
                        folders.get(foldername).add(videoItem);
                    } else {
                        List<VideoCache.VideoItem> videos = new ArrayList<>();
                        videos.add(videoItem);
                        folders.put(foldername, videos);
                    }
                }
            } while (cursor.moveToNext());
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the cursor when an exception skipped the close inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return new VideoCache(folders, ids);
    }

    /**
     * The context is ignored. The method returns null until loadPrivacyVideos or loadAllVideos has
     * run.
     */
    public static VideoCache getVideoCache(Context context) {
        return videoCache;
    }

    /**
     * Works like loadAllVideos but keeps only rows whose DATA contains privacyFolderName. It
     * stores the grouped cache in videoCache and returns the same items as a flat list in cursor
     * order.
     */
    public static ArrayList<VideoCache.VideoItem> loadPrivacyVideos(Context context) {

        prefs = context.getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);
        if (videoCache != null) {
            videoCache = null;
        }
        // Wildcards on both sides, so the name may appear anywhere in the path.
        String[] args = new String[]{"%" + privacyFolderName + "%"};
        HashMap<String, List<VideoCache.VideoItem>> folders = new HashMap<>();
        HashMap<String, String> ids = new HashMap<>();

        // The Audio.Media DATA and DISPLAY_NAME constants come from the shared MediaColumns names,
        // so they address the same columns on the video table.
        final String[] columns = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.SIZE};
        final String where = MediaStore.Audio.Media.DATA + " LIKE ?";
        final Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, where, args, null);
        List<VideoCache.VideoItem> videos = new ArrayList<>();
        if (cursor != null) {

            // moveToNext starts before the first row, so every row is visited, and an empty cursor
            // skips the loop entirely.
            while (cursor.moveToNext()) {
                if (cursor.getString(1) != null) {

                    String fullpath = cursor.getString(0);
                    int videoid = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));

                    ids.put(videoid + "", "1");
                    String[] filenamearray = fullpath.split("/");
                    String foldername = filenamearray[filenamearray.length - 2];
                    String formattedDate = DateFormat.format(new Date(cursor.getLong(4)));

                    Date date = null;
                    try {
                        date = DateFormat.parse(formattedDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    long p = prefs.getLong(videoid + "", 0);

                    VideoCache.VideoItem videoItem = new VideoCache.VideoItem(fullpath, videoid, cursor.getString(1), formatDuration(cursor.getInt(3)), date, foldername, cursor.getLong(5), false, (int) p, cursor.getInt(3), "", "");
                    // Each folder name maps to its own list, and the returned list holds every
                    // matching row.
                    videos.add(videoItem);
                    if (folders.containsKey(foldername)) {
                        folders.get(foldername).add(videoItem);
                    } else {
                        // Wraps the singleton in an ArrayList because Collections.singletonList is
                        // immutable, and later add calls on it would throw.
                        folders.put(foldername, new ArrayList<>(Collections.singletonList(videoItem)));
                    }
                }
            }
            cursor.close();
        }
        // The cache is assigned even when the query returned null, in which case callers get an
        // empty cache.
        videoCache = new VideoCache(folders, ids);
        return (ArrayList<VideoCache.VideoItem>) videos;
    }

    /**
     * Same steps as loadPrivacyVideos but with no selection, so every indexed video that has a
     * display name is included.
     */
    public static ArrayList<VideoCache.VideoItem> loadAllVideos(Context context) {

        prefs = context.getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);
        if (videoCache != null) {
            videoCache = null;
        }

        HashMap<String, List<VideoCache.VideoItem>> folders = new HashMap<>();
        HashMap<String, String> ids = new HashMap<>();

        final String[] columns = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.SIZE};
        final Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
        List<VideoCache.VideoItem> videos = new ArrayList<>();
        if (cursor != null) {

            while (cursor.moveToNext()) {
                if (cursor.getString(1) != null) {
                    String fullpath = cursor.getString(0);
                    int videoid = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    ids.put(videoid + "", "1");
                    String[] filenamearray = fullpath.split("/");
                    String foldername = filenamearray[filenamearray.length - 2];
                    String formattedDate = DateFormat.format(new Date(cursor.getLong(4)));

                    Date date = null;
                    try {
                        date = DateFormat.parse(formattedDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    long p = prefs.getLong(videoid + "", 0);

                    VideoCache.VideoItem videoItem = new VideoCache.VideoItem(fullpath, videoid, cursor.getString(1), formatDuration(cursor.getInt(3)), date, foldername, cursor.getLong(5), false, (int) p, cursor.getInt(3), "", "");
                    videos.add(videoItem);
                    if (folders.containsKey(foldername)) {
                        folders.get(foldername).add(videoItem);
                    } else {
                        folders.put(foldername, new ArrayList<>(Collections.singletonList(videoItem)));
                    }
                }
            }
            cursor.close();
        }
        // Replaces the static cache that getVideoCache returns.
        videoCache = new VideoCache(folders, ids);
        return (ArrayList<VideoCache.VideoItem>) videos;
    }

    /**
     * Case-sensitive suffix check: "a.mp4" passes, "a.MP4" does not.
     */
    public static boolean isMp4File(File file) {
        boolean isMp4 = false;
        if (file.getName().endsWith(".mp4")) {
            isMp4 = true;
            Log.e("", "mp4 files -->" + isMp4);

        }
        return isMp4;
    }

    /**
     * Formats milliseconds as mm:ss, or hh:mm:ss when the hour part is non-zero, and puts a minus
     * sign in front of negative input. For example, 65,000 gives "01:05", 3,725,000 gives
     * "01:02:05", and -65,000 gives "-01:05".
     */
    public static String formatDuration(long duration) {
        boolean isNegative = false;
        if (duration < 0) {
            duration = Math.abs(duration);
            isNegative = true;
        }

        int seconds = (int) (duration / 1000) % 60;
        int minutes = (int) ((duration / (1000 * 60)) % 60);
        // Hours are taken modulo 24, so whole days drop out. For example, 90,000,000 ms (25 hours)
        // shows as "01:00:00".
        int hours = (int) ((duration / (1000 * 60 * 60)) % 24);

        String time;
        if (hours == 0) {
            time = String.format("%02d:%02d", minutes, seconds);
        } else {
            time = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }

        if (isNegative) {
            time = "-" + time;
        }

        return time;
    }
}
