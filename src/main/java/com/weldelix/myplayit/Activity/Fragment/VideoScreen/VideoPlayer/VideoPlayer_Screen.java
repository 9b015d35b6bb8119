/*
 * Decodes the playlist with Gson once in onCreate and keeps one ExoPlayer for the life of the
 * screen. The offset is written in onPause and before the hand-off to the floating player. The
 * player is released only in onDestroy, after the last save has run.
 */
package com.weldelix.myplayit.Activity.Fragment.VideoScreen.VideoPlayer;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weldelix.myplayit.R;

import java.util.ArrayList;
import java.util.List;

import app.lock.FloatingPlayer;
import app.lock.ScreenSecurity;
import app.lock.VideoCache;

/**
 * Plays the "jsondata" list from "pos" full screen, resuming from the offset saved under the
 * video's id in "MySharedPref" and saving it when the screen is left. The float button moves the
 * same list and position into the floating player.
 */
public class VideoPlayer_Screen extends AppCompatActivity {
    private final Gson gson = new Gson();
    private SharedPreferences prefs;
    private ExoPlayer player;
    private ArrayList<VideoCache.VideoItem> playlist;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenSecurity.apply(this);
        setContentView(R.layout.activity_video_player_screen);
        prefs = getSharedPreferences("MySharedPref", MODE_PRIVATE);
        // The TypeToken keeps the element type, so the entries come back as VideoItem rather than
        // as generic maps; Gson returns null for a null string.
        playlist = gson.fromJson(getIntent().getStringExtra("jsondata"), new TypeToken<ArrayList<VideoCache.VideoItem>>() {
        }.getType());
        // Defaults to the first entry and must be a valid index into playlist.
        position = getIntent().getIntExtra("pos", 0);

        player = new ExoPlayer.Builder(this).build();
        ((PlayerView) findViewById(R.id.player)).setPlayer(player);
        // The key is the id as decimal text, the same key saveOffset writes: for id 42 the key is
        // "42". A video never saved starts at 0 ms.
        player.setMediaItem(MediaItem.fromUri(Uri.parse(playlist.get(position).getPath())), prefs.getLong("" + playlist.get(position).getId(), 0));
        player.prepare();
        player.play();

        findViewById(R.id.img_float).setOnClickListener(v -> {
            // Saved first, so the stored offset is where playback was when the button was pressed.
            saveOffset();
            player.stop();
            // The selection is optional; without the extra, the floating player gets an empty list
            // instead of null.
            List<String> selection = gson.fromJson(getIntent().getStringExtra("playlist_selection"), new TypeToken<List<String>>() {
            }.getType());
            FloatingPlayer.show(this, playlist, position, selection == null ? new ArrayList<>() : selection);
            finish();
        });
    }

    private void saveOffset() {
        // commit writes synchronously, so the offset is stored before the method returns.
        prefs.edit().putLong("" + playlist.get(position).getId(), player.getCurrentPosition()).commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause covers leaving the screen by any route, the finish after the float
        // button included.
        saveOffset();
        player.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release comes after onPause has already made its last save.
        player.release();
    }
}
