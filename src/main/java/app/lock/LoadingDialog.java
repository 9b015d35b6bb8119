/*
 * Keeps at most one spinner dialog, in a static field that the user cannot dismiss; show replaces
 * any open dialog, and dismiss closes it and clears the field.
 */
package app.lock;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A small progress dialog shown while files are copied.
 */
public class LoadingDialog {
    private static Dialog dialog;

    public static void show(Context context) {
        dismiss();
        dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        // The user cannot dismiss it, so it stays until dismiss is called.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the field no longer holds the old
        // context.
        dialog = null;
    }
}
