/*
 * Two separate stores share this class. An instance wraps the video playlist map, which
 * AppPreferences saves whole under playlist_store and whose inner map savePlaylistMap saves under
 * playlist_map. The static methods read and write music playlists through AppPreferences under two
 * more keys. music_playlist_map holds a bare map and music_all_playlists holds the whole
 * PlaylistData. Saving under one key leaves the other as it was.
 */
package app.lock;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

/**
 * Video side: the video playlists by name, as stored by AppPreferences. Music side (static): the
 * playlist map and the all-playlists data of the music screens.
 */
public class PlaylistStore {
    private HashMap<String, List<VideoCache.VideoItem>> playlists;

    public PlaylistStore(HashMap<String, List<VideoCache.VideoItem>> playlists) {
        this.playlists = playlists;
    }

    public HashMap<String, List<VideoCache.VideoItem>> getPlaylists() {
        return playlists;
    }

    public void setPlaylists(HashMap<String, List<VideoCache.VideoItem>> playlists) {
        this.playlists = playlists;
    }

    /**
     * Null when nothing has been saved under music_playlist_map.
     */
    public static HashMap<String, List<Song>> loadPlaylistMap() {
        return AppPreferences.read("music_playlist_map", new TypeToken<HashMap<String, List<Song>>>() {
        }.getType());
    }

    public static PlaylistData loadPlaylistData() {
        return AppPreferences.read("music_all_playlists", PlaylistData.class);
    }

    /**
     * Writes only the inner map, under music_playlist_map, so loadPlaylistMap sees this save and
     * loadPlaylistData does not.
     */
    public static void savePlaylists(PlaylistData data) {
        AppPreferences.write("music_playlist_map", data.getPlaylists());
    }

    public static void saveAllPlaylists(PlaylistData data) {
        // Saves the wrapper object, which only loadPlaylistData reads back.
        AppPreferences.write("music_all_playlists", data);
    }
}
