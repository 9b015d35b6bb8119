/*
 * Shows each Song's name through NameRowAdapter; a tap passes the whole list and the tapped
 * position, so the listener gets the song together with the ones around it.
 */
package app.lock;

import android.content.Context;

import java.util.List;

/**
 * The songs of a playlist; a tap hands the list and the position to the listener.
 */
public class SongAdapter extends NameRowAdapter {
    public interface OnSongClickListener {
        void onSongClick(List<Song> songs, int position);
    }

    /**
     * Kept by reference; the listener receives this same list object.
     */
    private final List<Song> songs;
    private final OnSongClickListener listener;

    public SongAdapter(Context context, List<Song> songs, String screenType, OnSongClickListener listener) {
        this.songs = songs;
        this.listener = listener;
    }

    @Override
    protected String nameAt(int position) {
        return songs.get(position).getName();
    }

    @Override
    protected void onRowClick(int position) {
        listener.onSongClick(songs, position);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }
}
