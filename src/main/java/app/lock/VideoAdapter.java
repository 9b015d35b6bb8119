/*
 * Binds VideoCache.VideoItem objects to rows. The grid or list layout is chosen from
 * AppPreferences when each holder is created, and each row's watch progress comes from the
 * MySharedPref file. setData replaces the list, the new-video ids, the screen type and the
 * favourites without redrawing, so a redraw such as refresh must follow. Taps go through
 * onVideoClick, which reads and writes the shared ScreenSecurity state, the floating player and
 * both stored playlist maps in AppPreferences.
 */
package app.lock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.weldelix.myplayit.Activity.Fragment.VideoScreen.VideoPlayer.VideoPlayer_Screen;
import com.weldelix.myplayit.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The video list of the history, folder and playlist screens. What a tap does depends on the
 * screen type: "PrivacyFolder" picks the row for hiding, "VideoPlaylist" adds the video to the
 * open playlist, anything else plays it.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
    private final Context context;
    /**
     * MySharedPref maps a video id, as text, to a playback position stored as a long;
     * onBindViewHolder reads it for the progress bar.
     */
    private final SharedPreferences preferences;
    private List<VideoCache.VideoItem> videos;
    /** Ids of the videos that are new since the stored snapshot; their rows show the tag. */
    private List<String> names = new ArrayList<>();
    /**
     * Starts empty, so every equals check in bind and tap works before setData is called.
     */
    private String screenType = "";
    private List<String> favoriteNames = new ArrayList<>();
    private List<String> favoriteVideoNames = new ArrayList<>();
    private ActivityResultLauncher<IntentSenderRequest> launcher;

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail, tag, menu;
        public TextView name, folderName, duration, size;
        public SeekBar progress;

        public VideoViewHolder(@NonNull View view) {
            super(view);
            thumbnail = view.findViewById(R.id.img_pic);
            tag = view.findViewById(R.id.img_tag);
            menu = view.findViewById(R.id.img_menu);
            name = view.findViewById(R.id.txt_name);
            folderName = view.findViewById(R.id.txt_folder_name);
            duration = view.findViewById(R.id.txt_time);
            size = view.findViewById(R.id.txt_size);
            progress = view.findViewById(R.id.seekbar_pro);
        }
    }

    public VideoAdapter(Context context, List<VideoCache.VideoItem> videos) {
        this.context = context;
        this.videos = videos;
        this.preferences = context.getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);
    }

    public void setData(List<VideoCache.VideoItem> videos, List<String> names, String screenType, List<String> favoriteNames) {
        this.videos = videos;
        // A null names list becomes empty, so the contains check in onBindViewHolder needs no null
        // test.
        this.names = names == null ? new ArrayList<>() : names;
        this.screenType = screenType;
        this.favoriteNames = favoriteNames;
    }

    public void setLauncher(ActivityResultLauncher<IntentSenderRequest> launcher) {
        this.launcher = launcher;
    }

    public void setFavoriteVideoNames(List<String> favoriteVideoNames) {
        this.favoriteVideoNames = favoriteVideoNames;
    }

    /** A granted request changed the videos: the rows are drawn again. */
    public void notifyResult(int resultCode) {
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before data arrives.
        return videos == null ? 0 : videos.size();
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The mode is read only when a holder is created; holders that already exist keep their
        // old layout after a switch.
        int layout = AppPreferences.isGridMode() ? R.layout.row_allvideolist : R.layout.row_allvideolist_sec;
        return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        VideoCache.VideoItem video = videos.get(position);
        holder.name.setText(video.getName());
        holder.folderName.setText(video.getFolderName());
        holder.duration.setText(video.getDuration());
        holder.size.setText(VideoLoader.formatFileSize(video.getSize()));
        // The bar runs from 0 to the video's length in milliseconds; the stored long is cast to
        // int, and a video never played shows 0.
        holder.progress.setMax(video.getDurationMillis());
        holder.progress.setProgress((int) preferences.getLong("" + video.getId(), 0));
        // Ids are compared as text, so names must hold the id in decimal: id 42 matches "42".
        holder.tag.setVisibility(names.contains(video.getId() + "") ? View.VISIBLE : View.INVISIBLE);
        holder.menu.setVisibility(View.GONE);
        // Picks are stored as row positions, not ids, and are highlighted only on PrivacyFolder
        // screens, even if selectedPositions holds entries from elsewhere.
        holder.itemView.setActivated(screenType.equals("PrivacyFolder") && ScreenSecurity.selectedPositions.contains(position));
        // Glide takes a frame from the video file at that path as the thumbnail and shows the
        // placeholder until it loads.
        Glide.with(context).load(video.getPath()).placeholder(R.drawable.img_placeholder).into(holder.thumbnail);
        // The position is read when the row is tapped, so the action uses the row's current place.
        holder.itemView.setOnClickListener(v -> onVideoClick(holder.getAdapterPosition()));
    }

    private void onVideoClick(int position) {
        if (screenType.equals("PrivacyFolder")) {
            // remove(Integer.valueOf) removes by value, not by index: with [5, 2], tapping row 2
            // removes the 2 and leaves [5]; remove(position) would remove index 2 instead.
            if (ScreenSecurity.selectedPositions.contains(position)) {
                ScreenSecurity.selectedPositions.remove(Integer.valueOf(position));
            } else {
                ScreenSecurity.selectedPositions.add(position);
            }
            notifyItemChanged(position);
        } else if (screenType.equals("VideoPlaylist")) {
            // In playlist mode a tap never plays; it adds the video to
            // ScreenSecurity.currentFolder and shows a toast.
            addToPlaylist(videos.get(position));
        } else if (ScreenSecurity.floatingPlayerShown) {
            // Passes a copy of the list, so later changes to this adapter's list do not change
            // what the floating player holds.
            FloatingPlayer.switchVideo(context, new ArrayList<>(videos), position);
        } else {
            // The player screen opens only from ExitDialog's callback; it gets the whole list as
            // JSON, the tapped index, and the screen type under Screentype.
            ExitDialog.show(context, result -> {
                Intent intent = new Intent(context, VideoPlayer_Screen.class);
                intent.putExtra("Screentype", screenType);
                intent.putExtra("jsondata", new Gson().toJson(videos));
                intent.putExtra("pos", position);
                context.startActivity(intent);
            });
        }
    }

    /** Adds the video to the playlist ScreenSecurity.currentFolder, in both stored playlist maps. */
    private void addToPlaylist(VideoCache.VideoItem video) {
        // A null currentFolder is used as the key as it is; HashMap accepts a null key.
        String playlist = ScreenSecurity.currentFolder;
        // The two maps are stored separately and can differ, so each is read, changed and saved on
        // its own.
        HashMap<String, List<VideoCache.VideoItem>> playlistMap = AppPreferences.getPlaylistMap();
        if (playlistMap == null) {
            playlistMap = new HashMap<>();
        }
        // The first map is saved before the second is read, so one failure leaves the maps out of
        // step.
        AppPreferences.savePlaylistMap(new PlaylistStore(addVideo(playlistMap, playlist, video)));
        PlaylistStore store = AppPreferences.getPlaylistStore();
        HashMap<String, List<VideoCache.VideoItem>> storeMap = store == null ? new HashMap<>() : store.getPlaylists();
        AppPreferences.savePlaylistStore(new PlaylistStore(addVideo(storeMap, playlist, video)));
        Toast.makeText(context, "Added to " + playlist, Toast.LENGTH_SHORT).show();
    }

    private static HashMap<String, List<VideoCache.VideoItem>> addVideo(HashMap<String, List<VideoCache.VideoItem>> map, String playlist, VideoCache.VideoItem video) {
        // A missing playlist is created, so tapping with a new name starts that playlist.
        List<VideoCache.VideoItem> list = map.get(playlist);
        if (list == null) {
            list = new ArrayList<>();
            map.put(playlist, list);
        }
        // A video already in the list, as judged by equals, is not added again.
        if (!list.contains(video)) {
            list.add(video);
        }
        // Returns the same map it was given, changed in place.
        return map;
    }
}
