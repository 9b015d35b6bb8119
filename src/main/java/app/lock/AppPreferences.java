/*
 * Keeps the app's settings and stored lists in one private SharedPreferences file, fetched afresh
 * from the application object on every call. Plain values use typed getters with fixed defaults.
 * Lists, maps and PlaylistStore go through write, which turns them into JSON with one shared Gson,
 * and read, which parses the JSON back into the type it is asked for. Every write uses apply: the
 * new value is in memory at once and reaches disk in the background. PlaylistStore reuses read and
 * write for its music keys, so all keys share this one file.
 */
package app.lock;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weldelix.myplayit.CommanClass.Appcontroller;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's settings and stored lists, in one SharedPreferences file. Lists and maps are kept as
 * JSON; a getter returns null when nothing is stored under its key.
 */
public class AppPreferences {
    /**
     * One Gson instance serves every read and write.
     */
    private static final Gson gson = new Gson();

    private static SharedPreferences prefs() {
        return Appcontroller.getInstance().getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Gson needs the full target type, so generic lists and maps pass a TypeToken's Type rather
     * than a raw class; a wrong type only shows up when the parsed objects are used.
     */
    static <T> T read(String key, Type type) {
        String json = prefs().getString(key, null);
        return json == null ? null : gson.fromJson(json, type);
    }

    /**
     * Replaces whatever was under the key, so callers must pass the whole list or map, not just a
     * change.
     */
    static void write(String key, Object value) {
        prefs().edit().putString(key, gson.toJson(value)).apply();
    }

    /**
     * Gives the empty string when no PIN has ever been set.
     */
    public static String getPin() {
        return prefs().getString("pin", "");
    }

    public static void setPin(String pin) {
        prefs().edit().putString("pin", pin).apply();
    }

    public static String getSecurityAnswer() {
        return prefs().getString("security_answer", "");
    }

    public static void setSecurityAnswer(String answer) {
        prefs().edit().putString("security_answer", answer).apply();
    }

    /** Grid (two columns) or list (one column), shared by every video screen. */
    public static boolean isGridMode() {
        return prefs().getBoolean("grid_mode", true);
    }

    public static void setGridMode(boolean gridMode) {
        prefs().edit().putBoolean("grid_mode", gridMode).apply();
    }

    /** The videos played in the floating player, newest first; the history screen shows them. */
    public static ArrayList<VideoCache.VideoItem> getRecentList() {
        // The anonymous TypeToken subclass keeps the element type at runtime, so Gson builds
        // VideoItem objects instead of plain maps.
        return read("recent_list", new TypeToken<ArrayList<VideoCache.VideoItem>>() {
        }.getType());
    }

    public static void saveRecentList(ArrayList<VideoCache.VideoItem> recentList) {
        write("recent_list", recentList);
    }

    public static HashMap<String, List<VideoCache.VideoItem>> getPlaylistMap() {
        return read("playlist_map", new TypeToken<HashMap<String, List<VideoCache.VideoItem>>>() {
        }.getType());
    }

    /**
     * Stores only the store's inner map, and under playlist_map; getPlaylistMap reads it back as a
     * bare map, while getPlaylistStore reads the separate playlist_store key.
     */
    public static void savePlaylistMap(PlaylistStore store) {
        write("playlist_map", store.getPlaylists());
    }

    /** The stored video playlists; the fav_key entry holds the favourites. */
    public static PlaylistStore getPlaylistStore() {
        // A plain class is enough here because Gson reads the generic type from PlaylistStore's
        // declared field.
        return read("playlist_store", PlaylistStore.class);
    }

    public static void savePlaylistStore(PlaylistStore store) {
        write("playlist_store", store);
    }

    public static HashMap<String, String> getFavoriteSettings() {
        return read("favorite_settings", new TypeToken<HashMap<String, String>>() {
        }.getType());
    }

    /**
     * True until something stores false; no method in this class writes this key.
     */
    public static boolean isNotificationsEnabled() {
        return prefs().getBoolean("notifications_enabled", true);
    }

    /**
     * False until setFlag stores a value.
     */
    public static boolean getSavedFlag() {
        return prefs().getBoolean("saved_flag", false);
    }

    public static void setFlag(boolean flag) {
        prefs().edit().putBoolean("saved_flag", flag).apply();
    }
}
