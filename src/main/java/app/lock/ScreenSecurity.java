/*
 * Sets FLAG_SECURE on an activity's window, finds or creates the folder for hidden videos, and
 * holds static state that several screens read and write. The static lists are shared by reference
 * and last for the process, so picks made on one screen remain until some code clears them.
 */
package app.lock;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens secure and holds the state that the screens share.
 */
public class ScreenSecurity {
    /** Rows picked in a "PrivacyFolder" video list. */
    public static List<Integer> selectedPositions = new ArrayList<>();
    /** Paths of the files picked for sending. */
    public static List<String> selectedFiles = new ArrayList<>();
    /**
     * Set while the floating video player is on screen; VideoAdapter then switches that player's
     * video instead of opening the player screen.
     */
    public static boolean floatingPlayerShown = false;
    /** The video playlist that is open; videos tapped in "VideoPlaylist" mode go into it. */
    public static String currentFolder;
    public static String sourceTag;
    public static String sessionTag;

    /** Keeps the screen out of screenshots and the recent-apps preview. */
    public static void apply(Activity activity) {
        // The flag and the mask are the same value, so only FLAG_SECURE is turned on and the
        // window's other flags are unchanged.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    /** The hidden ".PrivacyVideo" folder in the app's external storage, created if missing. */
    public static String getPrivacyFolderPath(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable; File then
        // resolves the name as a relative path.
        File folder = new File(context.getExternalFilesDir(null), ".PrivacyVideo");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getPath();
    }
}
