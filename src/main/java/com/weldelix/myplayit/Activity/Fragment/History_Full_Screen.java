/*
 * Shows the recently played videos in a grid or a one-column list, and saves the chosen layout in
 * AppPreferences. onCreate applies ScreenSecurity and builds the views around an empty
 * VideoAdapter. Each onResume reloads the recent list, the folder cache, the list from
 * VideoLoader.collectMissingIdList and the favourite ids, and passes them all to the adapter under
 * the "HistoryVideoList" tag. The adapter also gets a launcher for system requests, whose results
 * come back to handleResult.
 */
package com.weldelix.myplayit.Activity.Fragment;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldelix.myplayit.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import app.lock.AppPreferences;
import app.lock.ScreenSecurity;
import app.lock.ExitDialog;
import app.lock.VideoAdapter;
import app.lock.VideoCache;
import app.lock.VideoLoader;

public class History_Full_Screen extends AppCompatActivity {
    public VideoAdapter adapter;
    public RecyclerView recyclerView;
    public List<String> displayNames=new ArrayList<>();
    public List<String> favoriteNames=new ArrayList<>();
    public int spanCount=2;
    public boolean isGridMode;
    public GridLayoutManager layoutManager;
    public ImageView backButton,gridButton;
    /**
     * Per-folder video lists from the cache, replaced on each loadHistory and passed to
     * collectMissingIdList.
     */
    private HashMap<String, List<VideoCache.VideoItem>> folderMap;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenSecurity.apply(this);
        setContentView(R.layout.activity_history_full_screen);
        initViews();
    }

    private void initViews(){
        recyclerView= (RecyclerView)findViewById(R.id.rcy_video_history);
        backButton=(ImageView)findViewById(R.id.img_back);
        backButton=(ImageView)findViewById(R.id.img_back);
        gridButton=(ImageView)findViewById(R.id.img_grid);
        backButton.setOnClickListener(v -> onBackPressed());

        isGridMode = AppPreferences.isGridMode();

        if (isGridMode) {
            gridButton.setImageResource(R.drawable.ic_grid);
            spanCount = 2;
        } else {
            gridButton.setImageResource(R.drawable.ic_list);
            spanCount = 1;
        }

        layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new VideoAdapter(this,null);
        recyclerView.setAdapter(adapter);


        gridButton.setOnClickListener(v -> toggleLayout());

    }

    /**
     * Returns, as decimal strings, the ids of videos in the favourites playlist (keyed by the
     * fav_key string) that allFavorites also contains. Nothing is collected unless the favourite
     * settings and the playlist store both exist. For example, playlist ids 4 and 7 with only "7"
     * in the map give ["7"].
     */
    private List<String> collectFavorites(HashMap<String, String> allFavorites) {
        List<String> menuNames = new ArrayList<>();

        if (AppPreferences.getFavoriteSettings() != null && AppPreferences.getPlaylistStore() != null) {
            HashMap<String, String> hashMap = AppPreferences.getFavoriteSettings();
            String[] arr1 = new String[hashMap.size()];
            arr1 = hashMap.keySet().toArray(arr1);

            int selectedVideoId;
            for (VideoCache.VideoItem videoItem : AppPreferences.getPlaylistStore().getPlaylists().get(this.getString(R.string.fav_key))) {
            selectedVideoId = videoItem.getId();
            if (allFavorites.containsKey(selectedVideoId + ""))
                menuNames.add(selectedVideoId + "");
        }
        }

        return menuNames;
    }



    /**
     * Flips between grid and list, saves the choice, then takes the span from the saved
     * preference: 2 columns for grid, 1 for list. A new GridLayoutManager is needed because the
     * span changed, and the adapter is set again and refreshed so the items are laid out anew.
     */
    private void toggleLayout() {
        if (isGridMode) {
            isGridMode = false;
            spanCount = 1;
            gridButton.setImageResource(R.drawable.ic_list);
        } else {
            isGridMode = true;
            spanCount = 2;
            gridButton.setImageResource(R.drawable.ic_grid);
        }
        AppPreferences.setGridMode(isGridMode);
        if (AppPreferences.isGridMode()) {
            spanCount = 2;
        } else {
            spanCount = 1;
        }
        layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.refresh();
    }


    /**
     * Created as a field initializer because an activity must register result launchers before it
     * is started.
     */
    private final ActivityResultLauncher<IntentSenderRequest> activityLauncher =
            registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), this::handleResult);

    /**
     * Only RESULT_OK is acted on, so a cancelled request leaves the adapter untouched.
     */
    private void handleResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Toast.makeText(this, "Successfully", Toast.LENGTH_SHORT).show();
            adapter.notifyResult(result.getResultCode());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadHistory();
    }

    /**
     * Runs on every onResume, so the list reflects changes made while the screen was away. The
     * cache supplies both the folder map and the id map used for the missing-id and favourite
     * lists.
     */
    public void loadHistory() {
        ArrayList<VideoCache.VideoItem> historyVideos = AppPreferences.getRecentList();
        VideoCache videoCache = VideoLoader.getVideoCache(this);
        folderMap = videoCache.getFolderVideos();
        displayNames = VideoLoader.collectMissingIdList(this, folderMap, videoCache.getVideoIdMap());
        favoriteNames = collectFavorites(videoCache.getVideoIdMap());

        adapter.setData(historyVideos, displayNames, "HistoryVideoList",favoriteNames);
        adapter.setLauncher(activityLauncher);
        adapter.refresh();
    }

    @Override
    public void onBackPressed() {
        // The screen closes only through the dialog's callback, never through the default back
        // handling.
        ExitDialog.show(this, exit -> finish());
    }
}
