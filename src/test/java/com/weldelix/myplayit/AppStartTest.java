/*
 * Robolectric tests of app start and the services around it: the launcher, push messages, the
 * SearchView inspection companion and the video index. Each test starts from the two videos added
 * in setUp. The tests check what the app did through shadows of the notification manager, started
 * services and pending intents. One test serves a picture from a local HTTP server, so the
 * notification's image fetch runs over loopback only.
 */
package com.weldelix.myplayit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.inspector.InspectionCompanion;
import android.view.inspector.PropertyMapper;
import android.view.inspector.PropertyReader;

import androidx.appcompat.widget.SearchView;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;
import com.weldelix.myplayit.Activity.Splash_Screen;
import com.weldelix.myplayit.MessageService.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.lock.SearchViewInspectionCompanion;
import app.lock.VideoCache;
import app.lock.VideoLoader;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * The Robolectric application, fresh for each test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // setUp runs before every test, so each test starts with the Camera and Movies videos in
        // the index.
        TestMedia.register();
        TestMedia.addVideo("Camera", "clip.mp4", 65_000, 1_000_000);
        TestMedia.addVideo("Movies", "film.mp4", 3_723_000, 2_000_000);
    }

    /** The launcher opens with a button per section and has loaded the video index. */
    @Test
    public void splashOpensWithButtonsAndLoadsVideoIndex() {
        // setup() runs create, start and resume, so onCreate has already loaded the index and
        // started the service.
        Activity splash = Robolectric.buildActivity(Splash_Screen.class).setup().get();
        String screen = TestMedia.texts(splash.getWindow().getDecorView());
        System.out.println("Splash_Screen shows:\n" + screen);
        // The title needs the app name and exactly the two setUp videos.
        assertTrue(screen.contains("MyPlayIt: 2 videos"));
        assertTrue(screen.contains("Video folders") && screen.contains("Privacy folder") && screen.contains("Send files"));
        // The id map holds one entry per video, so a loaded index has exactly two.
        assertEquals(2, VideoLoader.getVideoCache(splash).getVideoIdMap().size());
        // The next started service is the intent passed to startService, which shows the music
        // service was started rather than bound.
        assertEquals("com.weldelix.myplayit.MusicPlayer.M_Service.MusicService", shadowOf(splash).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Builds a message from a raw bundle. A title adds the notification keys, and a picture adds a
     * data entry, so a null title gives a data-only message.
     */
    private static RemoteMessage message(String title, String body, String picture) {
        Bundle bundle = new Bundle();
        if (title != null) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", title);
            bundle.putString("gcm.n.body", body);
        }
        if (picture != null) {
            bundle.putString("picture", picture);
        }
        return new RemoteMessage(bundle);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** A message with a title and a body becomes a notification with the picture fetched from its URL. */
    @Test
    public void pushMessageShowsNotificationWithPictureThatOpensSplash() throws Exception {
        // Port 0 picks a free loopback port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The launcher icon supplies real PNG bytes, so the notification has a real image to
        // carry.
        byte[] png = Files.readAllBytes(new File("src/main/res/mipmap-mdpi/ic_launcher.png").toPath());
        server.createContext("/pic.png", exchange -> {
            // The length is known up front, so the response is sent with a fixed Content-Length.
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png";
        try {
            // The server is stopped in finally, so the picture has to be fetched within this call.
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message("Hello", "New videos", url));
        } finally {
            server.stop(0);
        }
        Notification notification = notifications().get(0);
        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New videos", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        // The saved intent is the one the notification fires on a tap: it targets the launcher
        // with the URL as "picture".
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Splash_Screen.class.getName(), tap.getComponent().getClassName());
        assertEquals(url, tap.getStringExtra("picture"));
    }

    /** No notification for a data-only message, nor for any message once notifications are off. */
    @Test
    public void noNotificationForDataOnlyMessageOrWhenTurnedOff() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // With no title the bundle carries only data, so no notification may appear.
        service.onMessageReceived(message(null, null, "x"));
        assertTrue(notifications().isEmpty());
        // commit stores the switch-off before the next message is handled.
        app.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE).edit().putBoolean("notifications_enabled", false).commit();
        service.onMessageReceived(message("Hello", "New videos", null));
        assertTrue(notifications().isEmpty());
    }

    /** Plays the layout inspector: maps the properties, then reads a SearchView set to known values. */
    @Test
    public void searchViewPropertiesReachTheInspector() {
        Map<Integer, String> names = new HashMap<>();
        Map<String, Object> values = new HashMap<>();
        // Every mapping call records the property name under the next id, 1, 2, 3 and so on, and
        // returns that id to the companion.
        PropertyMapper mapper = (PropertyMapper) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{PropertyMapper.class}, (proxy, method, args) -> {
            names.put(names.size() + 1, (String) args[0]);
            return names.size();
        });
        // The companion passes a mapped id first, so each value is stored under that id's property
        // name.
        PropertyReader reader = (PropertyReader) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{PropertyReader.class}, (proxy, method, args) -> {
            values.put(names.get((Integer) args[0]), args[1]);
            return null;
        });
        // A set-up launcher supplies an activity context for the view.
        SearchView searchView = new SearchView(Robolectric.buildActivity(Splash_Screen.class).setup().get());
        searchView.setImeOptions(6);
        searchView.setMaxWidth(480);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint("Search videos");
        SearchViewInspectionCompanion companion = new SearchViewInspectionCompanion();
        // Reading before mapping must throw and record nothing.
        try {
            companion.readProperties(searchView, reader);
            fail("read before mapping");
        } catch (InspectionCompanion.UninitializedPropertyMapException expected) {
            assertTrue(values.isEmpty());
        }
        // Once mapped, the companion's read calls carry ids the names map can resolve.
        companion.mapProperties(mapper);
        companion.readProperties(searchView, reader);
        System.out.println("SearchView properties: " + values);
        // The int values arrive boxed as Integer, so they compare equal to these literals.
        assertEquals(6, values.get("imeOptions"));
        assertEquals(480, values.get("maxWidth"));
        assertEquals(false, values.get("iconifiedByDefault"));
        assertEquals("Search videos", values.get("queryHint").toString());
    }

    /** The index lists every video with its name, folder, duration text and size text. */
    @Test
    public void videoIndexListsVideosWithTheirTexts() {
        // A third video inserted directly, with only a path and a size.
        ContentValues big = new ContentValues();
        big.put(MediaStore.MediaColumns.DATA, TestMedia.path("Movies", "long.mp4"));
        // 2 000 000 000 bytes divided by 1 048 576 is about 1 907.3, shown as "1,907 MB" with
        // grouping and no decimals.
        big.put(MediaStore.MediaColumns.SIZE, 2_000_000_000L);
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, big);
        // The names are unique here, so the map keeps one entry per video.
        Map<String, VideoCache.VideoItem> byName = new HashMap<>();
        for (VideoCache.VideoItem video : VideoLoader.loadAllVideos(app)) {
            byName.put(video.getName(), video);
        }
        assertEquals(3, byName.size());
        assertEquals("Camera", byName.get("clip.mp4").getFolderName());
        assertEquals("01:05", byName.get("clip.mp4").getDuration());
        assertEquals("01:02:03", byName.get("film.mp4").getDuration());
        // The inserted size formats in MB, while the clip's size formats in KB.
        assertEquals("1,907 MB", VideoLoader.formatFileSize(byName.get("long.mp4").getSize()));
        assertEquals("234 KB", VideoLoader.formatFileSize(byName.get("clip.mp4").getSize()));
        // A negative duration keeps its sign in front of the minutes.
        assertEquals("-01:05", VideoLoader.formatDuration(-65_000));
    }

    /** Ids missing from the snapshot stored on the first look are reported by folder and as one list. */
    @Test
    public void newVideosAreTheIdsMissingFromTheStoredSnapshot() throws Exception {
        // The first build stores the snapshot, so comparing against it finds nothing new.
        VideoCache first = VideoLoader.buildVideoCache(app);
        assertTrue(VideoLoader.getMissingVideoIds(app, first.getFolderVideos(), first.getVideoIdMap()).isEmpty());
        // The new id is the last segment of the inserted content URI.
        String id = TestMedia.addVideo("Movies", "new.mp4", 1000, 3_000_000).getLastPathSegment();
        VideoCache second = VideoLoader.buildVideoCache(app);
        HashMap<String, List<String>> missing = VideoLoader.getMissingVideoIds(app, second.getFolderVideos(), second.getVideoIdMap());
        assertEquals(1, missing.size());
        // The new id is reported only under its own folder.
        assertEquals(List.of(id), missing.get("Movies"));
        assertEquals(List.of(id), VideoLoader.collectMissingIdList(app, second.getFolderVideos(), second.getVideoIdMap()));
        assertNull(missing.get("Camera"));
        // Empty maps give an empty list, not null.
        assertEquals(new ArrayList<>(), VideoLoader.collectMissingIdList(app, new HashMap<>(), new HashMap<>()));
    }
}
