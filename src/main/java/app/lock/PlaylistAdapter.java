/*
 * Shows each Playlist's name through NameRowAdapter and passes the tapped row's position to the
 * listener.
 */
package app.lock;

import android.content.Context;

import java.util.List;

/**
 * The saved music playlists by name.
 */
public class PlaylistAdapter extends NameRowAdapter {
    public interface OnPlaylistClickListener {
        void onPlaylistClick(int position);
    }

    /**
     * Kept by reference, so changes the caller makes appear after a notify call.
     */
    private final List<Playlist> playlists;
    private final OnPlaylistClickListener listener;

    public PlaylistAdapter(Context context, List<Playlist> playlists, String type, OnPlaylistClickListener listener) {
        this.playlists = playlists;
        this.listener = listener;
    }

    @Override
    protected String nameAt(int position) {
        return playlists.get(position).getName();
    }

    @Override
    protected void onRowClick(int position) {
        // The position indexes the list given to the constructor.
        listener.onPlaylistClick(position);
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }
}
