/*
 * Static fields that the music screens share, plus a converter that turns the stored all-playlists
 * data into Playlist objects.
 */
package app.lock;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the music screens hand each other: the open playlist and the songs that are playing.
 */
public class MusicStore {
    public static String currentName;
    public static ArrayList<Song> currentPlaylist;
    public static List<Song> currentSongs;

    /** The saved playlists of the all-playlists data; empty when none are saved. */
    public static ArrayList<Playlist> getPlaylists() {
        ArrayList<Playlist> playlists = new ArrayList<>();
        // Reads the music_all_playlists key; null means nothing has been saved.
        PlaylistData data = PlaylistStore.loadPlaylistData();
        if (data != null && data.getPlaylists() != null) {
            // HashMap order is not kept, so playlists come back in no fixed order. Each song list
            // is copied, so changes to a Playlist do not reach the loaded data.
            for (Map.Entry<String, List<Song>> entry : data.getPlaylists().entrySet()) {
                playlists.add(new Playlist(entry.getKey(), new ArrayList<>(entry.getValue())));
            }
        }
        return playlists;
    }
}
