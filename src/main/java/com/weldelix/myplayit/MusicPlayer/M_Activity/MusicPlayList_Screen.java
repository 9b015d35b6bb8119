/*
 * Shows the songs of the playlist picked on Music_Playlist_Folder_Screen. onCreate takes the song
 * list from MusicStore.currentPlaylist and the player from MusicServiceHolder, each once. It then
 * reads the "screentype" and "name" extras and fills the header and the RecyclerView. Tapping a
 * song stores the adapter's list in MusicStore.currentSongs and asks the captured service to play
 * it. Both the back arrow and system back go through ExitDialog, and the screen finishes whatever
 * the dialog returns.
 */
package com.weldelix.myplayit.MusicPlayer.M_Activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldelix.myplayit.MusicPlayer.M_Service.MusicService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weldelix.myplayit.R;

import java.util.ArrayList;

import app.lock.ExitDialog;
import app.lock.ExitDialog.ExitCallback;
import app.lock.MusicServiceHolder;
import app.lock.MusicStore;
import app.lock.ScreenSecurity;
import app.lock.Song;
import app.lock.SongAdapter;
import app.lock.SongListFragment;

public class MusicPlayList_Screen extends AppCompatActivity {

    public TextView headerNameView;
    public ImageView backButton;
    public RecyclerView songRecyclerView;

    public boolean isLoaded = false;
    /**
     * This initial list is replaced in onCreate by the list reference held in
     * MusicStore.currentPlaylist.
     */
    public ArrayList<Song> songList = new ArrayList<>();
    public String playlistName;
    public String screenType;
    /**
     * Read once in onCreate and never refreshed, so a service that starts after this screen opens
     * is not picked up.
     */
    private MusicService musicService;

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
        setContentView(R.layout.m_activity_music_play_list__screen);
        // This must run before setupSongAdapter, which builds the list from this field.
        songList = MusicStore.currentPlaylist;
        musicService = MusicServiceHolder.musicService;
        initViews();
        initFragment();

        Bundle bundle1 = getIntent().getExtras();
        if (bundle1 != null) {
            new Gson();
            new TypeToken<ArrayList<Song>>() {
            }.getType();
            // Both values stay null when the screen is started without extras, and screenType is
            // passed to the adapter as it is.
            screenType = bundle1.getString("screentype");
            playlistName = bundle1.getString("name");
            playlistName = bundle1.getString("name");

        }

        headerNameView.setText(playlistName);

        backButton.setOnClickListener(v -> onBackPressed());

        setupSongAdapter();
    }

    private void initViews() {
        backButton = findViewById(R.id.img_back);
        headerNameView = findViewById(R.id.txt_header_name);
        songRecyclerView = findViewById(R.id.rcy_song_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        songRecyclerView.setLayoutManager(layoutManager);
    }

    private void initFragment() {
        // The fragment is added only when the container is empty, so a restored fragment is not
        // added twice after recreation.
        if (getSupportFragmentManager().findFragmentById(R.id.lnr_main) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.lnr_main, new SongListFragment(), "MusicPlayList_Screen").commit();
        }
    }

    private void setupSongAdapter() {
        // With no songs, no adapter is set and the list stays blank.
        if(songList == null || songList.size() == 0) return;
        SongAdapter adapter = new SongAdapter(this, songList, screenType, (songs, position) -> {
            MusicStore.currentSongs = songs;
            // Plays nothing when no service was running at creation.
            if (getMusicService(this) != null) {
                getMusicService(this).playSong(songs.get(position));
            }
        });
        songRecyclerView.setAdapter(adapter);
    }

    public static MusicService getMusicService(MusicPlayList_Screen screen) {
        return screen.musicService;
    }
}
