/*
 * Shows the videos of one saved playlist, named by the "foldername" intent extra, and lets the
 * user switch between grid and list layouts, rename the playlist or delete it. Each onResume
 * reloads the list from the PlaylistStore in AppPreferences, sorts it newest first, works out the
 * titles to pass along and hands everything to the VideoAdapter. Rename and delete edit two maps
 * in step, one from AppPreferences.getPlaylistMap and one from the stored PlaylistStore, and save
 * both back. Adding videos opens Play_Folder_List_Screen in "VideoPlaylist" mode, and coming back
 * to this screen runs onResume, which reloads from the store.
 */
package com.weldelix.myplayit.Activity.Fragment.VideoScreen;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldelix.myplayit.Activity.Fragment.VideoScreen.PlayList.Play_Folder_List_Screen;
import com.weldelix.myplayit.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import app.lock.AppPreferences;
import app.lock.ExitDialog;
import app.lock.PlaylistStore;
import app.lock.ScreenSecurity;
import app.lock.VideoAdapter;
import app.lock.VideoCache;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

public class PlayList_Video_Screen extends AppCompatActivity {
    public ImageView backImage, sortImage, gridImage, moreImage, addPlaylistImage;
    public TextView folderNameText, addVideoText;
    public LinearLayout labelLayout;
    public RecyclerView videoRecyclerView;
    public VideoAdapter videoAdapter;
    private String folderName;
    /**
     * True means two columns (spanCount 2) and false means one column; it is seeded from
     * AppPreferences.isGridMode in onCreate and flipped by toggleGridLayout.
     */
    public boolean isGridView = true;
    public GridLayoutManager gridLayoutManager;
    public int spanCount = 2;
    /**
     * Registered in a field initializer, so registration happens while the activity is being
     * constructed, before it is started, as the Activity Result API requires. loadPlaylistVideos
     * hands the launcher to the adapter, and results arrive in onActivityResultReceived.
     */
    private final ActivityResultLauncher<IntentSenderRequest> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), result -> onActivityResultReceived(result));
    /**
     * playlistMap comes from AppPreferences.getPlaylistMap and playlistMapCopy from the stored
     * PlaylistStore; both are re-read each time a rename or delete dialog opens.
     */
    public HashMap<String, List<VideoCache.VideoItem>> playlistMap = new HashMap<>();
    public HashMap<String, List<VideoCache.VideoItem>> playlistMapCopy = new HashMap<>();
    public PlaylistStore playlistStore;
    /**
     * Filled only when this screen shows a playlist other than the favourites one, and used to
     * filter the titles passed to the adapter.
     */
    private ArrayList<VideoCache.VideoItem> favouriteList = new ArrayList<>();
    private ArrayList<VideoCache.VideoItem> currentVideoList = new ArrayList<>();
    public List<String> videoTitles = new ArrayList<>();
    /**
     * Static, so every instance of this screen shares one reference; showAddPlaylistDialog
     * dismisses whatever it holds before building a new dialog.
     */
    public static Dialog addPlaylistDialog;

    public Dialog deletePlaylistDialog;

    private void showDeletePlaylistDialog() {
        // Closes a dialog left open by an earlier call so that two delete dialogs do not stack.
        if (deletePlaylistDialog != null && deletePlaylistDialog.isShowing()) {
            deletePlaylistDialog.dismiss();
        }
        deletePlaylistDialog = new Dialog(this);
        deletePlaylistDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater layoutInflater = deletePlaylistDialog.getLayoutInflater();
        @SuppressLint("InflateParams") View dialogView = layoutInflater.inflate(R.layout.dialog_delete_playlist, null);
        deletePlaylistDialog.setContentView(dialogView);

        Window window = deletePlaylistDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The animation style is set on the window's attributes object before the dialog is shown.
        layoutParams.windowAnimations = R.style.DialogAnimation;
        deletePlaylistDialog.setCancelable(true);
        deletePlaylistDialog.setCanceledOnTouchOutside(true);

        TextView cancelText = deletePlaylistDialog.findViewById(R.id.txt_cancel);
        TextView okText = deletePlaylistDialog.findViewById(R.id.txt_ok);
        // Re-reading here makes the delete act on the latest saved maps. If a getter returns null,
        // the field keeps its earlier value, which starts out as an empty map.
        if (AppPreferences.getPlaylistMap() != null) {
            playlistMap = AppPreferences.getPlaylistMap();
        }
        if (AppPreferences.getPlaylistStore() != null) {
            playlistStore = AppPreferences.getPlaylistStore();
            playlistMapCopy = playlistStore.getPlaylists();
        }
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // HashMap.remove on a name that is absent changes nothing, so deleting still saves
                // both maps without error.
                playlistMap.remove(folderName);
                AppPreferences.savePlaylistMap(new PlaylistStore(playlistMap));
                playlistMapCopy.remove(folderName);
                // This local variable shadows the playlistStore field, which keeps the store that
                // was read when the dialog opened.
                PlaylistStore playlistStore = new PlaylistStore(playlistMapCopy);
                playlistStore.setPlaylists(playlistMapCopy);
                AppPreferences.savePlaylistStore(playlistStore);
                deletePlaylistDialog.dismiss();
                // Leaves through the exit dialog, so the screen does not stay on a playlist that
                // has just been removed from storage.
                onBackPressed();
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletePlaylistDialog.dismiss();
            }
        });
        deletePlaylistDialog.show();
    }

    private void onActivityResultReceived(ActivityResult result) {
        // Only RESULT_OK shows the toast and reaches the adapter; any other result code is
        // ignored.
        if (result.getResultCode() == RESULT_OK) {
            Toast.makeText(this, "Successfully", Toast.LENGTH_SHORT).show();
            videoAdapter.notifyResult(result.getResultCode());
        }
    }

    @Override
    public void onBackPressed() {
        // The callback finishes the activity without reading allowed.
        ExitDialog.show(this, new ExitDialog.ExitCallback() {
            @Override
            public void onResult(boolean allowed) {
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, ahead of any view being created.
        ScreenSecurity.apply(this);
        setContentView(R.layout.activity_play_list_video_screen);

        backImage = findViewById(R.id.img_back);
        sortImage = findViewById(R.id.img_sort);
        gridImage = findViewById(R.id.img_grid);
        moreImage = findViewById(R.id.img_more);
        addPlaylistImage = findViewById(R.id.img_add_playlist);
        folderNameText = findViewById(R.id.txt_folder_name);
        addVideoText = findViewById(R.id.txt_add_video);
        labelLayout = findViewById(R.id.lnr_label);
        Bundle bundle = getIntent().getExtras();
        // Without extras, folderName stays null and the title text is set to null.
        if (bundle != null) {
            folderName = bundle.getString("foldername");
            ScreenSecurity.currentFolder = folderName;
        }
        folderNameText.setText(folderName);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        addVideoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback starts Play_Folder_List_Screen without reading allowed; the
                // add-playlist icon below does the same.
                ExitDialog.confirm(PlayList_Video_Screen.this, new ExitDialog.ExitCallback() {
                    @Override
                    public void onResult(boolean allowed) {
                        Intent intent = new Intent(PlayList_Video_Screen.this, Play_Folder_List_Screen.class);
                        intent.putExtra("screenType", "VideoPlaylist");
                        startActivity(intent);
                    }
                });
            }
        });

        addPlaylistImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExitDialog.confirm(PlayList_Video_Screen.this, new ExitDialog.ExitCallback() {
                    @Override
                    public void onResult(boolean allowed) {
                        Intent intent = new Intent(PlayList_Video_Screen.this, Play_Folder_List_Screen.class);
                        intent.putExtra("screenType", "VideoPlaylist");
                        startActivity(intent);
                    }
                });
            }
        });

        isGridView = AppPreferences.isGridMode();
        if (isGridView) {
            gridImage.setImageResource(R.drawable.ic_grid);
        } else {
            gridImage.setImageResource(R.drawable.ic_list);
        }
        // The preference is read a second time to pick the span: grid mode gives 2 columns and
        // list mode gives 1.
        if (AppPreferences.isGridMode()) {
            spanCount = 2;
        } else {
            spanCount = 1;
        }
        videoRecyclerView = findViewById(R.id.rcy_video_list);
        gridLayoutManager = new GridLayoutManager(this, spanCount);
        videoRecyclerView.setLayoutManager(gridLayoutManager);
        videoRecyclerView.setHasFixedSize(true);
        // The adapter starts with no data; onResume, which runs after onCreate, supplies the list
        // through setData.
        videoAdapter = new VideoAdapter(this, null);
        videoRecyclerView.setAdapter(videoAdapter);

        gridImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleGridLayout();
            }
        });

        moreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptionsMenu();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume lets changes saved on other screens appear here.
        loadPlaylistVideos();
    }

    /**
     * Decides between the list and the empty label, sorts the playlist, builds the titles and
     * pushes everything into the adapter. When no store is saved, only the empty label is shown.
     */
    private void loadPlaylistVideos() {
        PlaylistStore store = AppPreferences.getPlaylistStore();
        if (store != null) {
            videoRecyclerView.setVisibility(View.GONE);
            labelLayout.setVisibility(View.VISIBLE);
            HashMap<String, List<VideoCache.VideoItem>> playlistMap = store.getPlaylists();
            // The favourites playlist needs no favourites lookup; any other playlist also loads
            // the favourites list so getFavouriteVideoTitles can filter against it.
            if (folderName.equals(getString(R.string.fav_key))) {
                currentVideoList = (ArrayList<VideoCache.VideoItem>) playlistMap.get(folderName);
            } else {
                favouriteList = (ArrayList<VideoCache.VideoItem>) playlistMap.get(getString(R.string.fav_key));
                currentVideoList = (ArrayList<VideoCache.VideoItem>) playlistMap.get(folderName);
            }
            // A missing playlist becomes an empty list, so the sort and setData below never
            // receive null.
            if (currentVideoList == null) {
                videoRecyclerView.setVisibility(View.GONE);
                labelLayout.setVisibility(View.VISIBLE);
                currentVideoList = new ArrayList<>();
            } else if (currentVideoList.size() == 0) {
                videoRecyclerView.setVisibility(View.GONE);
                labelLayout.setVisibility(View.VISIBLE);
            } else {
                videoRecyclerView.setVisibility(View.VISIBLE);
                labelLayout.setVisibility(View.GONE);
            }

            // Sorts in place by date added, newest first, because t1 is compared against
            // folderModel. For dates 100, 300 and 200 the order becomes 300, 200, 100.
            Collections.sort(currentVideoList, new Comparator<VideoCache.VideoItem>() {
                @Override
                public int compare(VideoCache.VideoItem folderModel, VideoCache.VideoItem t1) {
                    return t1.getDateAdded().compareTo(folderModel.getDateAdded());
                }
            });

            // On the favourites screen every name is a title; elsewhere only the names of videos
            // that are also in favourites are included.
            if (folderName.equals(getString(R.string.fav_key))) {
                videoTitles = getVideoTitles(currentVideoList);
            } else {
                videoTitles = getFavouriteVideoTitles(currentVideoList);
            }

            // The fourth argument is always a new empty list here.
            videoAdapter.setData(currentVideoList, videoTitles, folderName, new ArrayList<>());
            videoAdapter.setLauncher(resultLauncher);
            videoAdapter.refresh();

        } else {
            videoRecyclerView.setVisibility(View.GONE);
            labelLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Flips the layout, saves the choice and rebuilds the layout manager. For example, from grid
     * (true, 2 columns) one tap gives list (false, 1 column) and the list icon.
     */
    private void toggleGridLayout() {
        if (isGridView) {
            isGridView = false;
            spanCount = 1;
            gridImage.setImageResource(R.drawable.ic_list);
        } else {
            isGridView = true;
            spanCount = 2;
            gridImage.setImageResource(R.drawable.ic_grid);
        }
        AppPreferences.setGridMode(isGridView);
        // spanCount is set again from the saved preference, so the column count follows what was
        // stored.
        if (AppPreferences.isGridMode()) {
            spanCount = 2;
        } else {
            spanCount = 1;
        }
        // A new GridLayoutManager is built with the new span count and the adapter is attached
        // again before refreshing.
        gridLayoutManager = new GridLayoutManager(this, spanCount);
        videoRecyclerView.setLayoutManager(gridLayoutManager);
        videoRecyclerView.setAdapter(videoAdapter);
        videoAdapter.refresh();
    }

    private void showOptionsMenu() {
        PopupMenu popupMenu = new PopupMenu(this, moreImage);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.list_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // item1 opens the rename dialog and item2 opens the delete dialog.
                if (menuItem.getItemId() == R.id.item1) {
                    showAddPlaylistDialog();
                } else if (menuItem.getItemId() == R.id.item2) {
                    showDeletePlaylistDialog();
                }
                // Returns true for every item, so each click counts as handled, including ids that
                // match neither branch.
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Takes one title per video, in the sorted order; a null name becomes the text "null" through
     * string concatenation.
     */
    private List<String> getVideoTitles(ArrayList<VideoCache.VideoItem> videos) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < videos.size(); i++) {
            titles.add(videos.get(i).getName() + "");
        }
        return titles;
    }

    /**
     * Keeps the sorted order and adds a video's name only if favouriteList contains an equal item.
     * A null favourites list gives an empty list.
     */
    private List<String> getFavouriteVideoTitles(ArrayList<VideoCache.VideoItem> videos) {
        List<String> titles = new ArrayList<>();
        if (favouriteList != null) {
            for (int i = 0; i < videos.size(); i++) {
                if (favouriteList.contains(videos.get(i))) {
                    titles.add(videos.get(i).getName() + "");
                }
            }
            return titles;
        } else {
            return titles;
        }
    }

    /**
     * Despite its name, this dialog renames the current playlist: the field starts with the
     * current name and OK moves the entry to the entered name in both maps.
     */
    private void showAddPlaylistDialog() {
        if (addPlaylistDialog != null && addPlaylistDialog.isShowing()) {
            addPlaylistDialog.dismiss();
        }
        addPlaylistDialog = new Dialog(this);
        addPlaylistDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater layoutInflater = addPlaylistDialog.getLayoutInflater();
        @SuppressLint("InflateParams") View dialogView = layoutInflater.inflate(R.layout.dialog_add_playlist, null);
        addPlaylistDialog.setContentView(dialogView);

        Window window = addPlaylistDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.windowAnimations = R.style.DialogAnimation;
        addPlaylistDialog.setCancelable(true);
        addPlaylistDialog.setCanceledOnTouchOutside(true);

        EditText editText = addPlaylistDialog.findViewById(R.id.edit_playlist);
        TextView cancelText = addPlaylistDialog.findViewById(R.id.txt_cancel);
        TextView okText = addPlaylistDialog.findViewById(R.id.txt_ok);
        if (AppPreferences.getPlaylistMap() != null) {
            playlistMap = AppPreferences.getPlaylistMap();
        }
        if (AppPreferences.getPlaylistStore() != null) {
            playlistStore = AppPreferences.getPlaylistStore();
            playlistMapCopy = playlistStore.getPlaylists();
        }
        editText.setText(folderName);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty string is rejected; a name made of spaces is accepted.
                if (editText.getText().toString().isEmpty()) {
                    editText.setError("Please Enter Playlist Name");
                } else {
                    // remove returns the list stored under the old name, or null if there was
                    // none, and put files it under the new name. Entering the unchanged name
                    // removes the entry and puts it back, while entering another existing name
                    // replaces that playlist's list.
                    playlistMap.put(editText.getText().toString(), playlistMap.remove(folderName));
                    AppPreferences.savePlaylistMap(new PlaylistStore(playlistMap));
                    // The second map gets the list currently shown, moved from the old name to the
                    // entered name.
                    playlistMapCopy.remove(folderName);
                    // currentVideoList is the list as sorted by the last loadPlaylistVideos call.
                    playlistMapCopy.put(editText.getText().toString(), currentVideoList);
                    PlaylistStore playlistStore = new PlaylistStore(playlistMapCopy);
                    playlistStore.setPlaylists(playlistMapCopy);
                    AppPreferences.savePlaylistStore(playlistStore);
                    // folderName changes only after both maps are saved, so the next onResume
                    // looks up the playlist under its new name.
                    folderName = editText.getText().toString();
                    ScreenSecurity.currentFolder = folderName;
                    folderNameText.setText(folderName);
                    addPlaylistDialog.dismiss();
                }
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the dialog; neither map is changed or saved.
                addPlaylistDialog.dismiss();
            }
        });
        addPlaylistDialog.show();
    }

}
