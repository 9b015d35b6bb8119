/*
 * Lists one folder's videos, newest first, and on a privacy-folder screen lets the user move the
 * selected videos into the private folder. The folder name and screen type come from the launching
 * intent. Each onResume rebuilds the video cache and pushes the folder's videos, its missing-id
 * list and the favourite ids into VideoAdapter. Selected positions live in the shared
 * ScreenSecurity.selectedPositions and index into the sorted videos list. Hiding probes write
 * access and, where it is refused, asks the system for permission first. HideVideosTask then
 * copies each file into the privacy folder, removes the original, clears the selection and closes
 * the screen.
 */
package com.weldelix.myplayit.Activity.Fragment.VideoScreen;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.IntentSender;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldelix.myplayit.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
import app.lock.FileUtils;
import app.lock.LoadingDialog;
import app.lock.VideoAdapter;
import app.lock.VideoCache;
import app.lock.VideoLoader;

public class AllVideo_Folder_Second_Screen extends AppCompatActivity {
    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    public VideoAdapter videoAdapter;
    public TextView folderTitle;
    public ImageView backButton;
    public ImageView gridButton;
    public LinearLayout privacyMoveLayout;
    private String folderName;
    private String screenType;
    /**
     * Sorted newest first by loadVideos. Every index in ScreenSecurity.selectedPositions is read
     * as a position in this list, both when write requests are built and when files are copied.
     */
    private ArrayList<VideoCache.VideoItem> videos = new ArrayList();
    public List<String> videoNames =new ArrayList<>();
    public boolean isGridMode = true;
    public int spanCount = 2;
    public String playlistType="playlist";
    public List<String> favoriteNames=new ArrayList<>();
    /**
     * Given to the adapter, so system requests started from list items report back to
     * handleResult. Both launchers are field initializers because result launchers must be
     * registered before the activity starts.
     */
    private final ActivityResultLauncher<IntentSenderRequest> resultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), this::handleResult);

    /**
     * Launches the write-permission request built in requestWriteAccess; its result reaches
     * handleDeleteResult.
     */
    private final ActivityResultLauncher<IntentSenderRequest> deleteLauncher =
            registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), this::handleDeleteResult);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenSecurity.apply(this);
        setContentView(R.layout.activity_all_video_folder_second_screen);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            folderName = bundle.getString("foldername");
            screenType = bundle.getString("screen_type");
        }



        initViews();

    }

    private void initViews() {
        folderTitle = findViewById(R.id.txt_folder_name);
        backButton = findViewById(R.id.img_back);
        gridButton = findViewById(R.id.img_grid);
        privacyMoveLayout = findViewById(R.id.lnr_move_privacy);

        // Only the PrivacyFolder screen shows the move button. It clears the shared selection
        // first so that positions picked on another screen are not carried over.
        if (screenType.equals("PrivacyFolder")) {
            if (ScreenSecurity.selectedPositions != null)
                ScreenSecurity.selectedPositions.clear();
            privacyMoveLayout.setVisibility(View.VISIBLE);
        } else
            privacyMoveLayout.setVisibility(View.GONE);

        isGridMode = AppPreferences.isGridMode();

        if (isGridMode) {
            gridButton.setImageResource(R.drawable.ic_grid);
        } else {
            gridButton.setImageResource(R.drawable.ic_list);
        }
        // The span follows the saved preference: 2 columns for grid, 1 for list.
        if (AppPreferences.isGridMode()) {
            spanCount = 2;
        } else {
            spanCount = 1;
        }
        folderTitle.setText(folderName);
        recyclerView = findViewById(R.id.rcy_video_list);
        layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        videoAdapter = new VideoAdapter(this,null);
        recyclerView.setAdapter(videoAdapter);

        gridButton.setOnClickListener(v -> toggleLayout());

        backButton.setOnClickListener(v -> onBackPressed());


        // When the shared selection is null or empty, the click only shows a warning toast.
        privacyMoveLayout.setOnClickListener(v -> {
            if (ScreenSecurity.selectedPositions != null && !ScreenSecurity.selectedPositions.isEmpty()) {
                // Only the first selected file is scanned, and its uri is used to probe write
                // access. On Android 11 and later, a refused probe leads to a system write
                // request. On older versions, hiding starts at once. The scan calls back on a worker
                // thread, so both start on the UI thread.
                MediaScannerConnection.scanFile(this, new String[]{videos.get(ScreenSecurity.selectedPositions.get(0)).getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        runOnUiThread(() -> {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                requestWriteAccess(uri);
                            } else {
                                new HideVideosTask().execute();
                            }
                        });
                    }
                });
            } else {
                Toast.makeText(this, "Please select video!", Toast.LENGTH_SHORT).show();
            }
        });

    }


    public void requestWriteAccess(Uri uri) {
        ContentResolver contentResolver = getContentResolver();
        ContentValues valuesToUpdate = new ContentValues();
        PendingIntent editPendingIntent = null;

        try {
            // An update with no values changes nothing; it only tests whether this app may write
            // the entry. If the update does not throw, hiding starts at once.
            contentResolver.update(uri, valuesToUpdate, null);
            new HideVideosTask().execute();
        } catch (SecurityException securityException) {

            // The write request covers every selected video, not only the probed one, so a single
            // system prompt grants access to all of them. createWriteRequest exists only from
            // Android 11.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                List<Uri> uriList = new ArrayList<>();
                for (int i = 0; i < ScreenSecurity.selectedPositions.size(); i++) {
                    // Each uri is looked up by file path, not taken from the scan result.
                    Uri uris = getVideoUri(this, videos.get(ScreenSecurity.selectedPositions.get(i)).getPath());
                    uriList.add(uris);
                }
                editPendingIntent = MediaStore.createWriteRequest(contentResolver, uriList);
            }
            // On older versions the intent stays null, so nothing is launched.
            if (editPendingIntent != null) {
                IntentSender sender = editPendingIntent.getIntentSender();
                IntentSenderRequest request = new IntentSenderRequest.Builder(sender).build();
                deleteLauncher.launch(request);
            }
        }
    }

    private void loadVideos() {
        VideoCache videoCache = VideoLoader.buildVideoCache(this);
        // A fresh cache is built on each resume. A folder missing from it gives an empty list
        // rather than null.
        videos = (ArrayList<VideoCache.VideoItem>) videoCache.getFolderVideos().get(folderName);
        if (videos == null) {
            videos = new ArrayList<>();
        }

        // Compares the second item's date with the first's, which gives descending order: dates
        // 200 and 100 sort as 200, then 100.
        Collections.sort(videos, new Comparator<VideoCache.VideoItem>() {
            @Override
            public int compare(VideoCache.VideoItem video1, VideoCache.VideoItem video2) {
                return video2.getDateAdded().compareTo(video1.getDateAdded());
            }
        });

        // getMissingVideoIds returns a map keyed by folder name. Only this folder's list is kept,
        // and it is null when the folder has no entry.
        videoNames =((HashMap<String, List<String>>)VideoLoader.getMissingVideoIds(this,videoCache.getFolderVideos(),videoCache.getVideoIdMap())).get(folderName);
        favoriteNames = collectFavorites(videoCache.getVideoIdMap());

        videoAdapter.setData(videos, videoNames, screenType,favoriteNames);
        // collectFavorites refills favoriteVideoNames as a side effect, so it must run before this
        // field is handed to the adapter.
        videoAdapter.setFavoriteVideoNames(favoriteVideoNames);
        videoAdapter.setLauncher(resultLauncher);
        videoAdapter.refresh();
    }

    private void handleResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Toast.makeText(this, "Successfully", Toast.LENGTH_SHORT).show();
            videoAdapter.notifyResult(result.getResultCode());
        }
    }

    /**
     * Runs when the system write prompt closes. Only approval starts the hide task; a refusal
     * leaves the files and the selection as they are.
     */
    private void handleDeleteResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            new HideVideosTask().execute();
        }
    }

    private void deleteVideo(Uri uri) {
        ContentResolver contentResolver = getContentResolver();
        contentResolver.delete(uri, null, null);
    }

    private void moveFile(String inputPath, String outputPath) {
        String file = ScreenSecurity.getPrivacyFolderPath(this);
        try {
            FileUtils.copy(new File(inputPath), new File(file));
        } catch (IOException e) {
            e.printStackTrace();
        }
        File file1 = new File(inputPath);
        file1.delete();
    }

    /**
     * doInBackground copies the files off the main thread. onPostExecute runs after it, so the
     * selection is cleared and the screen closes only once every file has been handled.
     */
    public class HideVideosTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work, so the dialog is showing while
            // files are copied.
            LoadingDialog.show(AllVideo_Folder_Second_Screen.this);
        }

        @Override
        public Void doInBackground(Void... voids) {
            // Runs on a worker thread and reads the shared selection and the videos list, so
            // neither may change until the task ends.
            hideSelectedVideos();
            return null;
        }

        @Override
        public void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            LoadingDialog.dismiss();
            // The selection is cleared only after every file has been processed, so the positions
            // stay valid for the whole copy loop.
            if (ScreenSecurity.selectedPositions != null)
                ScreenSecurity.selectedPositions.clear();
            // This code already runs on the UI thread, so finish is called at once.
            runOnUiThread(AllVideo_Folder_Second_Screen.this::finish);
        }
    }

    private void hideSelectedVideos() {
        // Files are handled in selection order. A failed copy is logged and the loop moves on to
        // the next file.
        for (int i = 0; i < ScreenSecurity.selectedPositions.size(); i++) {
            File inputFile = new File(videos.get(ScreenSecurity.selectedPositions.get(i)).getPath());
            // The hidden copy keeps the video's name: a video named clip.mp4 goes to the privacy
            // folder path followed by /clip.mp4. Any file of that name already there is
            // overwritten.
            String file = ScreenSecurity.getPrivacyFolderPath(this) + "/" + videos.get(ScreenSecurity.selectedPositions.get(i)).getName();
            File outputFile = new File(file);
            try {
                copyFile(inputFile, outputFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The media-store uri is resolved before the copy. The entry is deleted only if the transfer
     * returns without throwing, or the file itself when it has no entry, and a toast is shown for
     * each file.
     */
    private void copyFile(File inputFile, File outputFile) throws IOException {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        Uri uri;
        try {
            // The uri is looked up before the copy, while the media store still lists the source.
            uri = getVideoUri(this, inputFile.getPath());
            outChannel = new FileOutputStream(outputFile).getChannel();
            inChannel = new FileInputStream(inputFile).getChannel();
            // One transfer may copy less than asked, so it repeats until the whole file is copied.
            for (long done = 0; done < inChannel.size(); ) {
                done += inChannel.transferTo(done, inChannel.size() - done, outChannel);
            }
            // The source channel is closed before the source is deleted. Closing it again in
            // finally has no effect.
            inChannel.close();
            // If the file has a media-store entry, the source is removed through the content
            // resolver; if not, the file is deleted directly.
            if (uri != null) {
                deleteVideo(uri);
            } else {
                inputFile.delete();
            }
            // This runs on the worker thread, so the toast is posted to the UI thread; it appears
            // once per hidden file.
            runOnUiThread(() -> Toast.makeText(this, "Hide Videos", Toast.LENGTH_SHORT).show());
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    /**
     * Matches the file's full path exactly, so only that file's entry is found. For example, _ID
     * 57 gives EXTERNAL_CONTENT_URI followed by "/57". The result is null when nothing matches.
     */
    public static Uri getVideoUri(Context context, String filePath) {
        Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Video.Media._ID};
        String selection = MediaStore.Video.Media.DATA + " = ?";
        String[] selectionArgs = {filePath};
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(contentUri, projection, selection, selectionArgs, null);
        // When several rows match, only the first is read.
        cursor.moveToFirst();

        if (cursor.getCount() > 0) {
            long videoId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            cursor.close();
            return Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString() + "/" + videoId);
        } else {
            cursor.close();
            return null;
        }
    }

    private void copyVideoFile(String inputFilePath, File outputFile) {
        try {

            File sourceFile1 = new File(inputFilePath);
            String videoFileName = sourceFile1.getName();

            // Create a ContextWrapper instance with the application context
            ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());

            if (sourceFile1.exists()) {
                InputStream inputStream = new FileInputStream(sourceFile1);

                // Create a file output stream to write the copied file
                OutputStream outputStream = new FileOutputStream(outputFile);

                // Copy the data from the input stream to the output stream
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }

                // Close the streams
                inputStream.close();
                outputStream.close();

                String message = "Video file saved successfully. = "+ outputFile.getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Looks up the id in the general files table by the _data path column, not in the video table.
     * If several rows match, the loop keeps the last one. With no match or a null cursor the
     * result is 0.
     */
    public long getVideoIdByPath(String path, Context context) {
        String fileName = "_data";
        long id = 0;
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = {MediaStore.Files.FileColumns._ID};
        String selection = fileName + "=?";
        String[] selectionArgs = {path};
        Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                id = Long.parseLong(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)));
            }
            cursor.close();
        }
        return id;
    }

    /**
     * Flips the mode, saves it, then sets the span from the stored value: 2 columns for grid, 1
     * for list. A new layout manager is needed because the span changed, and the adapter is set
     * again and refreshed so every item is bound again in the new layout.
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
        recyclerView.setAdapter(videoAdapter);
        videoAdapter.refresh();
    }

    /**
     * Filled by collectFavorites and handed to the adapter separately from the list that method
     * returns.
     */
    public List<String> favoriteVideoNames=new ArrayList<>();
    /**
     * Walks every favourite-settings key. For the key equal to the fav_key string, each id from
     * the favourites playlist that allFavorites contains goes into the returned list. For every
     * other key, those same ids go into favoriteVideoNames. For example, keys fav_key, a and b,
     * with playlist ids 3 and 8 and only "8" in allFavorites, return ["8"] and leave
     * favoriteVideoNames as ["8", "8"].
     */
    private List<String> collectFavorites(HashMap<String, String> allFavorites) {
        List<String> menuNames = new ArrayList<>();
        // Cleared first so each resume rebuilds the list instead of adding to the last run's ids.
        if (favoriteVideoNames != null)
            favoriteVideoNames.clear();
        // Without favourite settings or a playlist store, both lists stay empty.
        if (AppPreferences.getFavoriteSettings() != null && AppPreferences.getPlaylistStore() != null) {
            HashMap<String, String> hashMap = AppPreferences.getFavoriteSettings();
            String[] arr1 = new String[hashMap.size()];
            arr1 = hashMap.keySet().toArray(arr1);

            int selectedVideoId;
            HashMap<String, List<VideoCache.VideoItem>> allCachedVideos = AppPreferences.getPlaylistStore().getPlaylists();
            for (String s : arr1) {
                if (s.equals(this.getString(R.string.fav_key))) {
                    if (allCachedVideos.get(s) != null) {
                        for (VideoCache.VideoItem videoItem : allCachedVideos.get(s)) {
                            selectedVideoId = videoItem.getId();
                            if (allFavorites.containsKey(selectedVideoId + ""))
                                menuNames.add(selectedVideoId + "");
                        }
                    }

                } else {
                    if (allCachedVideos.get(this.getString(R.string.fav_key)) != null) {
                        for (VideoCache.VideoItem videoItem : allCachedVideos.get(this.getString(R.string.fav_key))) {
                            selectedVideoId = videoItem.getId();
                            if (allFavorites.containsKey(selectedVideoId + ""))
                                favoriteVideoNames.add(selectedVideoId + "");
                        }
                    }
                }
            }

        }

        return menuNames;
    }


    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; finish runs only from the dialog's callback.
        ExitDialog.show(this, exit -> finish());
    }


    /**
     * Reloading here means that returning from another screen shows the folder's current contents.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadVideos();
    }


}
