/*
 * Lists the playlists from MusicStore.getPlaylists in a single-column grid. Choosing one goes
 * through ExitDialog.confirm, then puts that playlist's songs into MusicStore.currentPlaylist and
 * opens MusicPlayList_Screen with "screentype" set to "Playlist" and the playlist name.
 * MusicPlayList_Screen reads currentPlaylist in its onCreate, so the assignment has to happen
 * before startActivity. Back navigation goes through ExitDialog and finishes the screen whatever
 * it returns.
 */
package com.weldelix.myplayit.MusicPlayer.M_Activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.weldelix.myplayit.R;

import java.util.ArrayList;

import app.lock.ExitDialog;
import app.lock.ExitDialog.ExitCallback;
import app.lock.MusicStore;
import app.lock.Playlist;
import app.lock.PlaylistAdapter;
import app.lock.ScreenSecurity;

public class Music_Playlist_Folder_Screen extends AppCompatActivity {
    public RecyclerView albumListView;
    public ImageView backButton;
    /**
     * Replaced in loadPlaylists by the list from MusicStore.getPlaylists.
     */
    public ArrayList<Playlist> playlists = new ArrayList<>();

    @Override
    public void onBackPressed() {
        ExitDialog.show(this, new ExitCallback() {
            @Override
            public void onResult(boolean confirmed) {
                // The result is ignored, so every close of the dialog ends the screen.
                finish();
            }
        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenSecurity.apply(this);
        setContentView(R.layout.activity_music_playlist_folder_screen);
        initViews();
    }
    private void initViews() {
        backButton = findViewById(R.id.img_back);
        albumListView = findViewById(R.id.rcy_album_song_list);
        GridLayoutManager layoutManager =
                new GridLayoutManager(this, 1);
        albumListView.setLayoutManager(layoutManager);
        backButton.setOnClickListener(v -> onBackPressed());
        // Runs after the layout manager is set, so the adapter attaches to a ready RecyclerView.
        loadPlaylists();
    }
    private void loadPlaylists() {
        playlists = MusicStore.getPlaylists();
        // With no playlists, no adapter is set and the grid stays empty.
        if(playlists == null || playlists.size() == 0) return;
        PlaylistAdapter myAdapter =
                new PlaylistAdapter(this, playlists, "Playlist", position -> ExitDialog.confirm(this, confirmed -> {
                    new Gson();
                    // Shares the chosen playlist's song list with the next screen through
                    // MusicStore rather than through the intent.
                    MusicStore.currentPlaylist = playlists.get(position).songs;
                    Intent intent = new Intent(Music_Playlist_Folder_Screen.this,
                            MusicPlayList_Screen.class);
                    intent.putExtra("screentype","Playlist");
                    intent.putExtra("name", playlists.get(position).getName());
                    startActivity(intent);
                }));
        albumListView.setAdapter(myAdapter);
    }
}
