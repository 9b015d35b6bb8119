/*
 * Shows one named playlist and lets the user rename it, delete it or go on to the playlist folder
 * screen. The playlist name comes from the "name" extra and is mirrored in MusicStore.currentName.
 * On every resume, updateScreenState reloads the songs for that name from
 * PlaylistStore.loadPlaylistData and rebuilds the list. Two stored maps are kept in step.
 * playlistMap is read with loadPlaylistMap and written with savePlaylists, and allPlaylistMap is
 * read with loadPlaylistData and written with saveAllPlaylists. The rename and delete dialogs
 * reload both maps before changing them and save both back. BaseMusicActivity delivers the player
 * through onMusicServiceConnected, and song taps use it.
 */
package com.weldelix.myplayit.MusicPlayer.M_Activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldelix.myplayit.MusicPlayer.M_Service.MusicService;
import com.weldelix.myplayit.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.lock.BaseMusicActivity;
import app.lock.ExitDialog;
import app.lock.ExitDialog.ExitCallback;
import app.lock.MusicStore;
import app.lock.PlaylistData;
import app.lock.PlaylistStore;
import app.lock.ScreenSecurity;
import app.lock.Song;
import app.lock.SongAdapter;
import app.lock.SongListFragment;

public class Music_Add_PlayList_Screen extends BaseMusicActivity {

    public RecyclerView songListView;
    public TextView headerNameView;
    public TextView addSongButton;
    public LinearLayout emptyLabelLayout;
    public ImageView backButton, moreButton, addPlaylistButton;
    /**
     * Replaced in updateScreenState by the list stored under playlistName; it becomes null when no
     * such entry exists.
     */
    public List<Song> songs = new ArrayList<>();
    public PlaylistData playlistData;
    public boolean isLoaded = false;
    /**
     * In-memory copy of the map saved with savePlaylists, refreshed each time a dialog opens.
     */
    public HashMap<String, List<Song>> playlistMap = new HashMap();
    /**
     * In-memory copy of the map saved with saveAllPlaylists; it is also the source that
     * updateScreenState reads songs from.
     */
    public HashMap<String, List<Song>> allPlaylistMap = new HashMap();
    public String playlistName;
    /**
     * Static, so one rename dialog reference is shared by every instance of this screen.
     */
    public static Dialog addPlaylistDialog;
    public Dialog deletePlaylistDialog;
    private MusicService musicService;
    public static void showMoreMenu(Music_Add_PlayList_Screen activity) {
        activity.showPlaylistMenu();
    }
    private void showPlaylistMenu() {
        PopupMenu popupMenu = new PopupMenu(this, moreButton);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.list_menu, popupMenu.getMenu());

        // The favourites and recent playlists cannot be renamed, so the rename item is hidden for
        // them, while delete stays available.
        if (playlistName.equals(getString(R.string.m_fav_key)) || playlistName.equals(getString(R.string.m_rect_key))) {
            popupMenu.getMenu().findItem(R.id.item1).setVisible(false);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.item1) {

                    openAddPlaylistDialog(Music_Add_PlayList_Screen.this);

                } else if (item.getItemId() == R.id.item2) {

                    openDeletePlaylistDialog(Music_Add_PlayList_Screen.this);

                }
                // Returns true for every item, so all menu clicks count as handled.
                return true;
            }
        });
        popupMenu.show();
    }
    public static void openAddPlaylistDialog(Music_Add_PlayList_Screen activity) {
        activity.showAddPlaylistDialog();
    }

    public static void openDeletePlaylistDialog(Music_Add_PlayList_Screen activity) {
        activity.showDeletePlaylistDialog();
    }

    public static MusicService getMusicService(Music_Add_PlayList_Screen activity) {
        return activity.musicService;
    }


    private void showAddPlaylistDialog()
    {

        // A dialog still showing is closed first, so two rename dialogs are never open at once.
        if (addPlaylistDialog != null && addPlaylistDialog.isShowing()) {
            addPlaylistDialog.dismiss();
        }
        addPlaylistDialog = new Dialog(Music_Add_PlayList_Screen.this);
        addPlaylistDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = addPlaylistDialog.getLayoutInflater().inflate(R.layout.dialog_add_playlist, null);
        addPlaylistDialog.setContentView(view);
        addPlaylistDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        addPlaylistDialog.setCancelable(true);
        addPlaylistDialog.setCanceledOnTouchOutside(true);

        EditText nameEditText = addPlaylistDialog.findViewById(R.id.edit_playlist);
        TextView cancelButton = addPlaylistDialog.findViewById(R.id.txt_cancel);
        TextView okButton = addPlaylistDialog.findViewById(R.id.txt_ok);

        // The fields are replaced only when the store returns a map; otherwise the previous
        // in-memory map is edited and saved.
        if (PlaylistStore.loadPlaylistMap() != null) {
            playlistMap = PlaylistStore.loadPlaylistMap();
        }
        if (PlaylistStore.loadPlaylistData() != null) {
            playlistData = PlaylistStore.loadPlaylistData();
            allPlaylistMap = playlistData.getPlaylists();
        }
        nameEditText.setText(playlistName);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a fully empty name is rejected; a name made of spaces passes this check.
                if (nameEditText.getText().toString().isEmpty()) {
                    nameEditText.setError("Please Enter Playlist Name");
                } else {
                    // The old entry is removed and its list is stored under the new name in one
                    // step, so renaming "Road" to "Trip" moves Road's list to the key "Trip". If
                    // the old name was absent, the new name maps to null.
                    playlistMap.put(nameEditText.getText().toString(), playlistMap.remove(playlistName));
                    PlaylistStore.savePlaylists(new PlaylistData(playlistMap));
                    // allPlaylistMap gets the songs shown on screen moved from the old name to the
                    // new one.
                    allPlaylistMap.remove(playlistName);
                    // The songs currently on screen are stored, not the list previously kept under
                    // the old name.
                    allPlaylistMap.put(nameEditText.getText().toString(), songs);
                    PlaylistStore.saveAllPlaylists(new PlaylistData(allPlaylistMap));

                    // The field is updated only after both saves, so the next updateScreenState
                    // finds the renamed entry.
                    playlistName = nameEditText.getText().toString();

                    MusicStore.currentName = playlistName;

                    headerNameView.setText(MusicStore.currentName);
                    addPlaylistDialog.dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPlaylistDialog.dismiss();

            }
        });

        addPlaylistDialog.show();

    }

    private void showDeletePlaylistDialog() {
        if (deletePlaylistDialog != null && deletePlaylistDialog.isShowing()) {
            deletePlaylistDialog.dismiss();
        }
        deletePlaylistDialog = new Dialog(Music_Add_PlayList_Screen.this);
        deletePlaylistDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = deletePlaylistDialog.getLayoutInflater().inflate(R.layout.dialog_delete_playlist, null);
        deletePlaylistDialog.setContentView(view);
        deletePlaylistDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        deletePlaylistDialog.setCancelable(true);
        deletePlaylistDialog.setCanceledOnTouchOutside(true);

        TextView cancelButton = deletePlaylistDialog.findViewById(R.id.txt_cancel);
        TextView okButton = deletePlaylistDialog.findViewById(R.id.txt_ok);

        if (PlaylistStore.loadPlaylistMap() != null){
            playlistMap = PlaylistStore.loadPlaylistMap();
        }
        if (PlaylistStore.loadPlaylistData() != null) {
            playlistData = PlaylistStore.loadPlaylistData();
            allPlaylistMap = playlistData.getPlaylists();
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                  // Favourites and recent keep their entry in playlistMap and are removed only
                  // from allPlaylistMap.
                  if (!playlistName.equals(getString(R.string.m_fav_key)) && !playlistName.equals(getString(R.string.m_rect_key))){
                      playlistMap.remove(playlistName);
                      PlaylistStore.savePlaylists(new PlaylistData(playlistMap));
                  }
                    allPlaylistMap.remove(playlistName);
                    PlaylistStore.saveAllPlaylists(new PlaylistData(allPlaylistMap));

                    deletePlaylistDialog.dismiss();
                    // Goes through ExitDialog, whose callback finishes the screen, because the
                    // deleted playlist no longer exists to show.
                    onBackPressed();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePlaylistDialog.dismiss();
            }
        });

        deletePlaylistDialog.show();
    }

    @Override
    public void onMusicServiceConnected(MusicService service) {
        // The service is kept for song taps; a disconnect leaves this reference unchanged.
        musicService = service;
    }
    @Override
    public void onMusicServiceDisconnected() {
    }

    @Override
    public void onBackPressed() {
        ExitDialog.show(this, new ExitCallback() {
            @Override
            public void onResult(boolean confirmed) {
                finish();
            }
        });
    }

    /**
     * Builds a new adapter on each call; a null or empty list shows the empty label and hides the
     * RecyclerView.
     */
    private void refreshSongList() {
        if (songs != null) {
            if (songs.size() != 0) {
                emptyLabelLayout.setVisibility(View.GONE);
                songListView.setVisibility(View.VISIBLE);
                // The lambda's songs parameter is the list the adapter hands back, and it shadows
                // the field of the same name.
                SongAdapter adapter = new SongAdapter(this, songs,playlistName, (songs, position) -> {
                    MusicStore.currentSongs = songs;
                    // A tap before the service connects plays nothing.
                    if (getMusicService(this) != null) {
                        getMusicService(this).playSong(songs.get(position));
                    }
                });
                songListView.setAdapter(adapter);

            } else {
                emptyLabelLayout.setVisibility(View.VISIBLE);
                songListView.setVisibility(View.GONE);
            }
        } else {
            emptyLabelLayout.setVisibility(View.VISIBLE);
            songListView.setVisibility(View.GONE);
        }
    }

    private void updateScreenState() {
        MusicStore.currentName = playlistName;
        headerNameView.setText(MusicStore.currentName);
        // This local playlistData and the playlistMap below shadow the fields, so reloading here
        // leaves the dialogs' copies unchanged.
        PlaylistData playlistData = PlaylistStore.loadPlaylistData();
        if (playlistData != null) {
            HashMap<String, List<Song>> playlistMap = playlistData.playlists;
            if (playlistMap != null){
                // If the store returns nothing, songs keeps its previous value.
                songs = playlistMap.get(playlistName);
            }
        }

        // Songs cannot be added to the all-songs and recent lists, so both add buttons are hidden
        // for them and shown for every other name.
        if (playlistName.equals(getString(R.string.m_all_key))) {
            addPlaylistButton.setVisibility(View.GONE);
            addSongButton.setVisibility(View.GONE);
        }
         else if (playlistName.equals(getString(R.string.m_rect_key))) {
            addPlaylistButton.setVisibility(View.GONE);
            addSongButton.setVisibility(View.GONE);
        }
         else {
            addPlaylistButton.setVisibility(View.VISIBLE);
            addSongButton.setVisibility(View.VISIBLE);
        }


        refreshSongList();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenSecurity.apply(this);
        setContentView(R.layout.m_activity_music_add_play_list__screen);
        initViews();
        initFragment();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            playlistName = bundle.getString("name");
        }
        backButton.setOnClickListener(v -> onBackPressed());
        // Both add buttons open the playlist folder screen from ExitDialog's confirm callback.
        addSongButton.setOnClickListener(v -> ExitDialog.confirm(this, confirmed -> {
            Intent intent = new Intent(Music_Add_PlayList_Screen.this, Music_Playlist_Folder_Screen.class);
            startActivity(intent);
        }));
        addPlaylistButton.setOnClickListener(v-> ExitDialog.confirm(this, confirmed -> {
            Intent intent = new Intent(Music_Add_PlayList_Screen.this, Music_Playlist_Folder_Screen.class);
            startActivity(intent);
        }));
        moreButton.setOnClickListener(v -> showMoreMenu(Music_Add_PlayList_Screen.this));
    }

    private void initViews() {
        backButton = findViewById(R.id.img_back);
        moreButton = findViewById(R.id.img_more);
        addPlaylistButton = findViewById(R.id.img_add_playlist);
        headerNameView = findViewById(R.id.txt_header_name);
        addSongButton = findViewById(R.id.txt_add_song);
        emptyLabelLayout = findViewById(R.id.lnr_label);
        songListView = findViewById(R.id.rcy_song_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        songListView.setLayoutManager(layoutManager);
    }

    private void initFragment() {
        if (getSupportFragmentManager().findFragmentById(R.id.lnr_main) == null) {
            // The fragment is added only when the container is empty, so it is not duplicated when
            // the activity is recreated.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.lnr_main, new SongListFragment(), "MusicPlayList_Screen").commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume shows changes made on screens opened from here.
        updateScreenState();



    }
}
