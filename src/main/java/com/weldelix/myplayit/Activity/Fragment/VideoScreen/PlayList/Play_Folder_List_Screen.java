/*
 * Shows the folder names in a list built in code and opens the tapped folder's video screen.
 * onCreate wires an adapter that reads the folders list by position. onResume refills that list
 * from a freshly built video cache, sorts it and notifies the adapter, so a return to this screen
 * picks up folders added or removed meanwhile. The screen type received at launch is passed on
 * unchanged.
 */
package com.weldelix.myplayit.Activity.Fragment.VideoScreen.PlayList;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldelix.myplayit.Activity.Fragment.VideoScreen.AllVideo_Folder_Second_Screen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.lock.NameRowAdapter;
import app.lock.ScreenSecurity;
import app.lock.VideoLoader;

/**
 * The device's video folders. A tap opens the folder's videos with the "screenType" this screen
 * was given, so they can be played, added to a playlist or hidden.
 */
public class Play_Folder_List_Screen extends AppCompatActivity {
    /**
     * Owned by this activity and read by the adapter by position; it stays empty between onCreate
     * and the first onResume.
     */
    private final List<String> folders = new ArrayList<>();
    private String screenType;
    private RecyclerView folderList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenSecurity.apply(this);
        // Null when the caller gave no extra, and then forwarded as null.
        screenType = getIntent().getStringExtra("screenType");
        folderList = new RecyclerView(this);
        folderList.setLayoutManager(new LinearLayoutManager(this));
        folderList.setAdapter(new NameRowAdapter() {
            @Override
            protected String nameAt(int position) {
                return folders.get(position);
            }

            @Override
            protected void onRowClick(int position) {
                Intent intent = new Intent(Play_Folder_List_Screen.this, AllVideo_Folder_Second_Screen.class);
                intent.putExtra("foldername", folders.get(position));
                // Forwarded under "screen_type", not under the "screenType" key this screen reads.
                intent.putExtra("screen_type", screenType);
                startActivity(intent);
            }

            @Override
            public int getItemCount() {
                return folders.size();
            }
        });
        setContentView(folderList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        folders.clear();
        // Rebuilds the whole index on every resume and keeps only the folder names.
        folders.addAll(VideoLoader.buildVideoCache(this).getFolderVideos().keySet());
        // Natural String order, so case matters: "Movies" sorts before "camera".
        Collections.sort(folders);
        // A full refresh, because the list was cleared and refilled in place.
        folderList.getAdapter().notifyDataSetChanged();
    }
}
