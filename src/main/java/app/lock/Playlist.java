/*
 * A playlist name with a mutable list of songs, built from stored playlist data.
 */
package app.lock;

import java.util.ArrayList;

public class Playlist {
    private final String name;
    public ArrayList<Song> songs;

    public Playlist(String name, ArrayList<Song> songs) {
        this.name = name;
        this.songs = songs;
    }

    public String getName() {
        return name;
    }
}
