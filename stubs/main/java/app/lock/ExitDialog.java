/*
 * Each other entry point forwards to show, so every call answers true before returning.
 */
package app.lock;

import android.content.Context;

/**
 * STAND-IN for the interstitial-ad step that runs before a screen moves on or closes. Ads are not
 * rebuilt: this shows nothing and calls back at once. Every caller ignores the answer.
 */
public class ExitDialog {
    public interface ExitCallback {
        void onResult(boolean result);
    }

    public static void show(Context context, ExitCallback callback) {
        callback.onResult(true);
    }

    public static void confirm(Context context, ExitCallback callback) {
        show(context, callback);
    }

    public static void showOnBack(Context context, ExitCallback callback) {
        show(context, callback);
    }

    public static void showOnAction(Context context, ExitCallback callback) {
        show(context, callback);
    }

    public static void beforeAction(Context context, ExitCallback callback) {
        show(context, callback);
    }

    public static void onBack(Context context, ExitCallback callback) {
        show(context, callback);
    }
}
