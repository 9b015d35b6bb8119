/*
 * Builds its menu in code: a title with the count of loaded videos, then one button for each
 * section, each bound to a prepared intent. The videos are loaded and MusicService is started in
 * onCreate before any view exists, so the count is ready for the title. Each intent carries the
 * extra its target reads, such as a folder or playlist name taken from string resources.
 */
package com.weldelix.myplayit.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.weldelix.myplayit.Activity.Fragment.History_Full_Screen;
import com.weldelix.myplayit.Activity.Fragment.VideoScreen.PlayList.Play_Folder_List_Screen;
import com.weldelix.myplayit.Activity.Fragment.VideoScreen.PlayList_Video_Screen;
import com.weldelix.myplayit.FileTransfer.Tr_Screen.Video_Music_Select_Screen;
import com.weldelix.myplayit.MusicPlayer.M_Activity.Music_Add_PlayList_Screen;
import com.weldelix.myplayit.MusicPlayer.M_Activity.Music_Playlist_Folder_Screen;
import com.weldelix.myplayit.MusicPlayer.M_Service.MusicService;
import com.weldelix.myplayit.Profile.PrivacyVideo.Pin_Privacy_Screen;
import com.weldelix.myplayit.R;

import app.lock.VideoLoader;

/**
 * The launcher: loads the video index, starts the music service and leads into each part of the
 * app. A notification opens it with the "picture" extra, which needs nothing more here.
 */
public class Splash_Screen extends AppCompatActivity {
    private LinearLayout buttons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads every video on the main thread before the screen is shown; only the count is kept
        // here.
        int videoCount = VideoLoader.loadAllVideos(this).size();
        // Started rather than bound, so the service's life is not tied to this activity.
        startService(new Intent(this, MusicService.class));

        buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        // With two videos the title reads "<app name>: 2 videos".
        title.setText(getString(R.string.app_name) + ": " + videoCount + " videos");
        buttons.addView(title);
        addButton("Video folders", new Intent(this, Play_Folder_List_Screen.class).putExtra("screenType", "VideoFolder"));
        addButton("History", new Intent(this, History_Full_Screen.class));
        // The favourites are opened as a folder whose name is the fav_key resource.
        addButton("Favourite videos", new Intent(this, PlayList_Video_Screen.class).putExtra("foldername", getString(R.string.fav_key)));
        // This key is "ScreenType" with a capital S, unlike the "screenType" key above.
        addButton("Privacy folder", new Intent(this, Pin_Privacy_Screen.class).putExtra("ScreenType", "Profile"));
        addButton("Music playlists", new Intent(this, Music_Playlist_Folder_Screen.class));
        addButton("Favourite songs", new Intent(this, Music_Add_PlayList_Screen.class).putExtra("name", getString(R.string.m_fav_key)));
        addButton("Send files", new Intent(this, Video_Music_Select_Screen.class));
        setContentView(buttons);
    }

    /**
     * Needs the buttons layout to exist first. Each listener captures its own intent, so the order
     * of the calls only sets the order of the buttons.
     */
    private void addButton(String label, Intent intent) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(v -> startActivity(intent));
        buttons.addView(button);
    }
}
