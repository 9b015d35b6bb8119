/*
 * Robolectric tests of the music screens: listing playlists, opening one, playing a song through
 * the bound MusicService, and renaming or deleting a playlist. setUp gives the shadow media player
 * media info for each song path and routes binds to the service created there, so taps reach a
 * real MusicService whose player the test checks. store writes the same names to both playlist
 * stores. openFromSplash opens a screen from the launcher's own intent.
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
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.weldelix.myplayit.MusicPlayer.M_Activity.MusicPlayList_Screen;
import com.weldelix.myplayit.MusicPlayer.M_Activity.Music_Add_PlayList_Screen;
import com.weldelix.myplayit.MusicPlayer.M_Activity.Music_Playlist_Folder_Screen;
import com.weldelix.myplayit.MusicPlayer.M_Service.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import app.lock.MusicStore;
import app.lock.PlaylistData;
import app.lock.PlaylistStore;
import app.lock.Song;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Road has two songs; every other stored name gets Calm's one song.
     */
    private final List<Song> road = Arrays.asList(new Song("Highway", "/music/highway.mp3"), new Song("Bridge", "/music/bridge.mp3"));
    private final List<Song> calm = Arrays.asList(new Song("Rain", "/music/rain.mp3"));
    private MusicService service;

    @Before
    public void setUp() {
        for (String path : new String[]{"/music/highway.mp3", "/music/bridge.mp3", "/music/rain.mp3"}) {
            // Registers 180 000 ms of media for each path, so the shadow player can prepare and
            // start it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(180_000, 0));
        }
        service = Robolectric.buildService(MusicService.class).create().get();
        // Any bind to MusicService now gets this service's binder, so the screens and the test
        // share one player.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));
    }

    private void store(String... names) {
        HashMap<String, List<Song>> all = new HashMap<>();
        for (String name : names) {
            all.put(name, name.equals("Road") ? road : calm);
        }
        // Both the all-playlists data and the playlist map are written; the map gets its own copy
        // of the HashMap.
        PlaylistStore.saveAllPlaylists(new PlaylistData(all));
        PlaylistStore.savePlaylists(new PlaylistData(new HashMap<>(all)));
    }

    private Activity openFromSplash(String button) {
        Intent intent = TestMedia.fromSplash(button);
        // Chooses the activity from the intent's target: a name ending in "Folder_Screen" opens
        // the folder screen, and anything else opens the named-playlist screen.
        Class<? extends Activity> type = intent.getComponent().getClassName().endsWith("Folder_Screen") ? Music_Playlist_Folder_Screen.class : Music_Add_PlayList_Screen.class;
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The stored playlists are listed; one opens with its name and songs, and a tapped song plays. */
    @Test
    public void playlistsOpenAndPlay() {
        // Before store runs there are no playlists, so the list has no rows.
        assertTrue(TestMedia.rows(openFromSplash("Music playlists"), R.id.rcy_album_song_list).isEmpty());
        store("Road", "Calm");
        Activity folder = openFromSplash("Music playlists");
        List<String> names = TestMedia.rowNames(folder, R.id.rcy_album_song_list);
        // Compared as sets, because the test does not fix the listing order.
        assertEquals(new HashSet<>(Arrays.asList("Road", "Calm")), new HashSet<>(names));
        TestMedia.rows(folder, R.id.rcy_album_song_list).get(names.indexOf("Road")).performClick();
        // The intent from the row click opens the playlist screen.
        Activity playlist = Robolectric.buildActivity(MusicPlayList_Screen.class, next()).setup().get();
        assertTrue(TestMedia.texts(playlist.findViewById(R.id.txt_header_name)).startsWith("Road"));
        assertEquals(Arrays.asList("Highway", "Bridge"), TestMedia.rowNames(playlist, R.id.rcy_song_list));
        TestMedia.rows(playlist, R.id.rcy_song_list).get(1).performClick();
        // The tapped index 1 is Bridge, the second of Road's songs.
        assertEquals("Bridge", MusicStore.currentSongs.get(1).getName());
        // Checked on the service's own player, which the screen reached through the binder from
        // setUp.
        assertTrue(service.player.isPlaying());
    }

    /** The favourites screen shows its songs, plays a tap through the bound service, and leads to the playlists. */
    @Test
    public void namedPlaylistShowsPlaysAndAddsSongs() {
        Activity favourites = openFromSplash("Favourite songs");
        // With no favourites stored yet, the label is visible.
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.lnr_label).getVisibility());
        store("Road", app.getString(R.string.m_fav_key));
        favourites = openFromSplash("Favourite songs");
        assertEquals(Arrays.asList("Rain"), TestMedia.rowNames(favourites, R.id.rcy_song_list));
        TestMedia.rows(favourites, R.id.rcy_song_list).get(0).performClick();
        assertTrue(service.player.isPlaying());
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.txt_add_song).getVisibility());
        favourites.findViewById(R.id.txt_add_song).performClick();
        assertEquals(Music_Playlist_Folder_Screen.class.getName(), next().getComponent().getClassName());
        // The lists named by m_all_key and m_rect_key hide both add controls.
        for (int key : new int[]{R.string.m_all_key, R.string.m_rect_key}) {
            Activity fixed = Robolectric.buildActivity(Music_Add_PlayList_Screen.class, new Intent().putExtra("name", app.getString(key))).setup().get();
            assertEquals(View.GONE, fixed.findViewById(R.id.txt_add_song).getVisibility());
            assertEquals(View.GONE, fixed.findViewById(R.id.img_add_playlist).getVisibility());
        }
    }

    /** A song tapped before the service connects plays nothing. */
    @Test
    public void songTappedBeforeTheServiceConnects() {
        // Binding now fails, so the screen never gets the service and a tap must not play.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(app, MusicService.class));
        store("Road");
        Activity screen = Robolectric.buildActivity(Music_Add_PlayList_Screen.class, new Intent().putExtra("name", "Road")).setup().get();
        TestMedia.rows(screen, R.id.rcy_song_list).get(0).performClick();
        assertFalse(service.player.isPlaying());
    }

    private static PopupMenu menu(Activity screen) {
        // A tap on the more button opens the popup menu, which is read back from the shadow.
        screen.findViewById(R.id.img_more).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void click(PopupMenu menu, int item) {
        // Calls the menu's listener directly, as a tap on that item would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    /** Rename stores the songs under the new name; an empty name is refused; favourites cannot be renamed. */
    @Test
    public void renamePlaylist() {
        store("Road", app.getString(R.string.m_fav_key));
        Activity screen = Robolectric.buildActivity(Music_Add_PlayList_Screen.class, new Intent().putExtra("name", "Road")).setup().get();
        click(menu(screen), R.id.item1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edit_playlist);
        // An empty name comes first: the dialog stays open and sets an error on the field.
        name.setText("");
        dialog.findViewById(R.id.txt_ok).performClick();
        assertEquals("Please Enter Playlist Name", name.getError().toString());
        name.setText("Trip");
        dialog.findViewById(R.id.txt_ok).performClick();
        // trim ignores spacing around the name shown in the header.
        assertEquals("Trip", TestMedia.texts(screen.findViewById(R.id.txt_header_name)).trim());
        // Both stores hold Road's two songs under the new name, and neither keeps the old name.
        assertEquals(2, PlaylistStore.loadPlaylistData().getPlaylists().get("Trip").size());
        assertEquals(2, PlaylistStore.loadPlaylistMap().get("Trip").size());
        assertNull(PlaylistStore.loadPlaylistMap().get("Road"));
        assertNull(PlaylistStore.loadPlaylistData().getPlaylists().get("Road"));
        Activity fav = Robolectric.buildActivity(Music_Add_PlayList_Screen.class, new Intent().putExtra("name", app.getString(R.string.m_fav_key))).setup().get();
        // The favourites menu keeps the rename item hidden.
        assertFalse(menu(fav).getMenu().findItem(R.id.item1).isVisible());
    }

    /** Delete removes the playlist from the all-playlists data, and from the map unless it is a fixed one. */
    @Test
    public void deletePlaylist() {
        String fav = app.getString(R.string.m_fav_key);
        store("Road", fav);
        // Road and the favourites are each deleted in turn from their own screen.
        for (String name : new String[]{"Road", fav}) {
            Activity screen = Robolectric.buildActivity(Music_Add_PlayList_Screen.class, new Intent().putExtra("name", name)).setup().get();
            click(menu(screen), R.id.item2);
            ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
            // Confirming the delete closes the screen.
            assertTrue(screen.isFinishing());
            assertFalse(PlaylistStore.loadPlaylistData().getPlaylists().containsKey(name));
        }
        // Road leaves the map, but the favourites entry stays there as a fixed list.
        assertFalse(PlaylistStore.loadPlaylistMap().containsKey("Road"));
        assertTrue(PlaylistStore.loadPlaylistMap().containsKey(fav));
    }
}
