/*
 * Wraps the music playlist map so that Gson stores it as an object under music_all_playlists.
 */
package app.lock;

import java.util.HashMap;
import java.util.List;

/**
 * Music playlists by name.
 */
public class PlaylistData {
    /**
     * Public and also returned by getPlaylists; MusicStore checks it for null before use.
     */
    public HashMap<String, List<Song>> playlists;

    public PlaylistData(HashMap<String, List<Song>> playlists) {
        this.playlists = playlists;
    }

    public HashMap<String, List<Song>> getPlaylists() {
        return playlists;
    }
}
