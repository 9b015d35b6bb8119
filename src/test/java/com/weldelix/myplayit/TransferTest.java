/*
 * Drives the send-files flow under Robolectric, starting from the selection screen opened as if
 * from the splash. The flow covers picking rows on the tabs, the permission and scan dialogs,
 * network-service discovery and resolution, and the hand-off to TransferService. Each test starts
 * from the media rows and the cleared device statics of setUp. Results are read back through
 * Robolectric shadows: toasts, the latest dialog, and the next started activity or service. The
 * discovery test also runs the service against a local TransferReceiver and compares every
 * received file byte for byte with its source.
 */
package com.weldelix.myplayit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.weldelix.myplayit.TestMedia.next;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.weldelix.myplayit.FileTransfer.Tr_Screen.CollectData.Tr_CollectData_Screen;
import com.weldelix.myplayit.FileTransfer.Tr_Screen.ScanBarCode_Screen;
import com.weldelix.myplayit.FileTransfer.Tr_Screen.Video_Music_Select_Screen;
import com.weldelix.myplayit.FileTransfer.Tr_Service.TransferService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.lock.DeviceInfo;
import app.lock.DeviceManager;
import app.lock.MusicFragment;
import app.lock.ScreenSecurity;
import app.lock.VideoFolderFragment;
import stubs.TransferReceiver;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    /**
     * Must equal the type the screen registers its discovery listener under, because the shadow's
     * listeners are looked up by this exact string, trailing dot included.
     */
    private static final String SERVICE_TYPE = "_myplayitshare._tcp.";
    /**
     * Used only to reach the connectivity service in the last test.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A fresh directory per test, into which the receiver writes what arrives; JUnit deletes it
     * after the test.
     */
    @Rule
    public TemporaryFolder received = new TemporaryFolder();

    /**
     * Two Camera videos and one song, so picking the Camera folder row and the song row selects
     * three files, the count several tests assert.
     */
    @Before
    public void setUp() throws Exception {
        TestMedia.register();
        TestMedia.addVideo("Camera", "clip.mp4", 1000, 1_000_000);
        TestMedia.addVideo("Camera", "walk.mp4", 2000, 2_000_000);
        TestMedia.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Songs", "song.mp3", 3000, 0);
        // These statics outlive a test in the same JVM, so they are emptied here; only the last
        // test fills them.
        DeviceManager.connectedDevice = "";
        DeviceManager.deviceMap.clear();
    }

    /**
     * Runs the selection screen through to resumed, with the intent TestMedia builds for the
     * splash's "Send files" choice.
     */
    private Activity openFromSplash() {
        return Robolectric.buildActivity(Video_Music_Select_Screen.class, TestMedia.fromSplash("Send files")).setup().get();
    }

    /**
     * Setting the pager page and idling the main looper lets that page's fragment attach and lay
     * out. The fragment is then found by class among all attached fragments, since the pager keeps
     * neighbouring pages attached too. If none matches, AssertionError is thrown.
     */
    private static <T extends Fragment> List<View> tabRows(Activity screen, int tab, Class<T> type) {
        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return TestMedia.rows(fragment.getView());
            }
        }
        throw new AssertionError("no tab " + type);
    }

    /**
     * The counter as shown on screen, so callers compare strings such as "3".
     */
    private static String count(Activity screen) {
        return ((TextView) screen.findViewById(R.id.txt_select_item_size)).getText().toString();
    }

    /**
     * Tab 1 is Video Folder and tab 2 is Music, per the titles asserted in tabsPickFiles; the
     * first row of each picks the two Camera videos and the song.
     */
    private void selectAll(Activity screen) {
        tabRows(screen, 1, VideoFolderFragment.class).get(0).performClick();
        tabRows(screen, 2, MusicFragment.class).get(0).performClick();
    }

    /** Four tabs; tapping items picks and unpicks their files and shows the count; send needs a pick. */
    @Test
    public void tabsPickFiles() {
        Activity screen = openFromSplash();
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("Video", "Video Folder", "Music", "Music Folder"), titles);
        // With nothing picked, send only raises a toast.
        screen.findViewById(R.id.txt_file_transfer).performClick();
        assertEquals("Please select send item!", ShadowToast.getTextOfLatestToast());
        selectAll(screen);
        // Three picks are the two Camera videos plus the song; tapping the song row again unpicks
        // it, leaving 2.
        assertEquals("3", count(screen));
        tabRows(screen, 2, MusicFragment.class).get(0).performClick();
        assertEquals("2", count(screen));
        // The shared selection keeps the two video paths in order, with the song's path removed.
        assertEquals(Arrays.asList(TestMedia.path("Camera", "clip.mp4"), TestMedia.path("Camera", "walk.mp4")), ScreenSecurity.selectedFiles);
    }

    /** Without the permissions send asks for them; granted, the scan dialog offers the QR screen. */
    @Test
    public void permissionsThenScanDialog() {
        Activity screen = openFromSplash();
        selectAll(screen);
        // No permissions are granted in this test, so send opens the permission dialog first.
        screen.findViewById(R.id.txt_file_transfer).performClick();
        Dialog permissions = ShadowDialog.getLatestDialog();
        // The allow button must request fine location; only the first requested permission is
        // checked.
        permissions.findViewById(R.id.txt_loc_allow).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // The grant goes on the application shadow before the result callback, so that permission
        // checks made while the result is handled see it as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        Dialog scan = ShadowDialog.getLatestDialog();
        assertTrue(scan.findViewById(R.id.rcy_scan_list) != null);
        // Connect in the scan dialog starts the QR screen, which is then built from that intent to
        // show it starts cleanly.
        scan.findViewById(R.id.lnr_scan_connect).performClick();
        Intent qr = next();
        assertEquals(ScanBarCode_Screen.class.getName(), qr.getComponent().getClassName());
        Robolectric.buildActivity(ScanBarCode_Screen.class, qr).setup();
    }

    /**
     * Pops started services until the TransferService one, skipping any started earlier. If none
     * matches, getNextStartedService returns null and the loop throws NullPointerException rather
     * than ending.
     */
    private static Intent transferStarted() {
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(TransferService.class.getName()));
        return started;
    }

    /** Discovery lists other devices; the one tapped is resolved and the picked files reach it intact. */
    @Test
    public void discoveredDeviceReceivesTheFiles() throws Exception {
        // Granted up front, so send skips the permission dialog and goes straight to discovery and
        // the scan dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        Activity screen = openFromSplash();
        selectAll(screen);
        screen.findViewById(R.id.txt_file_transfer).performClick();
        NsdManager nsd = (NsdManager) screen.getSystemService(Context.NSD_SERVICE);
        // No real discovery runs, so the screen's own listener is taken from the NSD shadow and
        // fed services by hand.
        NsdManager.DiscoveryListener discovery = shadowOf(nsd).getDiscoveryListeners(SERVICE_TYPE).get(0);
        NsdServiceInfo laptop = new NsdServiceInfo();
        laptop.setServiceName("Laptop");
        laptop.setServiceType(SERVICE_TYPE);
        NsdServiceInfo self = new NsdServiceInfo();
        self.setServiceName(new DeviceManager(screen).getSetting(DeviceManager.Setting.DEVICE_NAME));
        // A service carrying this device's own name is reported first, yet the list must show only
        // Laptop, so the screen drops its own service by name.
        discovery.onServiceFound(self);
        discovery.onServiceFound(laptop);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog scan = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Laptop"), TestMedia.rowNames(scan.findViewById(R.id.rcy_scan_list)));

        // The receiver listens on loopback and writes into the temporary folder;
        // try-with-resources closes it even when an assertion fails.
        try (TransferReceiver receiver = new TransferReceiver(InetAddress.getLoopbackAddress(), received.getRoot())) {
            TestMedia.rows(scan.findViewById(R.id.rcy_scan_list)).get(0).performClick();
            // Tapping a device stops discovery, which leaves no listener registered for the type.
            assertNull(shadowOf(nsd).getDiscoveryListeners(SERVICE_TYPE));
            NsdServiceInfo resolved = new NsdServiceInfo();
            resolved.setServiceName("Laptop");
            resolved.setHost(InetAddress.getLoopbackAddress());
            resolved.setPort(receiver.getPort());
            // The resolve listener registered for the laptop info is answered with the receiver's
            // loopback port, so the transfer connects to the receiver.
            shadowOf(nsd).getResolveListeners(laptop).get(0).onServiceResolved(resolved);
            shadowOf(Looper.getMainLooper()).idle();
            // Resolution both starts the transfer service and opens the progress screen under the
            // device's name, and the selection screen finishes.
            Intent transfer = transferStarted();
            Intent progress = next();
            assertEquals(Tr_CollectData_Screen.class.getName(), progress.getComponent().getClassName());
            assertEquals("Laptop", progress.getStringExtra("deviceName"));
            assertTrue(screen.isFinishing());
            // Robolectric records startService without running the service, so it is built and
            // started here by hand with flags 0 and start id 1.
            Robolectric.buildService(TransferService.class, transfer).create().startCommand(0, 1);
            List<File> files = receiver.awaitFiles(10_000);
            assertEquals(3, files.size());
            for (File file : files) {
                // Each received file is matched to its source by a name suffix, so this relies on
                // the three picked files having distinct names.
                File original = new File(ScreenSecurity.selectedFiles.stream().filter(p -> p.endsWith("/" + file.getName())).findFirst().get());
                assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(file.toPath()));
            }
        }
    }

    /** With Wi-Fi up and a device already connected, send goes straight to it. */
    @Test
    public void connectedDeviceGetsTheFilesStraightAway() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is reported as connected and a device is marked connected before the screen opens,
        // so send bypasses discovery entirely.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DeviceManager.connectedDevice = "Tablet";
        DeviceManager.deviceMap.put("Tablet", new DeviceInfo("Tablet", "", InetAddress.getLoopbackAddress(), 5000));
        Activity screen = openFromSplash();
        selectAll(screen);
        screen.findViewById(R.id.txt_file_transfer).performClick();
        Intent transfer = transferStarted();
        // The device and the three picked entries travel on the service intent under these keys;
        // port 5000 comes straight from the DeviceInfo stored in the map.
        DeviceInfo device = transfer.getParcelableExtra("com.weldelix.myplayit.DEVICE");
        assertEquals(5000, device.getPort());
        assertEquals(3, transfer.getParcelableArrayListExtra("com.weldelix.myplayit.URLS").size());
        // The next started activity is the progress screen, named after the connected device.
        assertEquals("Tablet", next().getStringExtra("deviceName"));
    }
}
