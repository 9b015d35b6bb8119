/*
 * Hosts the screen where the user picks video and music files from four tabbed pages and sends
 * them to another device over the local network. The selection lives in the shared list
 * ScreenSecurity.selectedFiles, which is cleared on entry and checked when the transfer button is
 * pressed. After location and camera permission are confirmed, a bottom dialog either reuses
 * DeviceManager.connectedDevice or runs DNS-SD discovery and lists the services it finds. Picking
 * one resolves its host and port into a DeviceInfo stored in DeviceManager.deviceMap. The file
 * paths are then turned into Uris, handed to TransferService with a start action, and the activity
 * hands over to Tr_CollectData_Screen and finishes.
 */
package com.weldelix.myplayit.FileTransfer.Tr_Screen;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.kekstudio.dachshundtablayout.DachshundTabLayout;
import com.weldelix.myplayit.FileTransfer.Tr_Screen.CollectData.Tr_CollectData_Screen;
import com.weldelix.myplayit.FileTransfer.Tr_Service.TransferService;
import com.weldelix.myplayit.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.lock.ScreenSecurity;
import app.lock.DeviceInfo;
import app.lock.DeviceManager;
import app.lock.NetworkUtils;
import app.lock.HotspotChecker;
import app.lock.DeviceAdapter;
import app.lock.VideoFragment;
import app.lock.TransferSettings;
import app.lock.ExitDialog;
import app.lock.AppPreferences;
import app.lock.VideoFolderFragment;
import app.lock.MusicFragment;
import app.lock.MusicFolderFragment;

/**
 * Reads and writes static state in ScreenSecurity, TransferSettings, AppPreferences and
 * DeviceManager, so values set here are visible to other screens after this one closes.
 */
public class Video_Music_Select_Screen extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds one entry: index 0 is what checkSelfPermission tests, and the whole array is what
     * requestPermissions receives, with request code 100.
     */
    public String[] locationPermissions =
            {
                    Manifest.permission.ACCESS_FINE_LOCATION,
            };

    /**
     * Same pattern as the location array, requested with code 101, which
     * onRequestPermissionsResult tells apart from 100.
     */
    public String[] cameraPermissions =
            {
                    Manifest.permission.CAMERA,
            };
    public TextView fileTransferButton;
    /**
     * The order must match the position checks in getItem: 0 Video, 1 Video Folder, 2 Music, 3
     * Music Folder. Its length of four is the page count.
     */
    private static final String[] tabTitles = new String[]{"Video", "Video Folder", "Music", "Music Folder"};
    public ImageView backButton;
    public ViewPager viewPager;
    /**
     * Static, so it holds the view found by the most recently created instance in initViews,
     * shared at class level.
     */
    public static TextView selectedItemSizeText;
    public DachshundTabLayout tabLayout;

    public TabPagerAdapter pagerAdapter;

    /**
     * Set to the label passed to showPermissionDialog each time that dialog opens.
     */
    public String pendingAction;

    /**
     * Keeps the AppPreferences flag as it was before this screen forced it to false, so onDestroy
     * can put it back.
     */
    public boolean savedFlag;

    public TextView locationAllowText, cameraAllowText;
    public ImageView locationCheckIcon, cameraCheckIcon;

    /**
     * Immersive sticky full-screen flags, applied to each dialog's decor view so the dialogs open
     * with status and navigation bars hidden.
     */
    public final int systemUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    public Dialog scanDialog, permissionDialog;
    public String localDeviceName;
    private NsdManager nsdManager;

    public DeviceAdapter scanAdapter;
    /**
     * Keyed by service name. The same map object is published as DeviceManager.deviceMap, which
     * transferToDevice reads back by that name.
     */
    private final Map<String, DeviceInfo> resolvedDevices = new HashMap<>();
    /**
     * Backs the scan list: the adapter receives this list and indexes into it, and resolveDevice
     * looks items up by the clicked position.
     */
    private final List<NsdServiceInfo> discoveredServices = new ArrayList<>();

    /**
     * Sets up the screen: applies ScreenSecurity to the activity, wires the back and transfer
     * buttons, tags the session for video and music transfer, empties any earlier selection, then
     * builds the tabs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenSecurity.apply(this);

        setContentView(R.layout.tr_activity_video__music__select__screen);
        backButton = this.findViewById(R.id.img_back);
        fileTransferButton = this.findViewById(R.id.txt_file_transfer);
        backButton.setOnClickListener(this);
        fileTransferButton.setOnClickListener(this);

        // Turned off on entry; nothing in this class turns it back on.
        TransferSettings.transferEnabled = false;

        // Set tags to differentiate this as Video_Music_Select_Screen
        ScreenSecurity.sourceTag = "Video_Music_Transfer";
        ScreenSecurity.sessionTag = "Video_Music_Transfer";

        // Both source and target get the same tag, matching the ScreenSecurity tags set just
        // above.
        TransferSettings.transferSource = "Video_Music_Transfer";
        TransferSettings.transferTarget = "Video_Music_Transfer";



        // Starting from an empty selection means the transfer button shows the "select" toast
        // until the tab fragments add paths.
        if (ScreenSecurity.selectedFiles != null) {
            ScreenSecurity.selectedFiles.clear();
        }

        initViews();
    }

    /**
     * Must run after setContentView, because every findViewById here searches the inflated layout.
     */
    private void initViews() {
        selectedItemSizeText = this.findViewById(R.id.txt_select_item_size);
        viewPager = (ViewPager) this.findViewById(R.id.view_pager);
        tabLayout = (DachshundTabLayout) this.findViewById(R.id.tab_layout);

        // The read has to come before setFlag(false); swapping the two would store false in
        // savedFlag and lose the original value.
        savedFlag = AppPreferences.getSavedFlag();
        AppPreferences.setFlag(false);

        // Create an adapter that knows which fragment should be shown on each page
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);

        // Give the TabLayout the ViewPager
        tabLayout.setupWithViewPager(viewPager);

        // All three callbacks are empty, so page changes trigger no extra work here.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Shows the exit dialog instead of closing at once. The callback's boolean is not examined, so
     * any callback from ExitDialog finishes the activity.
     */
    @Override
    public void onBackPressed() {
        ExitDialog.showOnBack(Video_Music_Select_Screen.this, new ExitDialog.ExitCallback() {
            @Override
            public void onResult(boolean result) {
                Video_Music_Select_Screen.this.finish();
            }
        });
    }

    /**
     * Routes taps by comparing the view reference, since both buttons share this activity as their
     * listener.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        } else if (v == fileTransferButton) {
            // With nothing selected only a toast appears. Otherwise the permission check decides
            // between the permission dialog and the scan dialog.
            if (ScreenSecurity.selectedFiles.isEmpty()) {
                Toast.makeText(this, "Please select send item!", Toast.LENGTH_SHORT).show();
            } else {
                checkPermissionsAndScan();
            }
        }
    }




    /**
     * Supplies the four tab pages. Being a FragmentStatePagerAdapter, it builds a page's fragment
     * through getItem when needed and can rebuild it from saved state after the fragment is
     * released.
     */
    public class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        // Used for Tab Header Titles
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }


        /**
         * POSITION_NONE marks every existing page as gone whenever the adapter reports a data
         * change, so all pages are rebuilt by getItem rather than reused.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }


        // Return Fragment at the position
        @Override
        public Fragment getItem(int position) {

            // Any position other than 0, 1 or 2 falls to the last branch, so position 3 gives
            // MusicFolderFragment.
            if (position == 0) {
                return new VideoFragment();
            } else if (position == 1) {
                return new VideoFolderFragment();
            } else if (position == 2) {
                return new MusicFragment();
            } else {
                return new MusicFolderFragment();
            }

        }

    }

    /**
     * Restores the preference flag captured in initViews, undoing the false written there.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppPreferences.setFlag(savedFlag);
    }


    /**
     * Location is tested before camera. If either is denied, the same permission dialog opens, and
     * only with both granted does the scan dialog appear.
     */
    public void checkPermissionsAndScan() {

        // -1 is PackageManager.PERMISSION_DENIED, the same constant the later methods compare
        // against by name.
        if (ContextCompat.checkSelfPermission(this, locationPermissions[0]) == -1) {
            showPermissionDialog("Video_Music_Select_Screen");
        } else if (ContextCompat.checkSelfPermission(this, cameraPermissions[0]) == -1) {
            showPermissionDialog("Video_Music_Select_Screen");
        } else {
            showDeviceScanDialog();
        }

    }

    /**
     * Builds a bottom-anchored dialog with one allow button per permission. Its result arrives in
     * onRequestPermissionsResult, which closes it and opens the scan once both are granted.
     */
    private void showPermissionDialog(String fileAction) {

        // Dismissing a dialog that is still showing keeps a repeat tap from stacking a second
        // permission dialog on top.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }

        permissionDialog = new Dialog(this);
        // The window calls here need the Dialog instance already created; setContentView follows,
        // so findViewById can only find the dialog's views after it.
        permissionDialog.getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
        permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = permissionDialog.getLayoutInflater().inflate(R.layout.tr_dialog_permission_transfer, null);

        permissionDialog.setContentView(view);
        permissionDialog.getWindow().setGravity(Gravity.BOTTOM);
        permissionDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        permissionDialog.getWindow().getAttributes().windowAnimations = R.style.ExitDialogAnimation;
        permissionDialog.setCancelable(true);
        permissionDialog.setCanceledOnTouchOutside(true);

        // The arrow turns to 270 degrees over 1000 ms as the dialog opens, and tapping it closes
        // the dialog.
        ImageView img = permissionDialog.findViewById(R.id.img_arrow);
        img.animate()
                .rotation(270f)
                .setDuration(1000)
                .start();

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
            }
        });

        // Assigned just before the view binding and show.
        pendingAction = fileAction;

        // Bind views
        bindPermissionDialogViews();

        permissionDialog.show();
    }

    /**
     * Relies on permissionDialog already having its content view set. Called earlier, every
     * findViewById here would return null and the listener setup would throw.
     */
    private void bindPermissionDialogViews() {
        locationAllowText = permissionDialog.findViewById(R.id.txt_loc_allow);
        cameraAllowText = permissionDialog.findViewById(R.id.txt_modify_allow);
        locationCheckIcon = permissionDialog.findViewById(R.id.img_right_loc);
        cameraCheckIcon = permissionDialog.findViewById(R.id.img_right_camera);

        locationAllowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLocationAllowClick();
            }
        });

        cameraAllowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCameraAllowClick();
            }
        });
    }

    /**
     * Skips the dialog entirely when a connected device is already known on Wi-Fi or hotspot.
     * Otherwise it builds the device list and either shows the known device or starts discovery.
     */
    private void showDeviceScanDialog() {

        // Each dialog starts from an empty list, so entries from an earlier scan do not reappear.
        if (discoveredServices != null) {
            discoveredServices.clear();
        }
        try {
            // Example: hotspot on and connectedDevice "DeviceB" leads to
            // queueAndTransferOrExit("DeviceB") and a return before any dialog is built. With an
            // empty name, control falls through to the dialog.
            if (NetworkUtils.isConnected() || HotspotChecker.isEnabled()) {
                if (!DeviceManager.connectedDevice.isEmpty()) {
                    queueAndTransferOrExit(DeviceManager.connectedDevice);
                    return;
                }
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Built with the same window setup as the permission dialog: transparent, bottom gravity,
        // full width, same animation.
        scanDialog = new Dialog(this);
        scanDialog.getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
        scanDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = scanDialog.getLayoutInflater().inflate(R.layout.tr_dialog_scan_qr_code, null);

        scanDialog.setContentView(view);
        scanDialog.getWindow().setGravity(Gravity.BOTTOM);
        scanDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        scanDialog.getWindow().getAttributes().windowAnimations = R.style.ExitDialogAnimation;
        scanDialog.setCancelable(true);
        scanDialog.setCanceledOnTouchOutside(true);

        // These fields must be set before startServiceDiscovery runs below, because it toggles
        // progressLayout and deviceList.
        deviceList = scanDialog.findViewById(R.id.rcy_scan_list);
        LinearLayout layout = scanDialog.findViewById(R.id.lnr_scan_connect);
        progressLayout = scanDialog.findViewById(R.id.lnr_progress);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        deviceList.setLayoutManager(layoutManager);

        // The list scrolls horizontally. The adapter must exist and be stored in scanAdapter
        // before the connected-device branch or onServiceFound calls updateList.
        DeviceAdapter deviceAdapter = new DeviceAdapter(this, discoveredServices, new DeviceAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Three outcomes: no network and no hotspot resolves the tapped entry; network or
                // hotspot with a known connectedDevice sends to that device regardless of the
                // tapped entry; network or hotspot without one resolves the tapped entry.
                if (!NetworkUtils.isConnected() && !HotspotChecker.isEnabled()) {
                    resolveDevice(position);
                } else {
                    if (!DeviceManager.connectedDevice.isEmpty()) {
                        queueAndTransferOrExit(DeviceManager.connectedDevice);
                    } else {
                        resolveDevice(position);
                    }
                }
                scanDialog.dismiss();
                // Dismissing is not cancelling, so discovery is stopped here as well.
                if (nsdManager != null) {
                    nsdManager.stopServiceDiscovery(discoveryListener);
                }
            }
        });
        scanAdapter = deviceAdapter;
        deviceList.setAdapter(deviceAdapter);

        // This tap closes the scan, stops discovery, then shows the action dialog.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanDialog.dismiss();
                if (nsdManager != null) {
                    nsdManager.stopServiceDiscovery(discoveryListener);
                }
                // The result flag is ignored here too: any callback opens ScanBarCode_Screen.
                ExitDialog.showOnAction(Video_Music_Select_Screen.this, new ExitDialog.ExitCallback() {
                    @Override
                    public void onResult(boolean result) {
                        Intent intent = new Intent(Video_Music_Select_Screen.this, ScanBarCode_Screen.class);
                        startActivity(intent);
                    }
                });
            }
        });

        // Covers cancelling by back press or an outside tap, which are allowed by setCancelable
        // and setCanceledOnTouchOutside, so discovery does not keep running after the dialog is
        // gone.
        scanDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (nsdManager != null) {
                    nsdManager.stopServiceDiscovery(discoveryListener);
                }
            }
        });

        // With a known connected device, no discovery runs; a single entry is shown instead. Every
        // other case starts discovery.
        if (NetworkUtils.isConnected() || HotspotChecker.isEnabled()) {
            if (!DeviceManager.connectedDevice.isEmpty()) {
                // Only the name is set. Tapping this entry under the same network conditions goes
                // through queueAndTransferOrExit, which uses that name and not this object.
                NsdServiceInfo serviceInfo = new NsdServiceInfo();
                serviceInfo.setServiceName(DeviceManager.connectedDevice);
                discoveredServices.add(serviceInfo);
                scanAdapter.updateList(discoveredServices);
            } else {
                startServiceDiscovery();
            }
        } else {
            startServiceDiscovery();
        }

        scanDialog.show();
    }


    /**
     * Asynchronous: the send starts only inside onServiceResolved. On failure only a log line is
     * written and no transfer happens. It depends on nsdManager having been set by
     * startServiceDiscovery.
     */
    private void resolveDevice(int position) {
        NsdServiceInfo serviceInfo;
        // Reads the entry under the list's lock, taken from the position the adapter reported.
        synchronized (discoveredServices) {
            serviceInfo = discoveredServices.get(position);
        }

        nsdManager.resolveService(serviceInfo, new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                // Logs the service name and NsdManager's error code; the user sees nothing.
                Log.e("Communication_Screen12", String.format("Video  = = unable to resolve \"%s\": %d", serviceInfo.getServiceName(), errorCode));
            }

            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                // The second argument is left empty. Host and port come from the resolution, so
                // this is the only place a DeviceInfo gets a real address here.
                DeviceInfo device = new DeviceInfo(
                        serviceInfo.getServiceName(), "",
                        serviceInfo.getHost(), serviceInfo.getPort()
                );
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Order matters: the device must be in the map and the map published
                        // before queueAndTransfer, because transferToDevice looks the name up in
                        // DeviceManager.deviceMap.
                        resolvedDevices.put(serviceInfo.getServiceName(), device);
                        DeviceManager.deviceMap = resolvedDevices;
                        queueAndTransfer(serviceInfo.getServiceName());
                    }
                });
            }
        });
    }

    /**
     * Shows the spinner and hides the list until the first service arrives. It records the local
     * device name for filtering, then starts browsing with NsdManager.
     */
    private void startServiceDiscovery() {
        progressLayout.setVisibility(View.VISIBLE);
        deviceList.setVisibility(View.GONE);
        DeviceManager pref = new DeviceManager(this);
        // Read on each scan so onServiceFound can drop this device's own advertisement.
        localDeviceName = pref.getSetting(DeviceManager.Setting.DEVICE_NAME);
        nsdManager = (NsdManager) getSystemService(Context.NSD_SERVICE);
        // The trailing dot is part of the DNS-SD type string; the same discoveryListener instance
        // is what stopServiceDiscovery later receives.
        nsdManager.discoverServices("_myplayitshare._tcp.", NsdManager.PROTOCOL_DNS_SD, discoveryListener);
    }

    /**
     * One shared listener for the whole activity. Start, stop and lost events are only logged or
     * ignored; found events feed the list.
     */
    private NsdManager.DiscoveryListener discoveryListener = new NsdManager.DiscoveryListener() {
        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            Log.e("Communication_Screen12", "Video  = = unable to start service discovery");
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            Log.e("Communication_Screen12", "Video  = = unable to stop service discovery");
        }

        @Override
        public void onDiscoveryStarted(String serviceType) {
        }

        @Override
        public void onDiscoveryStopped(String serviceType) {
        }

        @Override
        public void onServiceFound(NsdServiceInfo serviceInfo) {
            // Example: with localDeviceName "DeviceA", finding "DeviceA" and "DeviceB" adds only
            // "DeviceB". If the name is null, equals returns false, so every service is kept.
            // There is no duplicate check, so a service reported twice is added twice.
            if (serviceInfo.getServiceName().equals(localDeviceName)) {
                return;
            }
            // List and view changes are posted to the main thread with runOnUiThread, since the
            // adapter and layouts are touched here.
            runOnUiThread(new Runnable() {
                public void run() {
                    progressLayout.setVisibility(View.GONE);
                    deviceList.setVisibility(View.VISIBLE);
                    discoveredServices.add(serviceInfo);
                    scanAdapter.updateList(discoveredServices);
                }
            });
        }

        @Override
        public void onServiceLost(NsdServiceInfo serviceInfo) {
        }
    };

    /**
     * Reached after a successful resolve. Each selected path becomes a file Uri and is appended to
     * fileUris before the service is started.
     */
    private void queueAndTransfer(String deviceName) {
        if (ScreenSecurity.selectedFiles.isEmpty()) {
            Toast.makeText(this, "Please Select Transfer Files!", Toast.LENGTH_SHORT).show();
        } else {
            for (int i = 0; i < ScreenSecurity.selectedFiles.size(); i++) {
                String path = ScreenSecurity.selectedFiles.get(i);
                File file = new File(path);
                Uri uri = Uri.fromFile(file);
                fileUris.add(uri);
            }
            transferToDevice(deviceName);
        }
    }

    /**
     * Same Uri building as queueAndTransfer, used for the connected-device path. It differs only
     * in what happens when nothing is selected.
     */
    private void queueAndTransferOrExit(String deviceName) {
        if (ScreenSecurity.selectedFiles.isEmpty()) {
            Toast.makeText(this, "Please Select Transfer Files!", Toast.LENGTH_SHORT).show();
            // An empty selection shows the toast and then the exit dialog through onBackPressed.
            onBackPressed();
        } else {
            for (int i = 0; i < ScreenSecurity.selectedFiles.size(); i++) {
                String path = ScreenSecurity.selectedFiles.get(i);
                File file = new File(path);
                Uri uri = Uri.fromFile(file);
                fileUris.add(uri);
            }
            transferToDeviceFromScan(deviceName);
        }
    }

    /**
     * Assigned in showDeviceScanDialog; before that dialog is first built they are null.
     */
    public LinearLayout progressLayout;
    public RecyclerView deviceList;
    /**
     * Appended to by both queue methods and never cleared in this class; the whole list goes to
     * TransferService as the URLS extra.
     */
    public ArrayList<Uri> fileUris = new ArrayList<>();

    /**
     * If the name is not in DeviceManager.deviceMap, the DEVICE extra is null. The service is
     * started first, then the result is set and the collect screen is opened with the same device
     * name.
     */
    private void transferToDevice(String deviceName) {
        DeviceInfo deviceInfo = DeviceManager.deviceMap.get(deviceName);
        Intent intent = new Intent(this, TransferService.class);
        intent.setAction("com.weldelix.myplayit.START_TRANSFER");
        intent.putExtra("com.weldelix.myplayit.DEVICE", deviceInfo);
        intent.putParcelableArrayListExtra("com.weldelix.myplayit.URLS", fileUris);
        startService(intent);
        // RESULT_OK tells a caller that started this screen for a result that a transfer was
        // launched.
        setResult(RESULT_OK);

        // finish after startActivity removes this selection screen from the back stack.
        Intent intent2 = new Intent(this, Tr_CollectData_Screen.class);
        intent2.putExtra("deviceName", deviceName);
        startActivity(intent2);
        finish();
    }

    /**
     * Performs the same steps as transferToDevice, with the name taken from
     * DeviceManager.connectedDevice.
     */
    private void transferToDeviceFromScan(String deviceName) {
        DeviceInfo deviceInfo = DeviceManager.deviceMap.get(deviceName);
        Intent intent = new Intent(this, TransferService.class);
        intent.setAction("com.weldelix.myplayit.START_TRANSFER");
        intent.putExtra("com.weldelix.myplayit.DEVICE", deviceInfo);
        intent.putParcelableArrayListExtra("com.weldelix.myplayit.URLS", fileUris);
        startService(intent);
        setResult(RESULT_OK);
        Intent intent2 = new Intent(this, Tr_CollectData_Screen.class);
        intent2.putExtra("deviceName", deviceName);
        startActivity(intent2);
        finish();
    }


    /**
     * Handles both request codes. A grant updates that row of the permission dialog, and the scan
     * opens only once the other permission is also not denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Example: granting location (100) while camera is still denied only shows the tick.
        // Granting camera next (101) finds location granted, closes the dialog and opens the scan.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Location Granted", Toast.LENGTH_SHORT).show();
            locationCheckIcon.setVisibility(View.VISIBLE);
            locationAllowText.setVisibility(View.GONE);

            // Compares against PERMISSION_DENIED rather than GRANTED; since a check returns one of
            // the two, not denied means granted.
            if (ContextCompat.checkSelfPermission(Video_Music_Select_Screen.this, cameraPermissions[0]) != PackageManager.PERMISSION_DENIED) {
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    permissionDialog.dismiss();
                }
                showDeviceScanDialog();
            }
        } else if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Camera Granted", Toast.LENGTH_SHORT).show();
            cameraCheckIcon.setVisibility(View.VISIBLE);
            cameraAllowText.setVisibility(View.GONE);

            if (ContextCompat.checkSelfPermission(this, locationPermissions[0]) != PackageManager.PERMISSION_DENIED) {
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    permissionDialog.dismiss();
                }
                showDeviceScanDialog();
            }
        } else {
            // Covers a denial, an empty result array and any other request code.
            Toast.makeText(this, "Filed!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for the camera only while it is denied. Otherwise it just marks the row as done,
     * without opening the scan.
     */
    public void onCameraAllowClick() {
        if (ContextCompat.checkSelfPermission(this, cameraPermissions[0]) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, cameraPermissions, 101);
        } else {
            // Already granted
            cameraCheckIcon.setVisibility(View.VISIBLE);
            cameraAllowText.setVisibility(View.GONE);
        }
    }

    // Separate handler for Location
    public void onLocationAllowClick() {
        // Mirror of onCameraAllowClick for location, with request code 100.
        if (ContextCompat.checkSelfPermission(this, locationPermissions[0]) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, locationPermissions, 100);
        } else {
            locationCheckIcon.setVisibility(View.VISIBLE);
            locationAllowText.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the system Wi-Fi settings screen from the activity passed in, not necessarily this
     * one.
     */
    public void openWifiSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        activity.startActivity(intent);
    }

}
