/*
 * Runs one floating video window whose state lives entirely in static fields, so only one such
 * window is modelled at a time. show() stores the playlist, index and context, then opens a
 * FloatingWindow. Its onViewCreated callback binds the controls, creates the handler and the hide
 * task, and calls startPlayer(), which plays playlist[position] from its saved offset. Every track
 * change (prev, next, switchVideo() or the end of a track) first saves the outgoing item's offset
 * under its id and then rebuilds the player. Close and full screen also save the offset, then
 * release the player and set it to null.
 */
package app.lock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.exoplayer2.ui.PlayerView;
import com.weldelix.myplayit.Activity.Fragment.VideoScreen.VideoPlayer.VideoPlayer_Screen;
import com.weldelix.myplayit.CommanClass.Appcontroller;
import com.weldelix.myplayit.MusicPlayer.M_Service.MusicService;
import com.weldelix.myplayit.R;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.gson.Gson;

public class FloatingPlayer {
    public static Context context;

    public static SharedPreferences prefs;
    /**
     * playlist and position together select the current item. Every method reads
     * playlist.get(position), so position must stay within 0 to size-1.
     */
    public static ArrayList<VideoCache.VideoItem> playlist = new ArrayList<>();
    /**
     * Never read here except in the full-screen handoff, where it is sent to the activity as JSON.
     */
    public static List<String> playlistSelection = new ArrayList<>();
    public static ExoPlayer player;
    public static FloatingWindow floatingWindow;
    public static View floatingView;
    public static PlayerView playerView;
    public static int position;
    public static ImageView closeButton, prevButton, playPauseButton, nextButton, zoomButton, fullButton;
    public static FrameLayout rootContainer;
    public static LinearLayout bottomBar;
    public static float zoomScale;
    public static float touchX;
    public static long lastSaveTime;
    /**
     * handler and hideControlsTask are created in onViewCreated before startPlayer runs, because
     * resumePlayback() and the root-container click both post hideControlsTask on handler.
     */
    public static Handler handler;
    public static Runnable hideControlsTask;
    /**
     * Tracks whether the close, full, zoom and bottom-bar views are shown. Root taps toggle it,
     * and the hide task clears it.
     */
    public static boolean controlsVisible = true;
    public static MusicService musicService;
    /**
     * zoomStep and zoomIn form a four-click cycle. Starting from step 0 with zoomIn true, clicks 1
     * and 2 each grow the container by 100, and click 2 flips zoomIn to false. Clicks 3 and 4 each
     * shrink it by 100, and click 4 flips zoomIn back to true. The size therefore swings between
     * the base size and base+200.
     */
    public static int zoomStep = 0;
    public static boolean zoomIn = true;

    public static ArrayList<VideoCache.VideoItem> recentList = new ArrayList<>();

    /**
     * Moves the current item to the front of the recent list, starting from the stored list when
     * one exists. ArrayList.contains and remove compare items with equals, and remove drops only
     * the first match. For example, with [B, A, C] and current item A, the list becomes [A, B, C].
     */
    public static void addToRecent() {
        if (AppPreferences.getRecentList() != null) {
            recentList = AppPreferences.getRecentList();
        }

        if (recentList.contains(playlist.get(position))) {
            recentList.remove(playlist.get(position));
        }

        recentList.add(0, playlist.get(position));

        AppPreferences.saveRecentList(recentList);
    }


    /**
     * Builds a new player on every call and releases the one before. Playback resumes from the
     * offset saved under the item's id, or 0 if none is saved. handler and hideControlsTask must
     * already exist, because resumePlayback() uses them.
     */
    public static void startPlayer(View view) {
        // Saved offsets are read from this file, keyed by the item id as a string, with the
        // playback position in milliseconds as the value.
        prefs = context.getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);
        // The previous instance is released here, because the assignment below replaces the only
        // reference to it.
        if (player != null) {
            player.release();
        }
        player = new ExoPlayer.Builder(context).build();
        playerView = view.findViewById(R.id.player);
        playerView.setPlayer(player);
        long resumePos = prefs.getLong("" + playlist.get(position).getId(), 0);
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(playlist.get(position).getPath()));
        player.setMediaItem(mediaItem, resumePos);
        player.prepare();
        // A new listener is attached on every call, because each call builds a new player.
        addPlayerListener(view);
        addToRecent();
        resumePlayback();
    }


    private static void addPlayerListener(final View view) {
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                Log.e("state", "" + state);
                // When a track ends, its saved offset is reset to 0 so it will play again from the
                // start. The player only advances if a next item exists. For example, with 3 items
                // at position 2, 2+1<3 is false, so playback stays ended.
                if (state == Player.STATE_ENDED) {
                    Log.e("Ended", "end");
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("" + playlist.get(position).getId(), 0);
                    editor.commit();
                    if (position + 1 < playlist.size()) {
                        position++;
                        // The restart is deferred until Glide delivers a bitmap for the next
                        // item's path. Only onResourceReady stops the player and calls
                        // startPlayer.
                        Glide.with(Appcontroller.getInstance()).asBitmap()
                                .load(playlist.get(position).getPath())
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        player.stop();
                                        startPlayer(view);
                                    }
                                });
                    }
                }
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                if (isPlaying) {
                    playPauseButton.setImageResource(R.drawable.vid_pause);
                } else {
                    playPauseButton.setImageResource(R.drawable.vid_play);
                }
            }

        });
    }

    public static FloatingViewListener viewListener = new FloatingViewListener() {
        @Override
        public void onViewCreated(final View view) {
            floatingView = view;
            closeButton = view.findViewById(R.id.img_close);
            fullButton = view.findViewById(R.id.img_full);
            zoomButton = view.findViewById(R.id.img_zoom);
            prevButton = view.findViewById(R.id.img_left_next);
            playPauseButton = view.findViewById(R.id.img_play_pause);
            nextButton = view.findViewById(R.id.img_right_next);
            rootContainer = view.findViewById(R.id.root_container);
            bottomBar = view.findViewById(R.id.lnr_bottom);
            handler = new Handler();

            // Controls are hidden only while video is playing, so a paused video keeps its
            // controls on screen.
            hideControlsTask = new Runnable() {
                @Override
                public void run() {
                    if (player == null) return;

                    if (player.isPlaying()) {
                        controlsVisible = false;
                        closeButton.setVisibility(View.GONE);
                        fullButton.setVisibility(View.GONE);
                        zoomButton.setVisibility(View.GONE);
                        bottomBar.setVisibility(View.GONE);
                    }
                }
            };

            // This call must come after handler and hideControlsTask are assigned, because
            // startPlayer ends in resumePlayback().
            startPlayer(view);


            // Sizes are taken from the container's current measured width and height, so each
            // click changes the size relative to how it is laid out now.
            zoomButton.setOnClickListener(v -> {
                int width = rootContainer.getWidth();
                int height = rootContainer.getHeight();

                ViewGroup.LayoutParams params = rootContainer.getLayoutParams();
                if (zoomIn) {
                    width += 100;
                    params.width = width;
                    height += 100;
                    params.height = height;
                } else {
                    width -= 100;
                    params.width = width;
                    height -= 100;
                    params.height = height;
                }
                rootContainer.setLayoutParams(params);
                if (zoomStep == 1) {
                    zoomStep = 0;
                    if (zoomIn) {
                        zoomIn = false;
                    } else {
                        zoomIn = true;
                    }
                } else {
                    ++zoomStep;
                }
            });

            // The offset is saved before stop and release, while the player can still report its
            // position. The player is then nulled and the window closed. The activity receives the
            // playlist as JSON, the index, and the screen type.
            fullButton.setOnClickListener(v -> {
                ScreenSecurity.floatingPlayerShown = false;

                if (player.isPlaying())
                    player.pause();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("" + playlist.get(position).getId(), player.getCurrentPosition());
                editor.commit();
                player.stop();
                player.release();
                player = null;
                floatingWindow.close();
                Gson jsonHelper = new Gson();
                Intent n = new Intent(context, VideoPlayer_Screen.class);
                n.putExtra("playlist_selection", jsonHelper.toJson(playlistSelection));
                n.putExtra("jsondata", jsonHelper.toJson(playlist));
                n.putExtra("pos", position);
                n.putExtra("Screentype", "FloatingVideoList");
                context.startActivity(n);

            });

            // Follows the same save, release and close sequence as full screen, but opens no other
            // screen.
            closeButton.setOnClickListener(v -> {

                ScreenSecurity.floatingPlayerShown = false;


                if (player.isPlaying())
                    player.pause();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("" + playlist.get(position).getId(), player.getCurrentPosition());
                editor.commit();
                player.stop();
                player.release();
                player = null;
                floatingWindow.close();

            });

            // Does nothing at the first item. Otherwise it saves the outgoing item's offset under
            // its own id before decrementing position, so the offset is not stored under the new
            // item's id.
            prevButton.setOnClickListener(v -> {
                if (position - 1 >= 0) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("" + playlist.get(position).getId(), player.getCurrentPosition());
                    editor.commit();
                    position--;
                    player.stop();
                    startPlayer(view);
                }
            });

            playPauseButton.setOnClickListener(v -> {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.play();

                }
            });


            // This mirrors prev. Nothing happens at the last item; for example, with size 3 and
            // position 2, 2+1<3 is false.
            nextButton.setOnClickListener(v -> {
                if (position + 1 < playlist.size()) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("" + playlist.get(position).getId(), player.getCurrentPosition());
                    editor.commit();
                    position++;
                    player.stop();
                    startPlayer(view);
                }
            });

            // Showing the controls removes any pending hide before re-arming it for 4000 ms, so
            // only one hide timer is queued. Hiding the controls cancels nothing, so a queued task
            // may still run later.
            rootContainer.setOnClickListener(v -> {
                if (!controlsVisible) {
                    controlsVisible = true;
                    bottomBar.setVisibility(View.VISIBLE);
                    zoomButton.setVisibility(View.VISIBLE);
                    fullButton.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.VISIBLE);


                    handler.removeCallbacks(hideControlsTask);
                    handler.postDelayed(hideControlsTask, 4000);
                } else {
                    controlsVisible = false;
                    bottomBar.setVisibility(View.GONE);
                    zoomButton.setVisibility(View.GONE);
                    fullButton.setVisibility(View.GONE);
                    closeButton.setVisibility(View.GONE);
                }
            });


        }

        @Override
        public void onClose() {

        }


    };


    /**
     * Shared state is set before the window is shown, because onViewCreated and startPlayer read
     * playlist, position and context.
     */
    public static void show(Context mContext, ArrayList<VideoCache.VideoItem> play_list, int pos, List<String> selection) {
        ScreenSecurity.floatingPlayerShown = true;
        playlist = play_list;
        playlistSelection = selection;
        position = pos;
        context = mContext;
        floatingWindow = new FloatingWindow(context, R.layout.video_floating_layout);
        floatingWindow.setListener(viewListener);
        floatingWindow.show();
    }


    /**
     * Stops the music service if it is playing, then swaps the video list in the existing floating
     * view. It relies on prefs, player and floatingView from an earlier startPlayer.
     */
    public static void switchVideo(Context mContext, ArrayList<VideoCache.VideoItem> play_list, int pos) {

        try {
            musicService = MusicServiceHolder.musicService;
            if (musicService != null) {
                if (musicService.player.isPlaying()) {
                    musicService.stop();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The offset is saved before playlist and position are replaced. Otherwise it would be
        // stored under the id of the incoming item.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("" + playlist.get(position).getId(), player.getCurrentPosition());
        editor.commit();
        context = mContext;
        playlist = play_list;
        position = pos;
        player.stop();
        startPlayer(floatingView);
    }


    /**
     * Starts playback and re-arms the 4000 ms hide timer, cancelling any earlier pending hide
     * first.
     */
    public static void resumePlayback() {
        player.play();
        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask, 4000);
        Log.e("size", "startplayer");
    }
}
