/*
 * Robolectric tests drive the video player screen and the floating player window over two indexed
 * local videos, checking saved playback offsets, the window's controls and the hand-off to the
 * recent list and back to full screen. Offsets live in the "MySharedPref" preferences as longs
 * keyed by the video id written as a string. The player advances on its own playback thread, so
 * the tests use playUntil to alternate main-looper time with short real sleeps. setUp also resets
 * the static floating-player state, because those static fields outlive a single test method.
 */
package com.weldelix.myplayit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.weldelix.myplayit.Activity.Fragment.History_Full_Screen;
import com.weldelix.myplayit.Activity.Fragment.VideoScreen.VideoPlayer.VideoPlayer_Screen;
import com.weldelix.myplayit.MusicPlayer.M_Service.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;

import app.lock.AppPreferences;
import app.lock.FloatingPlayer;
import app.lock.Song;
import app.lock.ScreenSecurity;
import app.lock.VideoCache;
import app.lock.VideoLoader;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Preferences the player writes its positions to; a key is "" + id and a value is
     * milliseconds.
     */
    private SharedPreferences offsets;
    /**
     * Reloaded for every test; tests index into it, and openPlayer sends it whole as the player's
     * playlist.
     */
    private ArrayList<VideoCache.VideoItem> videos;

    @Before
    public void setUp() throws Exception {
        TestMedia.register();
        // Two files in one folder, each 60 s long, with different date-taken values.
        TestMedia.addVideo("Camera", "one.mp4", 60_000, 1_000_000);
        TestMedia.addVideo("Camera", "two.mp4", 60_000, 2_000_000);
        videos = VideoLoader.loadAllVideos(app);
        offsets = app.getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);
        // Static fields keep their values across test methods, so every test starts with no window
        // flagged as shown and an empty recent list.
        ScreenSecurity.floatingPlayerShown = false;
        FloatingPlayer.recentList = new ArrayList<>();
    }

    /**
     * Packs the whole list as Gson JSON under "jsondata" and the index under "pos", which is what
     * the player screen reads; setup() runs the activity through create, start and resume.
     */
    private ActivityController<VideoPlayer_Screen> openPlayer(int pos) {
        Intent intent = new Intent(app, VideoPlayer_Screen.class).putExtra("jsondata", new Gson().toJson(videos)).putExtra("pos", pos);
        return Robolectric.buildActivity(VideoPlayer_Screen.class, intent).setup();
    }

    /** The player starts the video at "pos" from its saved offset and saves the offset when left. */
    @Test
    public void playerResumesFromSavedOffsetAndSavesItOnLeave() throws Exception {
        // The sound stand-in plays to its end at once; an unreadable file keeps the player at its start position.
        java.nio.file.Files.write(new java.io.File(videos.get(1).getPath()).toPath(), new byte[64]);
        String id = "" + videos.get(1).getId();
        // commit() writes synchronously, so the 5000 ms offset is already stored when the player
        // starts.
        offsets.edit().putLong(id, 5000).commit();
        ActivityController<VideoPlayer_Screen> controller = openPlayer(1);
        // The ExoPlayer instance is taken from the PlayerView with id player, so its state can be
        // read directly.
        com.google.android.exoplayer2.Player player = ((PlayerView) controller.get().findViewById(R.id.player)).getPlayer();
        assertEquals(videos.get(1).getPath(), player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals(5000, player.getCurrentPosition());
        player.seekTo(7000);
        // Pausing the activity is the step expected to store the current position, here the 7000
        // ms just sought to.
        controller.pause();
        assertEquals(7000, offsets.getLong(id, 0));
    }

    private void openFloating(int pos) {
        // Tapping the float button hands the list and position to the floating window; the wait
        // below makes sure its player is already running before the test goes on.
        openPlayer(pos).get().findViewById(R.id.img_float).performClick();
        playUntil(() -> FloatingPlayer.player.isPlaying());
    }

    /** Lets the player's thread and the main looper run in small steps until the condition holds. */
    private static void playUntil(java.util.function.BooleanSupplier condition) {
        // At most 500 rounds of 1 ms main-looper time plus 2 ms real sleep, so a condition that
        // never holds fails after roughly one second.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle(1);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // Checked once more after the loop, so a timeout fails here with the condition still
        // false.
        assertTrue(condition.getAsBoolean());
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task that becomes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int icon() {
        // The resource id the play/pause drawable was created from lets the tests tell vid_play
        // from vid_pause.
        return shadowOf(FloatingPlayer.playPauseButton.getDrawable()).getCreatedFromResId();
    }

    /** The float button moves the list and position into the floating window and closes the screen. */
    @Test
    public void floatButtonOpensFloatingPlayerAndCloses() {
        ActivityController<VideoPlayer_Screen> controller = openPlayer(1);
        controller.get().findViewById(R.id.img_float).performClick();
        // 500 ms of main-looper time lets the posted window setup and the activity finish run.
        idle(500);
        assertTrue(controller.get().isFinishing());
        assertTrue(ScreenSecurity.floatingPlayerShown);
        assertTrue(FloatingPlayer.floatingView.isAttachedToWindow());
        // The window's playlist entry at its position must be the video the screen was showing.
        assertEquals(videos.get(1), FloatingPlayer.playlist.get(FloatingPlayer.position));
        assertEquals(videos.get(1).getPath(), FloatingPlayer.player.getCurrentMediaItem().localConfiguration.uri.toString());
    }

    /** Play/pause switches the icon; next and previous save the old offset and start the neighbour. */
    @Test
    public void floatingPlayPauseNextAndPrevious() {
        openFloating(0);
        assertEquals(R.drawable.vid_pause, icon());
        FloatingPlayer.playPauseButton.performClick();
        // Pause and play take effect on the playback thread, so each click is followed by a wait
        // before the icon is checked.
        playUntil(() -> !FloatingPlayer.player.isPlaying());
        assertEquals(R.drawable.vid_play, icon());
        FloatingPlayer.playPauseButton.performClick();
        playUntil(() -> FloatingPlayer.player.isPlaying());
        assertEquals(R.drawable.vid_pause, icon());

        // Previous at index 0 leaves the position at 0.
        FloatingPlayer.prevButton.performClick();
        assertEquals(0, FloatingPlayer.position);
        long at = FloatingPlayer.player.getCurrentPosition();
        // The looper is captured before next, because the wait below watches this old player's
        // thread end.
        Looper playback = FloatingPlayer.player.getPlaybackLooper();
        FloatingPlayer.nextButton.performClick();
        playUntil(() -> !playback.getThread().isAlive());
        // The offset stored for video 0 must be the position read just before next was pressed.
        assertEquals(at, offsets.getLong("" + videos.get(0).getId(), -1));
        assertEquals(1, FloatingPlayer.position);
        assertEquals(videos.get(1).getPath(), FloatingPlayer.player.getCurrentMediaItem().localConfiguration.uri.toString());
        // Next at the last index leaves the position at 1.
        FloatingPlayer.nextButton.performClick();
        assertEquals(1, FloatingPlayer.position);
        FloatingPlayer.prevButton.performClick();
        assertEquals(0, FloatingPlayer.position);
        // Visiting 0, 1 and 0 again leaves the recent list equal to videos, so a revisit does not
        // add a second entry.
        assertEquals(videos, FloatingPlayer.recentList);
        assertEquals(videos, new ArrayList<>(AppPreferences.getRecentList()));
        // A fresh History_Full_Screen reads the stored recent list and is expected to show both
        // files by name.
        Activity history = Robolectric.buildActivity(History_Full_Screen.class).setup().get();
        assertEquals(java.util.Arrays.asList("one.mp4", "two.mp4"), TestMedia.rowNames(history, R.id.rcy_video_history));
    }

    /** Zoom grows the window twice by 100, then shrinks it twice; a tap hides or shows the controls. */
    @Test
    public void floatingZoomAndControls() {
        openFloating(0);
        int width = FloatingPlayer.rootContainer.getWidth();
        // Widths relative to the start after each zoom click: two grows of 100, then two shrinks
        // back to the original.
        int[] expected = {100, 200, 100, 0};
        for (int step : expected) {
            FloatingPlayer.zoomButton.performClick();
            // 10 ms of looper time lets the new layout size apply before the width is read.
            idle(10);
            assertEquals(width + step, FloatingPlayer.rootContainer.getWidth());
        }
        // The first tap hides the bottom bar and the close button, and the second tap shows them
        // again.
        FloatingPlayer.rootContainer.performClick();
        assertEquals(View.GONE, FloatingPlayer.bottomBar.getVisibility());
        assertEquals(View.GONE, FloatingPlayer.closeButton.getVisibility());
        FloatingPlayer.rootContainer.performClick();
        assertEquals(View.VISIBLE, FloatingPlayer.bottomBar.getVisibility());
    }

    /** Close saves the offset and removes the window; full screen reopens the player on the same list. */
    @Test
    public void floatingCloseAndFullScreen() {
        openFloating(1);
        // The window view is kept in a local, because closing clears the static references.
        View window = FloatingPlayer.floatingView;
        // Taken before closing; close is expected to store exactly this position for video 1.
        long at = FloatingPlayer.player.getCurrentPosition();
        FloatingPlayer.closeButton.performClick();
        idle(1);
        assertNull(FloatingPlayer.player);
        assertFalse(window.isAttachedToWindow());
        assertFalse(ScreenSecurity.floatingPlayerShown);
        assertEquals(at, offsets.getLong("" + videos.get(1).getId(), -1));

        // The last item: playback that reaches its end there moves to no other video.
        openFloating(1);
        FloatingPlayer.fullButton.performClick();
        // Full screen starts VideoPlayer_Screen with the window's list as the same Gson JSON, its
        // position and "Screentype" set to "FloatingVideoList".
        Intent full = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayer_Screen.class.getName(), full.getComponent().getClassName());
        assertEquals("FloatingVideoList", full.getStringExtra("Screentype"));
        assertEquals(new Gson().toJson(videos), full.getStringExtra("jsondata"));
        assertEquals(1, full.getIntExtra("pos", -1));
    }

    /** switchVideo stops the music, saves the old offset and plays the new list at the new position. */
    @Test
    public void switchVideoMovesThePlayerToAnotherList() throws Exception {
        MusicService music = Robolectric.buildService(MusicService.class).create().get();
        // MediaInfo gives song.mp3 a 60 s duration and no preparation delay, so playSong can
        // prepare and start without a real file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("song.mp3"), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        music.playSong(new Song("song", "song.mp3"));
        openFloating(1);
        long at = FloatingPlayer.player.getCurrentPosition();
        // Adding a third file and reloading gives a three-item list; index 2 is the position the
        // window switches to.
        TestMedia.addVideo("Movies", "three.mp4", 60_000, 3_000_000);
        ArrayList<VideoCache.VideoItem> other = VideoLoader.loadAllVideos(app);
        FloatingPlayer.switchVideo(app, other, 2);
        assertFalse(music.player.isPlaying());
        assertEquals(at, offsets.getLong("" + videos.get(1).getId(), -1));
        assertEquals(other.get(2).getPath(), FloatingPlayer.player.getCurrentMediaItem().localConfiguration.uri.toString());
        // The item switched to is expected at the head of the stored recent list.
        assertEquals(other.get(2), AppPreferences.getRecentList().get(0));
    }
}
