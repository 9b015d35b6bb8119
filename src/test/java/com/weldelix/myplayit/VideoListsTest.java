/*
 * Tests the video browsing screens under Robolectric against three indexed videos. It covers
 * folder listing and order, the new-video tag, the grid or list choice kept in AppPreferences,
 * playlist rename, delete and add, and moving picked videos into the privacy folder. Screens are
 * built straight from intents, and each intent a screen starts is read back with next() and used
 * to build the following screen, so every navigation step is checked. MediaScannerShadow is
 * installed so that scan callbacks actually arrive, which the privacy move waits for before the
 * screen finishes.
 */
package com.weldelix.myplayit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.weldelix.myplayit.TestMedia.next;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldelix.myplayit.Activity.Fragment.History_Full_Screen;
import com.weldelix.myplayit.Activity.Fragment.VideoScreen.AllVideo_Folder_Second_Screen;
import com.weldelix.myplayit.Activity.Fragment.VideoScreen.PlayList.Play_Folder_List_Screen;
import com.weldelix.myplayit.Activity.Fragment.VideoScreen.PlayList_Video_Screen;
import com.weldelix.myplayit.Activity.Fragment.VideoScreen.VideoPlayer.VideoPlayer_Screen;
import com.weldelix.myplayit.Profile.PrivacyVideo.Video_Privacy_Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.lock.AppPreferences;
import app.lock.PlaylistStore;
import app.lock.ScreenSecurity;
import app.lock.VideoCache;
import app.lock.VideoLoader;
import stubs.MediaScannerShadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaScannerShadow.class)
public class VideoListsTest {
    /**
     * Application context used to build intents and to feed VideoLoader.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Camera gets old.mp4 and new.mp4, and Movies gets film.mp4. Only the last argument differs
     * between the Camera videos, and the tests expect new.mp4 (3_000_000) listed before old.mp4
     * (1_000_000), so the larger value comes first.
     */
    @Before
    public void setUp() throws Exception {
        TestMedia.register();
        TestMedia.addVideo("Camera", "old.mp4", 1000, 1_000_000);
        TestMedia.addVideo("Camera", "new.mp4", 1000, 3_000_000);
        TestMedia.addVideo("Movies", "film.mp4", 1000, 2_000_000);
        // These statics outlive a test, so the floating-player flag and the picked positions are
        // cleared each time.
        ScreenSecurity.floatingPlayerShown = false;
        ScreenSecurity.selectedPositions.clear();
    }

    /**
     * Runs the activity through create, start and resume, then returns it.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * screen_type picks the folder screen's mode: this file uses "VideoFolder" for browsing and
     * "PrivacyFolder" for moving videos into the privacy folder.
     */
    private Activity openFolder(String folder, String screenType) {
        return open(AllVideo_Folder_Second_Screen.class, new Intent(app, AllVideo_Folder_Second_Screen.class).putExtra("foldername", folder).putExtra("screen_type", screenType));
    }

    /** Folders from the launcher, each once; a folder shows its videos newest first, tags new ones, and plays a tap. */
    @Test
    public void videoFoldersListTheirVideosAndPlayThem() throws Exception {
        Activity folders = open(Play_Folder_List_Screen.class, TestMedia.fromSplash("Video folders"));
        // Camera appears once even though it holds two videos.
        assertEquals(Arrays.asList("Camera", "Movies"), TestMedia.rowNames(folders, android.R.id.content));
        // The cache groups videos by folder name, so Movies maps to its single video.
        assertEquals(1, VideoLoader.getVideoCache(app).getFolderVideos().get("Movies").size());
        // Tapping the first folder starts the folder screen with that folder's name and the
        // VideoFolder mode.
        TestMedia.rows(folders, android.R.id.content).get(0).performClick();
        Intent folderIntent = next();
        assertEquals("Camera", folderIntent.getStringExtra("foldername"));
        assertEquals("VideoFolder", folderIntent.getStringExtra("screen_type"));
        Activity camera = open(AllVideo_Folder_Second_Screen.class, folderIntent);
        assertEquals(Arrays.asList("new.mp4", "old.mp4"), TestMedia.rowNames(camera, R.id.rcy_video_list));
        // Videos present at the first opening are untagged; only a video added after it is tagged
        // when the same intent opens the folder again.
        assertEquals(View.INVISIBLE, TestMedia.rows(camera, R.id.rcy_video_list).get(0).findViewById(R.id.img_tag).getVisibility());

        // Its value, 5_000_000, is larger than both others, so this video must come first.
        TestMedia.addVideo("Camera", "newest.mp4", 1000, 5_000_000);
        Activity again = open(AllVideo_Folder_Second_Screen.class, folderIntent);
        List<View> rows = TestMedia.rows(again, R.id.rcy_video_list);
        // The first line of a row's text is the file name.
        assertEquals("newest.mp4", TestMedia.texts(rows.get(0)).split("\n")[0]);
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.img_tag).getVisibility());
        assertEquals(View.INVISIBLE, rows.get(1).findViewById(R.id.img_tag).getVisibility());
        // The second row, new.mp4, starts the player at position 1, with the folder's list passed
        // as JSON in jsondata.
        rows.get(1).performClick();
        Intent play = next();
        assertEquals(VideoPlayer_Screen.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("pos", -1));
        assertTrue(play.getStringExtra("jsondata").contains("new.mp4"));
    }

    /**
     * The column count of the list's GridLayoutManager: 2 means grid and 1 means list.
     */
    private static int span(Activity activity, int listId) {
        return ((GridLayoutManager) ((RecyclerView) activity.findViewById(listId)).getLayoutManager()).getSpanCount();
    }

    /** The grid button switches columns and icon, and every video screen opens with the stored choice. */
    @Test
    public void gridChoiceIsStoredForEveryVideoScreen() {
        Activity camera = openFolder("Camera", "VideoFolder");
        // The folder screen opens in two columns.
        assertEquals(2, span(camera, R.id.rcy_video_list));
        ImageView grid = camera.findViewById(R.id.img_grid);
        // One tap switches to one column, shows the list icon and stores grid mode as off.
        grid.performClick();
        assertEquals(1, span(camera, R.id.rcy_video_list));
        assertEquals(R.drawable.ic_list, shadowOf(grid.getDrawable()).getCreatedFromResId());
        assertFalse(AppPreferences.isGridMode());
        // The history, playlist and privacy screens are then each built fresh and must open in one
        // column, which shows they read the stored choice.
        VideoLoader.loadAllVideos(app);
        assertEquals(1, span(open(History_Full_Screen.class, new Intent()), R.id.rcy_video_history));
        assertEquals(1, span(open(PlayList_Video_Screen.class, new Intent().putExtra("foldername", "Trip")), R.id.rcy_video_list));
        assertEquals(1, span(open(Video_Privacy_Screen.class, new Intent()), R.id.rcy_video_list));
        // A second tap restores two columns and stores grid mode as on.
        grid.performClick();
        assertEquals(2, span(camera, R.id.rcy_video_list));
        assertTrue(AppPreferences.isGridMode());
    }

    /**
     * Writes the same playlist to both the playlist map and the playlist store, the second from a
     * copy of the outer map; the video lists inside are the same objects. The tests then check
     * both stores, proving the screens keep them in step.
     */
    private void storePlaylist(String name, List<VideoCache.VideoItem> videos) {
        HashMap<String, List<VideoCache.VideoItem>> map = new HashMap<>();
        map.put(name, videos);
        AppPreferences.savePlaylistMap(new PlaylistStore(map));
        AppPreferences.savePlaylistStore(new PlaylistStore(new HashMap<>(map)));
    }

    /**
     * Fires the latest popup's click listener for the item with this id directly, without showing
     * the menu.
     */
    private static void menuItem(int id) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    /** A playlist shows its videos newest first; rename moves it, an empty name is refused, delete removes it. */
    @Test
    public void playlistShowsRenamesAndDeletes() {
        // Trip starts with both Camera videos, taken from a freshly built cache.
        storePlaylist("Trip", new ArrayList<>(VideoLoader.buildVideoCache(app).getFolderVideos().get("Camera")));
        ActivityController<PlayList_Video_Screen> controller = Robolectric.buildActivity(PlayList_Video_Screen.class, new Intent().putExtra("foldername", "Trip")).setup();
        Activity screen = controller.get();
        // The videos are listed newest first, and the empty-playlist label is hidden.
        assertEquals(Arrays.asList("new.mp4", "old.mp4"), TestMedia.rowNames(screen, R.id.rcy_video_list));
        assertEquals(View.GONE, screen.findViewById(R.id.lnr_label).getVisibility());

        // Menu item1 opens the rename dialog.
        screen.findViewById(R.id.img_more).performClick();
        menuItem(R.id.item1);
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.edit_playlist);
        // An empty name sets an error on the field and keeps the dialog open.
        name.setText("");
        rename.findViewById(R.id.txt_ok).performClick();
        assertEquals("Please Enter Playlist Name", name.getError().toString());
        assertTrue(rename.isShowing());
        // A valid name closes the dialog, shows Holiday on screen and moves both videos to Holiday
        // in both stores, leaving no Trip in either.
        name.setText("Holiday");
        rename.findViewById(R.id.txt_ok).performClick();
        assertFalse(rename.isShowing());
        assertTrue(TestMedia.texts(screen.getWindow().getDecorView()).contains("Holiday"));
        assertEquals(2, AppPreferences.getPlaylistStore().getPlaylists().get("Holiday").size());
        assertNull(AppPreferences.getPlaylistMap().get("Trip"));
        assertFalse(AppPreferences.getPlaylistStore().getPlaylists().containsKey("Trip"));
        // After a pause and resume the list still has two rows under the new name.
        controller.pause().resume();
        assertEquals(2, TestMedia.rows(screen, R.id.rcy_video_list).size());

        screen.findViewById(R.id.img_more).performClick();
        // Menu item2 asks for confirmation; confirming removes Holiday from both stores and
        // finishes the screen.
        menuItem(R.id.item2);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
        assertFalse(AppPreferences.getPlaylistMap().containsKey("Holiday"));
        assertFalse(AppPreferences.getPlaylistStore().getPlaylists().containsKey("Holiday"));
        assertTrue(screen.isFinishing());
    }

    /** "Add video" goes through the folders; a video tapped there joins the playlist shown on return. */
    @Test
    public void videosAddedThroughTheFoldersJoinThePlaylist() {
        // An empty playlist shows the empty label.
        storePlaylist("Trip", new ArrayList<>());
        ActivityController<PlayList_Video_Screen> controller = Robolectric.buildActivity(PlayList_Video_Screen.class, new Intent().putExtra("foldername", "Trip")).setup();
        Activity screen = controller.get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lnr_label).getVisibility());
        // Add video starts the folder list, and row 1 there is Movies, because folders are listed
        // Camera then Movies.
        screen.findViewById(R.id.txt_add_video).performClick();
        Activity folders = open(Play_Folder_List_Screen.class, next());
        TestMedia.rows(folders, android.R.id.content).get(1).performClick();
        Activity movies = open(AllVideo_Folder_Second_Screen.class, next());
        // Tapping a video in that folder adds it to Trip in both stores at once.
        TestMedia.rows(movies, R.id.rcy_video_list).get(0).performClick();
        assertEquals("film.mp4", AppPreferences.getPlaylistStore().getPlaylists().get("Trip").get(0).getName());
        assertEquals("film.mp4", AppPreferences.getPlaylistMap().get("Trip").get(0).getName());
        // On resume the playlist screen shows the added video.
        controller.pause().resume();
        assertEquals(Arrays.asList("film.mp4"), TestMedia.rowNames(screen, R.id.rcy_video_list));
    }

    /** In "PrivacyFolder" mode the picked videos are copied into the privacy folder and leave the index. */
    @Test
    public void pickedVideosAreHiddenInThePrivacyFolder() throws Exception {
        // PrivacyFolder mode shows the move bar.
        Activity camera = openFolder("Camera", "PrivacyFolder");
        View move = camera.findViewById(R.id.lnr_move_privacy);
        assertEquals(View.VISIBLE, move.getVisibility());
        // Moving with nothing picked only raises a toast.
        move.performClick();
        assertEquals("Please select video!", ShadowToast.getTextOfLatestToast());
        List<View> rows = TestMedia.rows(camera, R.id.rcy_video_list);
        // Each tap toggles a pick. Row 1 tapped three times ends up picked, so the positions are 0
        // then 1, in tap order.
        rows.get(0).performClick();
        rows.get(1).performClick();
        rows.get(1).performClick();
        rows.get(1).performClick();
        assertEquals(Arrays.asList(0, 1), ScreenSecurity.selectedPositions);
        move.performClick();
        // The scanner shadow answers on a worker thread, so the main looper is idled in 5 ms
        // steps, up to 200 rounds, until the screen finishes.
        for (int i = 0; i < 200 && !camera.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(camera.isFinishing());
        // Both Camera files now sit in the privacy folder and the source file is gone. A rebuilt
        // cache lists only Movies, so the index rows went too.
        File privacy = new File(ScreenSecurity.getPrivacyFolderPath(app));
        assertEquals(Arrays.asList("new.mp4", "old.mp4"), sorted(privacy.list()));
        assertFalse(new File(TestMedia.path("Camera", "new.mp4")).exists());
        assertEquals(Arrays.asList("Movies"), new ArrayList<>(VideoLoader.buildVideoCache(app).getFolderVideos().keySet()));
        // The picked positions are cleared after the move.
        assertTrue(ScreenSecurity.selectedPositions.isEmpty());
    }

    /**
     * File.list gives no fixed order, so the names are sorted before comparing. If the folder is
     * missing, list returns null and Arrays.asList throws.
     */
    private static List<String> sorted(String[] names) {
        List<String> list = new ArrayList<>(Arrays.asList(names));
        java.util.Collections.sort(list);
        return list;
    }
}
