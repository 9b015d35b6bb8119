/*
 * Shows a list of videos in a RecyclerView and runs a per-row menu that copies a video into a
 * folder under Downloads, deletes it, or shows its file details. Tapping a row's menu icon stores
 * that row's index in position, and each later action reads the item at that index from
 * video_list. Copy and delete first get a content uri from the media scanner. They then act at
 * once or, on API 30 and up, ask the user for access through intentLauncher. refreshIfPrivacy
 * restarts the copy afterwards when mode says the copy flow asked. The copy runs in MoveTask off
 * the UI thread, and list removals are posted back to the UI thread.
 */
package app.lock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.annotation.NonNull;
import androidx.loader.content.CursorLoader;
import androidx.recyclerview.widget.RecyclerView;

import app.lock.VideoCache.VideoItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.gson.Gson;
import com.weldelix.myplayit.Activity.Fragment.VideoScreen.VideoPlayer.VideoPlayer_Screen;
import com.weldelix.myplayit.CommanClass.Appcontroller;
import com.weldelix.myplayit.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PrivacyVideoAdapter extends RecyclerView.Adapter<PrivacyVideoAdapter.VideoViewHolder> {
    /**
     * Day first, then month, four-digit year and 24-hour time with seconds; only getFileDate uses
     * it.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    /**
     * Holds saved playback progress per video, keyed by the video id as text and read in
     * onBindViewHolder.
     */
    private SharedPreferences preferences;
    private ArrayList<VideoItem> video_list;
    public Context context;
    public Dialog delete_dialog;
    public Dialog file_info_dialog;
    public LinearLayout lnr_delete;
    public LinearLayout lnr_info;
    public LinearLayout lnr_move_out;
    public Dialog menuDialog;
    /**
     * Index into video_list of the row whose menu was opened last; move, delete and info all act
     * on this row, so it must still point at the same item when their posted steps run.
     */
    public int position = 0;
    /**
     * Launches the system consent dialogs built in deleteVideo and requestWriteAccess; stays null
     * until setIntentLauncher is called.
     */
    public ActivityResultLauncher<IntentSenderRequest> intentLauncher = null;
    /**
     * Set to "privacy" by the move-out item and "delete" by the delete item; refreshIfPrivacy only
     * acts on the first.
     */
    public String mode = "";

    /**
     * Runs the copy of the row at position on a background thread, with a loading dialog shown
     * from before the copy until after it.
     */
    public class MoveTask extends AsyncTask<Void, Void, Void> {
        private MoveTask() {
        }

        public Void doInBackground(Void... params) {
            // Any IOException from the copy is printed inside copyToPrivacyFolder, so this step
            // returns normally even when the copy fails.
            PrivacyVideoAdapter.runMoveToPrivacy(PrivacyVideoAdapter.this);
            return null;
        }

        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            LoadingDialog.dismiss();
            // The selection shared with the security screen is emptied after each move, when that
            // list exists.
            if (ScreenSecurity.selectedPositions != null) {
                ScreenSecurity.selectedPositions.clear();
            }
            // copyFile already removed the item from video_list on the UI thread.
            PrivacyVideoAdapter.this.notifyDataSetChanged();
        }

        public void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground; onPostExecute dismisses it.
            LoadingDialog.show(PrivacyVideoAdapter.this.context);
        }
    }

    /**
     * Caches the row's views. Both row layouts chosen in onCreateViewHolder need each of these
     * ids, since the bind code uses every field.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_folder_menu;
        public ImageView iv_thubmnail;
        public ImageView iv_tag;
        public TextView txt_duration;
        public TextView txt_name;
        public TextView txt_qua;
        public TextView txt_size;
        public SeekBar seekbar_pro;

        public VideoViewHolder(@NonNull View view) {
            super(view);
            this.iv_folder_menu = view.findViewById(R.id.img_menu);
            this.iv_thubmnail = view.findViewById(R.id.img_pic);
            this.iv_tag = view.findViewById(R.id.img_tag);
            this.txt_duration = view.findViewById(R.id.txt_time);
            this.txt_name = view.findViewById(R.id.txt_name);
            this.txt_qua = view.findViewById(R.id.txt_folder_name);
            this.txt_size = view.findViewById(R.id.txt_size);
            this.seekbar_pro = view.findViewById(R.id.seekbar_pro);
        }
    }

    public PrivacyVideoAdapter(Context context, ArrayList<VideoItem> videoList) {
        // The preference file named here is where per-video progress is looked up during binding.
        this.preferences = context.getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);
        // The list reference is kept as given, so removals made here also change the caller's
        // list.
        this.video_list = videoList;
        this.context = context;
    }

    /**
     * Copies the source into target, then drops the current row and removes the source. API 31,
     * anything below 30 and a source with no MediaStore entry delete the file directly; otherwise
     * API 30 and 32 or higher delete it through MediaStore.
     */
    private void copyFile(File source, File target) throws IOException {
        FileChannel outChannel = null;
        FileChannel inChannel = null;
        // Looked up before the copy, so the MediaStore entry still matches the source file's
        // path.
        Uri uri = findVideoUriByName(this.context, source.getPath());
        try {
            // Opening the output creates target or empties an existing file of that name before
            // any byte is read.
            outChannel = new FileOutputStream(target).getChannel();
            inChannel = new FileInputStream(source).getChannel();
            // One transfer may copy less than asked, so it repeats until the whole file is copied.
            for (long done = 0; done < inChannel.size(); ) {
                done += inChannel.transferTo(done, inChannel.size() - done, outChannel);
            }
            inChannel.close();
            // Removes the row on the UI thread, where the list is read.
            ((Activity) this.context).runOnUiThread(new Runnable() {
                public void run() {
                    // This runs later on the UI thread and reads position at that moment, not when
                    // the copy finished.
                    PrivacyVideoAdapter.getVideos(PrivacyVideoAdapter.this).remove(position);
                    PrivacyVideoAdapter.this.notifyDataSetChanged();
                }
            });
            int sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt == Build.VERSION_CODES.S) {
                source.delete();
            } else if (sdkInt < Build.VERSION_CODES.R || uri == null) {
                source.delete();
            } else {
                // Only posts the resolver delete to the UI thread, so it happens after copyFile
                // has returned.
                deleteFromMediaStore(uri);
            }
        } finally {
            // The finally block also closes the channels after a failed open or transfer; closing
            // the input channel a second time has no effect.
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }

    /**
     * Posts a resolver delete of the given entry to the UI thread instead of running it on the
     * calling thread.
     */
    private void deleteFromMediaStore(Uri uri) {
        ((Activity) this.context).runOnUiThread(new Runnable() {
            public void run() {
                PrivacyVideoAdapter.this.context.getContentResolver().delete(uri, null, null);
            }
        });
    }

    /**
     * Static entry point so the Runnable posted by showWithAnimation can reach the private
     * slideIn.
     */
    public static void runSlideIn(View view) {
        slideIn(view);
    }

    /**
     * Finds the MediaStore id for an exact path, or creates an entry holding only that path when
     * none matches. It then reads the row back and returns a uri built from its id, or null when
     * that read finds nothing.
     */
    private Uri queryVideoUri(String path) {
        Uri uri = null;
        // The _data column holds the file's full path, so this matches one file exactly.
        Cursor cursor = this.context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            cursor.close();
            uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("_data", path);
            // The uri returned by the insert is the one the read below is run against.
            uri = this.context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
        }
        String[] projection = {"_id", "_display_name", "_data", "duration"};
        // loadInBackground runs the query synchronously on the calling thread, here the scan
        // callback's worker thread.
        Cursor row = new CursorLoader(this.context, uri, projection, "_data=?", new String[]{path}, null).loadInBackground();
        if (row == null || !row.moveToFirst()) {
            if (row != null) {
                row.close();
            }
            return null;
        }
        long id = row.getLong(row.getColumnIndex(projection[0]));
        row.close();
        return Uri.parse("content://media/external_primary/video/media/" + id);
    }

    /**
     * This and the static forwarders after it let the anonymous listeners and MoveTask call the
     * private members.
     */
    public static void startMoveOut(PrivacyVideoAdapter privacyVideoAdapter) {
        privacyVideoAdapter.moveOut();
    }

    public static void showPrivacyMenu(PrivacyVideoAdapter privacyVideoAdapter) {
        privacyVideoAdapter.showDialog();
    }

    public static ArrayList<VideoItem> getVideos(PrivacyVideoAdapter privacyVideoAdapter) {
        return privacyVideoAdapter.video_list;
    }

    public static void openDeleteDialog(PrivacyVideoAdapter privacyVideoAdapter) {
        privacyVideoAdapter.showDeleteDialog();
    }

    public static void openFileInfo(PrivacyVideoAdapter privacyVideoAdapter) {
        privacyVideoAdapter.fileInfo();
    }

    /**
     * Reached from MoveTask.doInBackground, so the copy runs off the UI thread.
     */
    public static void runMoveToPrivacy(PrivacyVideoAdapter privacyVideoAdapter) {
        privacyVideoAdapter.copyToPrivacyFolder();
    }

    /**
     * Used by the delete dialog's scan callback when the scan returns no uri.
     */
    public static Uri resolveVideoUri(PrivacyVideoAdapter privacyVideoAdapter, String path) {
        return privacyVideoAdapter.queryVideoUri(path);
    }

    /**
     * Makes the view visible but fully transparent, then slides it up from one view-height below
     * while fading in. Before layout the height is 0, so the slide is posted to run once the view
     * has been measured.
     */
    public static void showWithAnimation(final View view) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0.0f);
        if (view.getHeight() > 0) {
            slideIn(view);
        } else {
            view.post(new Runnable() {
                public void run() {
                    runSlideIn(view);
                }
            });
        }
    }

    /**
     * Builds Downloads/app name/fixed folder name, creates the directories when they are missing,
     * and returns the path without a trailing slash. On API 30 and up the Downloads directory
     * comes from the public-directory call; below that it is joined onto the external storage
     * root.
     */
    public static String privacyFolderPath() {
        String path;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + Appcontroller.getInstance().getResources().getString(R.string.app_name) + "/" + "MyPlay PrivacyVideo";
        } else {
            path = Environment.getExternalStorageDirectory() + "/Download/" + Appcontroller.getInstance().getResources().getString(R.string.app_name) + "/" + "MyPlay PrivacyVideo";
        }
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getPath();
    }

    /**
     * Replaces any delete dialog still showing with a new one that asks to confirm deleting the
     * row at position.
     */
    private void showDeleteDialog() {
        if (this.delete_dialog != null && this.delete_dialog.isShowing()) {
            this.delete_dialog.dismiss();
        }
        this.delete_dialog = new Dialog(this.context);
        this.delete_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dialogView = this.delete_dialog.getLayoutInflater().inflate(R.layout.dialog_delete_playlist, null);
        this.delete_dialog.setContentView(dialogView);
        this.delete_dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        this.delete_dialog.setCancelable(true);
        this.delete_dialog.setCanceledOnTouchOutside(true);
        TextView messageText = this.delete_dialog.findViewById(R.id.edit_playlist);
        TextView cancelText = this.delete_dialog.findViewById(R.id.txt_cancel);
        TextView okText = this.delete_dialog.findViewById(R.id.txt_ok);
        messageText.setText("Are you sure want to delete this video?");
        okText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The file is read from position when OK is tapped, not when the dialog opened.
                final File file = new File(PrivacyVideoAdapter.getVideos(PrivacyVideoAdapter.this).get(position).getPath());
                // The scan supplies the content uri for the file. The branches that change the list
                // directly post it to the main looper.
                MediaScannerConnection.scanFile(PrivacyVideoAdapter.this.context, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        // When the scan gives no uri, the MediaStore lookup is used instead, and
                        // it may create an entry for the path.
                        Uri resolvedUri = uri != null ? uri : PrivacyVideoAdapter.resolveVideoUri(PrivacyVideoAdapter.this, file.getAbsolutePath());
                        if (resolvedUri != null) {
                            // On API 30 and up the delete goes through the content resolver, and
                            // deleteVideo can ask the user for consent; below that the file is
                            // removed directly.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                // Runs on the scan's worker thread; deleteVideo posts its own list
                                // change to the UI thread.
                                PrivacyVideoAdapter.this.deleteVideo(resolvedUri);
                            } else {
                                // The scan calls back on a worker thread, so the list changes on
                                // the main looper.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        file.delete();
                                        PrivacyVideoAdapter.getVideos(PrivacyVideoAdapter.this).remove(position);
                                        PrivacyVideoAdapter.this.notifyDataSetChanged();
                                    }
                                });
                            }
                        } else {
                            // With no uri from either source, the file is removed directly on
                            // every API level.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    file.delete();
                                    PrivacyVideoAdapter.getVideos(PrivacyVideoAdapter.this).remove(position);
                                    PrivacyVideoAdapter.this.notifyDataSetChanged();
                                }
                            });
                        }
                        PrivacyVideoAdapter.this.delete_dialog.dismiss();
                    }
                });
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PrivacyVideoAdapter.this.delete_dialog.dismiss();
            }
        });
        this.delete_dialog.show();
    }

    /**
     * Starts the copy again for the row at position when the last menu choice was move-out; with
     * mode "delete" or empty it does nothing, and resultCode is not read.
     */
    public void refreshIfPrivacy(int resultCode) {
        if (this.mode.equals("privacy")) {
            new MoveTask().execute();
        }
    }

    /**
     * Bottom menu sheet, as wide as the screen.
     */
    private void showDialog() {
        this.menuDialog = new Dialog(this.context);
        this.menuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dialogView = this.menuDialog.getLayoutInflater().inflate(R.layout.dialog_menuitem_privacy, null);
        this.menuDialog.setContentView(dialogView);
        this.menuDialog.getWindow().setGravity(Gravity.BOTTOM);
        this.menuDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.menuDialog.getWindow().getAttributes().windowAnimations = R.style.ExitDialogAnimation;
        this.menuDialog.setCancelable(true);
        this.menuDialog.setCanceledOnTouchOutside(true);
        // The three menu rows are looked up on each show because a new dialog is built every time.
        this.lnr_move_out = this.menuDialog.findViewById(R.id.lnr_move_out);
        this.lnr_info = this.menuDialog.findViewById(R.id.lnr_file_info);
        this.lnr_delete = this.menuDialog.findViewById(R.id.lnr_delete);
        this.lnr_move_out.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                menuDialog.dismiss();
                // mode is set before the action starts, so a later refreshIfPrivacy can tell which
                // flow asked for access.
                mode = "privacy";
                PrivacyVideoAdapter.startMoveOut(PrivacyVideoAdapter.this);
            }
        });
        this.lnr_delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                menuDialog.dismiss();
                // Marks the delete flow so that refreshIfPrivacy does not start a copy for it.
                mode = "delete";
                PrivacyVideoAdapter.openDeleteDialog(PrivacyVideoAdapter.this);
            }
        });
        this.lnr_info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                menuDialog.dismiss();
                PrivacyVideoAdapter.openFileInfo(PrivacyVideoAdapter.this);
            }
        });
        this.menuDialog.show();
    }

    /**
     * Scans the current file to get its uri. On API 30 and up with a uri, write access is
     * requested before moving; otherwise the move starts at once. The scan calls back on a worker
     * thread, so both start on the main looper.
     */
    private void moveOut() {
        // The path is read from position when the menu item is tapped.
        final String[] paths = {this.video_list.get(this.position).getPath()};
        MediaScannerConnection.scanFile(this.context, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, final Uri uri) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (uri != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                PrivacyVideoAdapter.this.requestWriteAccess(uri);
                            } else {
                                new MoveTask().execute();
                            }
                        } else {
                            new MoveTask().execute();
                        }
                    }
                });
            }
        });
    }

    /**
     * Starts one view-height below its place and animates up to it while fading to full opacity;
     * the end listener pins the visible, opaque state.
     */
    private static void slideIn(final View view) {
        view.setTranslationY(view.getHeight());
        view.animate().translationY(0.0f).alpha(1.0f).setListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.VISIBLE);
                view.setAlpha(1.0f);
            }
        });
    }

    /**
     * Matches the file's full path exactly, so only the entry of that file is found. Returns its
     * uri, or null when nothing matches.
     */
    public static Uri findVideoUriByName(Context context, String path) {
        String[] projection = {"_id"};
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, "_data=?", new String[]{path}, null);
        // With no match, moveToFirst fails and getCount is 0, so the method returns null.
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
            cursor.close();
            return Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString() + "/" + id);
        }
        cursor.close();
        return null;
    }

    /**
     * Tries a direct resolver delete. On success it removes the row at position on the UI thread.
     * On a SecurityException it builds a consent request and launches it through intentLauncher: a
     * delete request on API 30 and up, or the recoverable exception's own action on API 29. Below
     * 29, or on 29 with any other SecurityException, nothing is launched and the row stays.
     */
    public void deleteVideo(final Uri uri) {
        PendingIntent pendingIntent = null;
        ContentResolver contentResolver = this.context.getContentResolver();
        try {
            contentResolver.delete(uri, null, null);
            ((Activity) this.context).runOnUiThread(new Runnable() {
                public void run() {
                    // The flag is set together with the removal, on the UI thread.
                    AppFlags.listChanged = true;
                    PrivacyVideoAdapter.getVideos(PrivacyVideoAdapter.this).remove(position);
                    PrivacyVideoAdapter.this.notifyDataSetChanged();
                }
            });
        } catch (SecurityException e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ArrayList<Uri> uris = new ArrayList<>();
                uris.add(uri);
                pendingIntent = MediaStore.createDeleteRequest(contentResolver, uris);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (e instanceof RecoverableSecurityException)) {
                pendingIntent = ((RecoverableSecurityException) e).getUserAction().getActionIntent();
            }
            if (pendingIntent != null) {
                this.intentLauncher.launch(new IntentSenderRequest.Builder(pendingIntent.getIntentSender()).build());
            }
        }
    }

    public String getFileDate() {
        // Uses the file's last-modified time; a missing file reports 0, which formats as the start
        // of the epoch in local time.
        return dateFormat.format(new Date(new File(this.video_list.get(this.position).getPath()).lastModified()));
    }

    /**
     * The video width and height, for example "1920x1080". Missing width or
     * height metadata gives an empty text; any other failure is rethrown unchecked. The retriever
     * is released either way.
     */
    public String getResolution() {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(this.video_list.get(this.position).getPath());
            // A missing value reaches Integer.valueOf as null and throws NumberFormatException,
            // which leads to the empty text.
            Integer width = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            Integer height = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            return width + "x" + height;
        } catch (NumberFormatException e) {
            return "";
        } catch (Throwable throwable) {
            // rethrow lets checked throwables pass through a method that declares none.
            throw rethrow(throwable);
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bottom sheet showing the name, resolution, size, path, duration and last-modified date of
     * the row at position, with the format and more rows hidden. Any info dialog still showing is
     * dismissed first.
     */
    private void fileInfo() {
        if (this.file_info_dialog != null && this.file_info_dialog.isShowing()) {
            this.file_info_dialog.dismiss();
        }
        this.file_info_dialog = new Dialog(this.context);
        this.file_info_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dialogView = this.file_info_dialog.getLayoutInflater().inflate(R.layout.dialog_fileinfo_video, null);
        this.file_info_dialog.setContentView(dialogView);
        this.file_info_dialog.getWindow().setGravity(Gravity.BOTTOM);
        this.file_info_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.file_info_dialog.getWindow().getAttributes().windowAnimations = R.style.ExitDialogAnimation;
        this.file_info_dialog.setCancelable(true);
        this.file_info_dialog.setCanceledOnTouchOutside(true);
        ImageView backButton = this.file_info_dialog.findViewById(R.id.img_back);
        TextView titleText = this.file_info_dialog.findViewById(R.id.txt_title);
        TextView resolutionText = this.file_info_dialog.findViewById(R.id.txt_resolution);
        TextView sizeText = this.file_info_dialog.findViewById(R.id.txt_size);
        TextView pathText = this.file_info_dialog.findViewById(R.id.txt_path);
        TextView durationText = this.file_info_dialog.findViewById(R.id.txt_duration);
        TextView dateText = this.file_info_dialog.findViewById(R.id.txt_date);
        LinearLayout formatRow = this.file_info_dialog.findViewById(R.id.lnr_format);
        LinearLayout moreRow = this.file_info_dialog.findViewById(R.id.lnr_more);
        formatRow.setVisibility(View.GONE);
        titleText.setText(this.video_list.get(this.position).getName());
        // Reads the file's metadata on the calling thread, here the UI thread, before the dialog
        // is shown.
        resolutionText.setText(getResolution());
        sizeText.setText(VideoLoader.formatFileSize(this.video_list.get(this.position).getSize()));
        pathText.setText(this.video_list.get(this.position).getPath());
        durationText.setText(this.video_list.get(this.position).getDuration());
        dateText.setText(getFileDate());
        moreRow.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                file_info_dialog.dismiss();
            }
        });
        this.file_info_dialog.show();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (this.video_list == null) {
            return 0;
        }
        return this.video_list.size();
    }

    /**
     * An empty update only probes for write access; if it succeeds, the move starts. If it throws
     * on API 30 and up, the user is asked through a write request for the entry found by path.
     * That branch does not start the move.
     */
    public void requestWriteAccess(Uri uri) {
        ContentResolver contentResolver = this.context.getContentResolver();
        PendingIntent pendingIntent = null;
        ContentValues contentValues = new ContentValues();
        try {
            // Null selection and empty values change no columns.
            contentResolver.update(uri, contentValues, null);
            new MoveTask().execute();
        } catch (SecurityException e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ArrayList<Uri> uris = new ArrayList<>();
                uris.add(findVideoUriByName(this.context, this.video_list.get(this.position).getPath()));
                pendingIntent = MediaStore.createWriteRequest(contentResolver, uris);
            }
            // Below API 30 pendingIntent stays null, so nothing is launched and the copy does not
            // start.
            if (pendingIntent != null) {
                this.intentLauncher.launch(new IntentSenderRequest.Builder(pendingIntent.getIntentSender()).build());
            }
        }
    }

    private void copyToPrivacyFolder() {
        // Source and target both come from the row at position; the target keeps the item's name
        // inside the folder.
        File source = new File(this.video_list.get(this.position).getPath());
        File target = new File(privacyFolderPath() + "/" + this.video_list.get(this.position).getName());
        try {
            copyFile(source, target);
        } catch (IOException e) {
            // The failure is only printed; when the copy fails before the removal step, the row
            // stays in the list.
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final VideoViewHolder videoViewHolder, final int i) {
        // A null item leaves the recycled row's views as they were.
        if (this.video_list.get(i) != null) {
            // Saved progress is looked up by the id as text, with 0 when none is stored. The bar's
            // max is the duration in milliseconds, so progress must be stored in the same unit.
            long progress = this.preferences.getLong("" + this.video_list.get(i).getId(), 0);
            videoViewHolder.seekbar_pro.setMax(this.video_list.get(i).getDurationMillis());
            videoViewHolder.seekbar_pro.setProgress((int) progress);
            String name = this.video_list.get(i).getName();
            TextView textView = videoViewHolder.txt_name;
            StringBuilder sb = new StringBuilder();
            // The first letter is upper-cased and the rest lower-cased, e.g. "my CLIP.mp4" shows
            // as "My clip.mp4"; the name must not be empty for substring(0, 1).
            sb.append(name.substring(0, 1).toUpperCase());
            sb.append(name.substring(1).toLowerCase());
            textView.setText(sb.toString());
            videoViewHolder.txt_qua.setText(this.video_list.get(i).getFolderName());
            videoViewHolder.txt_duration.setText(this.video_list.get(i).getDuration());
            videoViewHolder.txt_size.setText(VideoLoader.formatFileSize(this.video_list.get(i).getSize()));
            // Glide loads the image from the file path, centre-crops it, rounds its corners by 20
            // pixels and shows the placeholder until it is ready.
            Glide.with(this.context).load(this.video_list.get(i).getPath()).transform(new CenterCrop(), new RoundedCorners(20)).placeholder(R.drawable.img_placeholder).into(videoViewHolder.iv_thubmnail);
            videoViewHolder.iv_tag.setVisibility(View.INVISIBLE);
            videoViewHolder.iv_folder_menu.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Keeps the bound index; the menu then acts on whatever sits at that index in
                    // video_list.
                    position = i;
                    PrivacyVideoAdapter.showPrivacyMenu(PrivacyVideoAdapter.this);
                }
            });
            videoViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // When the floating player is showing, the tapped video is switched in there
                    // instead of the full player opening.
                    if (ScreenSecurity.floatingPlayerShown) {
                        FloatingPlayer.switchVideo(context, getVideos(PrivacyVideoAdapter.this), i);
                    } else {
                        ExitDialog.show(PrivacyVideoAdapter.this.context, new ExitDialog.ExitCallback() {
                            // The player screen gets the whole list as JSON plus the tapped index;
                            // result is not read, so the player opens whatever it holds.
                            public void onResult(boolean result) {
                                Gson jsonHelper = new Gson();
                                Intent intent = new Intent(context, VideoPlayer_Screen.class);
                                intent.putExtra("Screentype", "PrivacyFolder");
                                intent.putExtra("jsondata", jsonHelper.toJson(getVideos(PrivacyVideoAdapter.this)));
                                intent.putExtra("pos", i);
                                context.startActivity(intent);
                            }
                        });
                    }
                }
            });
            showWithAnimation(videoViewHolder.iv_thubmnail);
        }
    }

    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // The grid preference is read for each new holder; holders already made keep the layout
        // they were inflated with.
        if (AppPreferences.isGridMode()) {
            view = inflater.inflate(R.layout.row_allvideolist, viewGroup, false);
        } else {
            view = inflater.inflate(R.layout.row_allvideolist_sec, viewGroup, false);
        }
        return new VideoViewHolder(view);
    }

    public void readFileUri(File file) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                sb.append(readLine);
                sb.append("\n");
            }
            bufferedReader.close();
        } catch (Exception ignored) {
        }
        byte[] bytes = sb.toString().getBytes();
        String content = null;
        try {
            content = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Uri.parse(content);
    }

    /**
     * Must be called before deleteVideo or requestWriteAccess reach their consent paths.
     */
    public void setIntentLauncher(ActivityResultLauncher<IntentSenderRequest> resultLauncher) {
        this.intentLauncher = resultLauncher;
    }

    public void setList(ArrayList<VideoItem> videoList) {
        // Only the reference is replaced; no change notification is sent from here.
        this.video_list = videoList;
    }

    // Rethrows the given throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so the compiler accepts the throw;
        // the cast is unchecked at run time and the original throwable is thrown as is.
        throw (T) thrown;
    }
}
