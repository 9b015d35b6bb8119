/*
 * Robolectric tests cover the privacy folder: creating, confirming and entering its PIN, the
 * day-and-month security question that can reset the PIN, and the hidden-video list with its
 * menus. The PIN screen is always opened with the intent the splash screen's "Privacy folder"
 * button starts, so it sees the same extras it gets in the app. Files are hidden by writing WAV
 * data straight into ScreenSecurity's privacy folder path, and work done off the main thread is
 * awaited with waitFor. Dialogs, toasts and started intents are read through Robolectric's shadows
 * and the TestMedia helpers.
 */
package com.weldelix.myplayit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.weldelix.myplayit.TestMedia.next;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.weldelix.myplayit.Activity.Fragment.VideoScreen.AllVideo_Folder_Second_Screen;
import com.weldelix.myplayit.Activity.Fragment.VideoScreen.PlayList.Play_Folder_List_Screen;
import com.weldelix.myplayit.Activity.Fragment.VideoScreen.VideoPlayer.VideoPlayer_Screen;
import com.weldelix.myplayit.Profile.PrivacyVideo.Pin_Privacy_Screen;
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
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.lock.AppPreferences;
import app.lock.ScreenSecurity;
import app.lock.VideoLoader;
import stubs.MediaScannerShadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaScannerShadow.class)
public class PrivacyTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestMedia.register();
        VideoLoader.loadAllVideos(app);
        // The floating-player flag and the selection set are static, so they are reset to keep one
        // test's state out of the next.
        ScreenSecurity.floatingPlayerShown = false;
        ScreenSecurity.selectedPositions.clear();
    }

    private Activity openPin() {
        return Robolectric.buildActivity(Pin_Privacy_Screen.class, TestMedia.fromSplash("Privacy folder")).setup().get();
    }

    private static void type(Activity pin, String digits) {
        // The array is indexed by digit value: digit - '0' maps '1' to index 1, so "1234" clicks
        // txt_one, txt_two, txt_three and txt_four in that order; a non-digit character would
        // index outside the array and throw.
        int[] keys = {R.id.txt_zero, R.id.txt_one, R.id.txt_two, R.id.txt_three, R.id.txt_four, R.id.txt_five, R.id.txt_six, R.id.txt_saven, R.id.txt_eight, R.id.txt_nine};
        for (char digit : digits.toCharArray()) {
            pin.findViewById(keys[digit - '0']).performClick();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Answers the day-and-month question of the dialog that shows. */
    private static void answer(int day, int month) {
        // Reads the latest dialog, so it must run right after the click that opens the question.
        Dialog question = ShadowDialog.getLatestDialog();
        ((NumberPicker) question.findViewById(R.id.hour_picker)).setValue(day);
        ((NumberPicker) question.findViewById(R.id.minute_picker)).setValue(month);
        // The day goes into hour_picker and the month into minute_picker before confirming;
        // answer(5, 3) is stored as "5Mar".
        question.findViewById(R.id.txt_confirm).performClick();
    }

    /** First visit: a PIN typed twice is stored; a different confirmation starts over; an empty box shakes. */
    @Test
    public void firstVisitCreatesPin() {
        Activity pin = openPin();
        assertEquals("Create PIN to protect your privacy folder", text(pin, R.id.txt_label));
        // Submitting with empty boxes is expected to start an animation on the first box instead
        // of accepting the PIN.
        pin.findViewById(R.id.img_correct).performClick();
        assertNotNull(pin.findViewById(R.id.edit_one).getAnimation());
        type(pin, "1234");
        assertEquals("Confirm PIN", text(pin, R.id.txt_label));
        // A confirmation that differs gives a toast, returns to the create step and stores no PIN.
        type(pin, "1243");
        assertEquals("Confirm PIN wrong!", ShadowToast.getTextOfLatestToast());
        assertEquals("Create PIN to protect your privacy folder", text(pin, R.id.txt_label));
        assertEquals("", AppPreferences.getPin());
        type(pin, "1234");
        type(pin, "1234");
        assertEquals("1234", AppPreferences.getPin());
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("SetUP", text(info, R.id.txt_ok));
        // Declining the question setup still leads on to the privacy video list.
        info.findViewById(R.id.txt_not_now).performClick();
        assertEquals(Video_Privacy_Screen.class.getName(), next().getComponent().getClassName());
    }

    /** "SetUP" asks day and month, stores them and shows the PIN with the answer. */
    @Test
    public void securityQuestionIsSetUpAfterThePin() {
        Activity pin = openPin();
        type(pin, "4321");
        type(pin, "4321");
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
        answer(5, 3);
        // The stored answer is the day number followed by a three-letter month, so 5 and 3 become
        // "5Mar".
        assertEquals("5Mar", AppPreferences.getSecurityAnswer());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("4321", text(shown, R.id.txt_D_PIN));
        // The dialog shown after setup lists the PIN and the answer as "5 - Mar".
        assertEquals("5 - Mar", text(shown, R.id.txt_D_Security));
    }

    /** The right PIN opens the privacy videos; a wrong one is refused and the boxes clear. */
    @Test
    public void unlockWithThePin() {
        AppPreferences.setPin("2580");
        Activity pin = openPin();
        assertEquals("Enter PIN", text(pin, R.id.txt_label));
        type(pin, "2581");
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        // Both the first and the fourth boxes must be empty after a wrong PIN.
        assertEquals("", text(pin, R.id.edit_one) + text(pin, R.id.edit_four));
        type(pin, "2580");
        assertEquals(Video_Privacy_Screen.class.getName(), next().getComponent().getClassName());
        assertTrue(pin.isFinishing());
    }

    /** Forgot PIN: the right answer clears the PIN, a wrong one keeps it; without an answer the link sets one up. */
    @Test
    public void forgottenPinIsResetByTheAnswer() {
        AppPreferences.setPin("2580");
        Activity pin = openPin();
        // With a PIN but no stored answer, the forget link offers to set a question up instead of
        // a reset.
        assertEquals("Security Question SetUp.", text(pin, R.id.txt_forget));
        pin.findViewById(R.id.txt_forget).performClick();
        // 9 and 12 are stored as "9Dec", after which the link reads "Forgot PIN?".
        answer(9, 12);
        assertEquals("9Dec", AppPreferences.getSecurityAnswer());
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
        assertEquals("Forgot PIN?", text(pin, R.id.txt_forget));

        pin.findViewById(R.id.txt_forget).performClick();
        // Month 11 does not match "9Dec", so the PIN must stay "2580".
        answer(9, 11);
        assertEquals("Your answer wrong!", ShadowToast.getTextOfLatestToast());
        assertEquals("2580", AppPreferences.getPin());
        // The correct day and month clear the PIN to "" and take the screen back to the create
        // step.
        answer(9, 12);
        assertEquals("", AppPreferences.getPin());
        assertEquals("Create PIN to protect your privacy folder", text(pin, R.id.txt_label));
    }

    private File hide(String name) throws Exception {
        // Writes 4000 bytes of WAV data (1 s at TestMedia's rate) directly into the privacy
        // folder, without going through the media index.
        File file = new File(ScreenSecurity.getPrivacyFolderPath(app), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(TestMedia.wav(4000));
        }
        return file;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of idling the main looper and sleeping 5 ms, so background file work
        // can finish and post its results.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The privacy list shows its videos or the empty label; its menu changes the PIN or the question. */
    @Test
    public void privacyListAndItsMenu() throws Exception {
        Activity empty = Robolectric.buildActivity(Video_Privacy_Screen.class).setup().get();
        // With no hidden files the empty label is visible.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.lnr_label).getVisibility());
        // A cancelled request of the adapter's launcher leaves the screen open.
        ((Video_Privacy_Screen) empty).onActivityResult(0x10000, Activity.RESULT_CANCELED, null);
        assertFalse(empty.isFinishing());
        File file = hide("myVIDEO.mp4");
        // A new screen is built after hiding, so the list is loaded with the file present.
        Activity screen = Robolectric.buildActivity(Video_Privacy_Screen.class).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.lnr_label).getVisibility());
        String row = TestMedia.texts(TestMedia.rows(screen, R.id.rcy_video_list).get(0));
        // The row shows the name with only its first letter upper case, then the folder above the
        // privacy folder, the duration "00:00" and the size formatted by
        // VideoLoader.formatFileSize.
        assertEquals("Myvideo.mp4\n" + file.getParentFile().getParentFile().getName() + "\n00:00\n" + VideoLoader.formatFileSize(file.length()) + "\n", row);

        screen.findViewById(R.id.img_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Menu items are fired through the shadow's listener; item1 opens the PIN screen with
        // "ScreenType" set to "VideoPrivacy".
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item1));
        Intent change = next();
        assertEquals(Pin_Privacy_Screen.class.getName(), change.getComponent().getClassName());
        assertEquals("VideoPrivacy", change.getStringExtra("ScreenType"));
        // item2 opens the question dialog, and answer(1, 1) stores "1Jan".
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item2));
        answer(1, 1);
        assertEquals("1Jan", AppPreferences.getSecurityAnswer());
    }

    private static void rowMenu(Activity screen, int row, int item) {
        // The row's img_menu opens a dialog, and the item with the given id in that dialog is then
        // clicked.
        TestMedia.rows(screen, R.id.rcy_video_list).get(row).findViewById(R.id.img_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    /** A row's menu moves the video out, deletes it after asking, or shows its file info; a tap plays it. */
    @Test
    public void privacyRowActions() throws Exception {
        // An indexed Camera/a.mp4 with the same name as a hidden file; the move-out check below
        // expects it untouched.
        TestMedia.addVideo("Camera", "a.mp4", 1000, 1_000_000);
        File a = hide("a.mp4");
        File b = hide("b.mp4");
        File c = hide("c.mp4");
        Activity screen = Robolectric.buildActivity(Video_Privacy_Screen.class).setup().get();
        List<String> names = TestMedia.rowNames(screen, R.id.rcy_video_list);
        // Shown names are capitalised, so rows are looked up by "A.mp4", not by the file name.
        int ia = names.indexOf("A.mp4");
        // Metadata is added only for a's path under these two keys; the info dialog shows it as
        // "1920x1080", while b's info shows an empty resolution.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(a.getPath()), 18, "1920");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(a.getPath()), 19, "1080");
        rowMenu(screen, ia, R.id.lnr_file_info);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("a.mp4", text(info, R.id.txt_title));
        assertEquals("1920x1080", text(info, R.id.txt_resolution));
        assertEquals(a.getPath(), text(info, R.id.txt_path));
        assertEquals("00:00", text(info, R.id.txt_duration));
        info.findViewById(R.id.img_back).performClick();
        rowMenu(screen, names.indexOf("B.mp4"), R.id.lnr_file_info);
        assertEquals("", text(ShadowDialog.getLatestDialog(), R.id.txt_resolution));

        TestMedia.rows(screen, R.id.rcy_video_list).get(ia).performClick();
        Intent play = next();
        assertEquals(VideoPlayer_Screen.class.getName(), play.getComponent().getClassName());
        assertEquals("PrivacyFolder", play.getStringExtra("Screentype"));
        // A tap plays the tapped row: its index goes in "pos" and "Screentype" is "PrivacyFolder".
        assertEquals(ia, play.getIntExtra("pos", -1));

        rowMenu(screen, ia, R.id.lnr_move_out);
        // The location under Downloads that moving out is expected to write to.
        File out = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "MyPlayIt/MyPlay PrivacyVideo/a.mp4");
        // The move runs in the background, so the test waits for the list to drop from three rows
        // to two.
        waitFor(() -> TestMedia.rows(screen, R.id.rcy_video_list).size() == 2);
        assertTrue(out.exists());
        assertFalse(a.exists());
        assertTrue(new File(TestMedia.path("Camera", "a.mp4")).exists());

        int ib = TestMedia.rowNames(screen, R.id.rcy_video_list).indexOf("B.mp4");
        rowMenu(screen, ib, R.id.lnr_delete);
        // Delete only happens after the confirmation dialog's ok.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
        waitFor(() -> TestMedia.rows(screen, R.id.rcy_video_list).size() == 1);
        assertFalse(b.exists());
        assertEquals(Arrays.asList("C.mp4"), TestMedia.rowNames(screen, R.id.rcy_video_list));
        // c is neither moved nor deleted, so its file must remain.
        assertTrue(c.exists());
    }

    /** "Add video" leads to the folders in "PrivacyFolder" mode; the videos hidden there show on return. */
    @Test
    public void videosHiddenFromTheFoldersShowInThePrivacyList() throws Exception {
        TestMedia.addVideo("Camera", "beach.mp4", 1000, 1_000_000);
        ActivityController<Video_Privacy_Screen> controller = Robolectric.buildActivity(Video_Privacy_Screen.class).setup();
        // "Add video" starts the folder list with "screenType" set to "PrivacyFolder".
        controller.get().findViewById(R.id.txt_add_video).performClick();
        Intent folders = next();
        assertEquals("PrivacyFolder", folders.getStringExtra("screenType"));
        Activity folderList = Robolectric.buildActivity(Play_Folder_List_Screen.class, folders).setup().get();
        // The folder rows are found from the activity's content view down, and the first folder is
        // opened.
        TestMedia.rows(folderList, android.R.id.content).get(0).performClick();
        Activity camera = Robolectric.buildActivity(AllVideo_Folder_Second_Screen.class, next()).setup().get();
        TestMedia.rows(camera, R.id.rcy_video_list).get(0).performClick();
        // After selecting the first video, the move button hides it and the folder screen is
        // expected to finish.
        camera.findViewById(R.id.lnr_move_privacy).performClick();
        waitFor(camera::isFinishing);
        // Pausing and resuming the privacy screen brings it back to the foreground, after which
        // its list must show the newly hidden video.
        controller.pause().resume();
        assertEquals(Arrays.asList("Beach.mp4"), TestMedia.rowNames(controller.get(), R.id.rcy_video_list));
    }
}
