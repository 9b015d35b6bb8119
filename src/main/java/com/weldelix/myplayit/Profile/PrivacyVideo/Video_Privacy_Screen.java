/*
 * Shows the videos kept in the app's privacy folder as a two-column grid or a single-column list,
 * and offers PIN and security-question setup from a popup menu. onCreate applies ScreenSecurity,
 * sets the layout and calls initViews, which binds the views, restores the stored grid mode and
 * attaches an initially empty adapter. Each onResume calls loadVideos, which pulls the list from
 * VideoLoader, switches between the list and the empty label, and hands the adapter the permission
 * launcher. Launcher results come back through handlePermissionResult, while onActivityResult
 * separately handles request code 42 for a folder-tree grant. Layout mode lives in isGridView and
 * spanCount, and each dialog is kept in a field so it can be dismissed before being rebuilt.
 */
package com.weldelix.myplayit.Profile.PrivacyVideo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldelix.myplayit.Activity.Fragment.VideoScreen.PlayList.Play_Folder_List_Screen;
import com.weldelix.myplayit.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.lock.AppPreferences;
import app.lock.ExitDialog;
import app.lock.PrivacyVideoAdapter;
import app.lock.ScreenSecurity;
import app.lock.VideoCache;
import app.lock.VideoLoader;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

public class Video_Privacy_Screen extends AppCompatActivity {
    public ImageView backButton, gridButton, addPlaylistButton, moreButton;
    public GridLayoutManager gridLayoutManager;
    public TextView addVideoText;
    public RecyclerView videoRecyclerView;

    /**
     * Kept in step: true pairs with 2 columns and false with 1, and both are reset from
     * AppPreferences in initViews and toggleGridLayout.
     */
    public boolean isGridView = true;
    public int spanCount = 2;

    public LinearLayout emptyLabel;
    public PrivacyVideoAdapter videoAdapter;
    /**
     * Filled only by scanFolderForVideos; the list shown on screen comes from VideoLoader in
     * loadVideos, not from this field.
     */
    public List<String> videoPaths;

    /**
     * Immersive-sticky full-screen flags applied to each dialog's decor view, so the status and
     * navigation bars stay hidden while a dialog is up.
     */
    public final int uiVisibilityFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public Dialog forgotQuestionDialog, securityInfoDialog;
    /**
     * Labels shown by the two pickers in showForgotQuestionDialog; picker value v is displayed as
     * element v - 1.
     */
    private final String[] dayNames = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31"};
    private final String[] monthNames = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /**
     * Registered as a field initializer, so registration happens during construction, before the
     * activity is started, as registerForActivityResult requires.
     */
    private final ActivityResultLauncher<IntentSenderRequest> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(), this::handlePermissionResult);

    /**
     * Starting with an empty list lets scanFolderForVideos append without a null check.
     */
    public Video_Privacy_Screen() {
        this.videoPaths = new ArrayList<>();
    }

    /**
     * Runs on every onResume and after a request-42 grant, so the list is refreshed whenever the
     * user returns, for example from Play_Folder_List_Screen.
     */
    private void loadVideos() {
        ArrayList<VideoCache.VideoItem> arrayList = VideoLoader.getPrivacyFolderVideos(this);
        if (arrayList == null) {
            videoRecyclerView.setVisibility(View.GONE);
            emptyLabel.setVisibility(View.VISIBLE);

            // A null result shows the empty label just like an empty one, and is replaced by an
            // empty list so the adapter never receives null.
            arrayList = new ArrayList<>();
        } else if (arrayList.size() == 0) {
            videoRecyclerView.setVisibility(View.GONE);
            emptyLabel.setVisibility(View.VISIBLE);
        } else {
            videoRecyclerView.setVisibility(View.VISIBLE);
            emptyLabel.setVisibility(View.GONE);
        }

        videoAdapter.setList(arrayList);
        // The launcher is handed over on each load, so adapter actions that need user consent
        // report back to handlePermissionResult.
        videoAdapter.setIntentLauncher(permissionLauncher);
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * Flips the mode and icon, stores it, and rebuilds the layout; e.g. from grid (true, 2) one
     * tap gives list (false, 1) with ic_list.
     */
    private void toggleGridLayout() {
        if (isGridView) {
            isGridView = false;
            spanCount = 1;
            gridButton.setImageResource(R.drawable.ic_list);
        } else {
            isGridView = true;
            spanCount = 2;
            gridButton.setImageResource(R.drawable.ic_grid);
        }
        AppPreferences.setGridMode(isGridView);
        // The span count is taken again from the stored preference, so the columns follow what
        // AppPreferences reports after saving.
        if (AppPreferences.isGridMode())
            spanCount = 2;
        else
            spanCount = 1;
        // A new layout manager replaces the old one, and re-setting the adapter makes every item
        // bind again under the new column count.
        gridLayoutManager = new GridLayoutManager(this, spanCount);
        videoRecyclerView.setLayoutManager(gridLayoutManager);
        videoRecyclerView.setAdapter(videoAdapter);
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * Must run after setContentView, since every findViewById here reads the inflated layout.
     */
    private void initViews() {
        backButton = findViewById(R.id.img_back);
        moreButton = findViewById(R.id.img_more);
        addPlaylistButton = findViewById(R.id.img_add_playlist);
        addVideoText = findViewById(R.id.txt_add_video);
        videoRecyclerView = findViewById(R.id.rcy_video_list);
        emptyLabel = findViewById(R.id.lnr_label);
        gridButton = findViewById(R.id.img_grid);

        isGridView = AppPreferences.isGridMode();
        if (isGridView) {
            gridButton.setImageResource(R.drawable.ic_grid);
        } else {
            gridButton.setImageResource(R.drawable.ic_list);
        }
        if (AppPreferences.isGridMode())
            spanCount = 2;
        else
            spanCount = 1;
        gridLayoutManager = new GridLayoutManager(this, spanCount);
        videoRecyclerView.setLayoutManager(gridLayoutManager);
        videoRecyclerView.setHasFixedSize(true);

        // Created with a null list; it is filled only when onResume calls loadVideos, which
        // follows onCreate.
        videoAdapter = new PrivacyVideoAdapter(this, null);
        videoRecyclerView.setAdapter(videoAdapter);

        backButton.setOnClickListener(view -> onBackPressed());

        moreButton.setOnClickListener(v -> openPopupMenuFor(this));

        // The add-video text and the add-playlist icon open the same folder-list screen with
        // screenType "PrivacyFolder", each passed as a callback to ExitDialog.beforeAction instead
        // of being started directly.
        addVideoText.setOnClickListener(v -> ExitDialog.beforeAction(this, result -> {
            Intent intent = new Intent(this, Play_Folder_List_Screen.class);
            intent.putExtra("screenType", "PrivacyFolder");
            startActivity(intent);
        }));

        addPlaylistButton.setOnClickListener(v -> ExitDialog.beforeAction(this, result -> {
            Intent intent = new Intent(this, Play_Folder_List_Screen.class);
            intent.putExtra("screenType", "PrivacyFolder");
            startActivity(intent);
        }));

        gridButton.setOnClickListener(v -> toggleGridLayoutFor(this));
    }

    /**
     * The menu is anchored to the more button; both items pass their action to
     * ExitDialog.beforeAction as callbacks.
     */
    private void showPopupMenu() {
        PopupMenu popupMenu = new PopupMenu(this, moreButton);

        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.vidoe_privacy_menu, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.item1) {
                    ExitDialog.beforeAction(Video_Privacy_Screen.this, result -> {
                        // Opens the PIN screen; the extra key here is "ScreenType", with a capital
                        // S, unlike the "screenType" key used for the folder list.
                        Intent intent1 = new Intent(Video_Privacy_Screen.this, Pin_Privacy_Screen.class);
                        intent1.putExtra("ScreenType", "VideoPrivacy");
                        startActivity(intent1);
                    });

                }
                if (item.getItemId() == R.id.item2) {
                    ExitDialog.beforeAction(Video_Privacy_Screen.this, result -> showForgotQuestionDialog());
                }
                // Returning true marks any clicked item as handled, including ids other than item1
                // and item2.
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Shows the stored PIN and the given answer text in a bottom sheet-style dialog, with OK as
     * the only visible button.
     */
    private void showSecurityInfoDialog(String AnsformatedTime) {
        // A dialog still on screen is dismissed before the field is overwritten, so the older
        // window is not left showing.
        if (securityInfoDialog == null || !securityInfoDialog.isShowing()) {
        } else {
            securityInfoDialog.dismiss();
        }
        securityInfoDialog = new Dialog(this);
        securityInfoDialog.getWindow().getDecorView().setSystemUiVisibility(uiVisibilityFlags);
        securityInfoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dialogView = securityInfoDialog.getLayoutInflater().inflate(R.layout.dialog_security_info, null);
        securityInfoDialog.setContentView(dialogView);
        securityInfoDialog.getWindow().setGravity(Gravity.BOTTOM);
        securityInfoDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LayoutParams params = securityInfoDialog.getWindow().getAttributes();
        params.windowAnimations = R.style.ExitDialogAnimation;
        // Neither the back key nor an outside touch closes the dialog; only the buttons do.
        securityInfoDialog.setCancelable(false);
        securityInfoDialog.setCanceledOnTouchOutside(false);

        TextView txt_D_PIN = securityInfoDialog.findViewById(R.id.txt_D_PIN);
        TextView txt_info = securityInfoDialog.findViewById(R.id.txt_info);
        TextView txt_D_Security = securityInfoDialog.findViewById(R.id.txt_D_Security);
        TextView txt_not_now = securityInfoDialog.findViewById(R.id.txt_not_now);
        TextView txt_ok = securityInfoDialog.findViewById(R.id.txt_ok);
        LinearLayout lnr_Security_D = securityInfoDialog.findViewById(R.id.lnr_Security_D);

        txt_D_PIN.setText(AppPreferences.getPin());
        txt_D_Security.setText(AnsformatedTime);
        // The layout's info text and "not now" button are hidden, and the PIN and answer row is
        // shown instead.
        txt_info.setVisibility(View.GONE);
        lnr_Security_D.setVisibility(View.VISIBLE);
        txt_not_now.setVisibility(View.GONE);
        txt_ok.setText("OK");

        txt_ok.setOnClickListener(v -> securityInfoDialog.dismiss());

        txt_not_now.setOnClickListener(v -> securityInfoDialog.dismiss());
        securityInfoDialog.show();
    }

    /**
     * Asks for a day and month as the security answer, stores it, then shows both PIN and answer
     * in showSecurityInfoDialog.
     */
    private void showForgotQuestionDialog() {
        if (forgotQuestionDialog == null || !forgotQuestionDialog.isShowing()) {
        } else {
            forgotQuestionDialog.dismiss();
        }
        forgotQuestionDialog = new Dialog(this);
        forgotQuestionDialog.getWindow().getDecorView().setSystemUiVisibility(uiVisibilityFlags);
        forgotQuestionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dialogView = forgotQuestionDialog.getLayoutInflater().inflate(R.layout.dialog_forgot_que, null);
        forgotQuestionDialog.setContentView(dialogView);
        forgotQuestionDialog.getWindow().setGravity(Gravity.BOTTOM);
        forgotQuestionDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LayoutParams params = forgotQuestionDialog.getWindow().getAttributes();
        params.windowAnimations = R.style.ExitDialogAnimation;
        forgotQuestionDialog.setCancelable(false);
        forgotQuestionDialog.setCanceledOnTouchOutside(false);

        ImageView imageView = forgotQuestionDialog.findViewById(R.id.img_back);
        TextView txt_confirm = forgotQuestionDialog.findViewById(R.id.txt_confirm);
        TextView txt_cancel = forgotQuestionDialog.findViewById(R.id.txt_cancel);

        NumberPicker hour_picker = forgotQuestionDialog.findViewById(R.id.hour_picker);
        NumberPicker minute_picker = forgotQuestionDialog.findViewById(R.id.minute_picker);

        // The day picker runs 1 to 31 and the month picker 1 to 12, matching the lengths of
        // dayNames and monthNames; wrapping is off, so scrolling stops at the ends.
        hour_picker.setMaxValue(31);
        hour_picker.setMinValue(1);
        minute_picker.setMaxValue(12);
        minute_picker.setMinValue(1);
        minute_picker.setWrapSelectorWheel(false);
        hour_picker.setWrapSelectorWheel(false);
        hour_picker.setDisplayedValues(dayNames);
        minute_picker.setDisplayedValues(monthNames);

        imageView.setOnClickListener(view -> forgotQuestionDialog.dismiss());

        txt_cancel.setOnClickListener(view -> forgotQuestionDialog.dismiss());

        txt_confirm.setOnClickListener(view -> {
            // The stored day is the picker's number, not its label. For example, day 5 and month 3
            // give "5" and monthNames[2] = "Mar", so the stored answer is "5Mar" and the displayed
            // text is "5 - Mar".
            String hourValue = String.valueOf(hour_picker.getValue());
            String minuteValue = String.valueOf(getMonthNames(this)[minute_picker.getValue() - 1]);
            String formattedTime = (hourValue + minuteValue);
            String AnsformatedTime = (hourValue + " - " + minuteValue);

            // The answer is saved before the info dialog opens, so the dialog reflects what was
            // just stored.
            AppPreferences.setSecurityAnswer(formattedTime);
            showSecurityInfoDialogFor(this, AnsformatedTime);

            forgotQuestionDialog.dismiss();
            Toast.makeText(this, "Save Your Answer!", Toast.LENGTH_SHORT).show();
        });

        forgotQuestionDialog.show();
    }

    /**
     * The suffix check is case-sensitive: "clip.mp4" matches but "clip.MP4" does not.
     */
    private boolean isMp4File(File file) {
        boolean mp4Files = file.getName().endsWith(".mp4");

        if (mp4Files) {
            Log.e("", "mp4 files -->" + true);
        }
        return mp4Files;
    }

    /**
     * Only RESULT_OK is acted on; the adapter receives that same result code to decide on its
     * refresh.
     */
    private void handlePermissionResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Toast.makeText(this, "Successfully", Toast.LENGTH_SHORT).show();
            videoAdapter.refreshIfPrivacy(result.getResultCode());
        }
    }

    // Collects the paths of all .mp4 files below the given folder
    private void scanFolderForVideos(File file) {
        File[] listFiles = file.listFiles();

        // Depth-first walk: files are added in the order listFiles returns them, and each
        // subfolder is scanned fully before its later siblings.
        for (File file2 : listFiles) {
            if (file2.isFile() && isMp4File(file2)) {
                this.videoPaths.add(file2.getPath());

                String name = file2.getName();
                String path = file2.getPath();
            } else if (file2.isDirectory()) {
                scanFolderForVideos(file2.getAbsoluteFile());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request 42 returns a folder tree; it is accepted only when the URI path ends with
            // ".PrivacyVideo".
            if (requestCode == 42 && data != null) {
                Uri treeUri = data.getData();
                if (treeUri.getPath().endsWith(".PrivacyVideo")) {
                    // Only the read and write grant bits that were actually set on the returned
                    // intent are kept and made persistent, so access to the folder tree survives
                    // restarts.
                    final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // takePersistableUriPermission exists only from KitKat on, hence the version
                    // guard.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                    loadVideos();
                    Toast.makeText(this, "Permission allow", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Permission not allow", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        } else if (requestCode == 42) {
            // A non-OK result of request 42 closes the screen. Results of the adapter's requests
            // reach handlePermissionResult through the registry, which ignores them.
            Toast.makeText(this, "Permission not allow", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        ExitDialog.onBack(this, result -> finish());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ScreenSecurity.apply runs both before and after the layout is set.
        ScreenSecurity.apply(this);
        setContentView(R.layout.profile_activity_video_privacy_screen);
        ScreenSecurity.apply(this);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadVideos();
    }

    /**
     * Static forwarders let the click lambdas and dialog handlers call the private instance
     * methods and fields on a given screen instance.
     */
    public static void openPopupMenuFor(Video_Privacy_Screen video_Privacy_Screen) {
        video_Privacy_Screen.showPopupMenu();
    }

    public static void toggleGridLayoutFor(Video_Privacy_Screen video_Privacy_Screen) {
        video_Privacy_Screen.toggleGridLayout();
    }

    public static String[] getMonthNames(Video_Privacy_Screen video_Privacy_Screen) {
        return video_Privacy_Screen.monthNames;
    }

    public static void showSecurityInfoDialogFor(Video_Privacy_Screen video_Privacy_Screen, String str) {
        video_Privacy_Screen.showSecurityInfoDialog(str);
    }

}
