/*
 * Shows one inflated layout in a system overlay window and removes it again, telling the listener
 * after each step. setListener must be called before show or close, because both call the
 * listener. The window wraps its content and is not focusable, so key input stays with whatever is
 * underneath. show and close keep view and windowManager in fields so close can remove the same
 * view.
 */
package app.lock;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

/**
 * A layout shown in a window over other apps.
 */
public class FloatingWindow {
    private final Context context;
    private final int layoutRes;
    private FloatingViewListener listener;
    private WindowManager windowManager;
    private View view;

    public FloatingWindow(Context context, int layoutRes) {
        this.context = context;
        this.layoutRes = layoutRes;
    }

    public void setListener(FloatingViewListener listener) {
        this.listener = listener;
    }

    /** Inflates the layout into the overlay window, then hands the view to the listener. */
    public void show() {
        // Uses the application context's WindowManager, so the overlay does not depend on any one
        // activity's window.
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Inflates with no parent because the window manager becomes the view's parent, so layout
        // params on the XML root are not used.
        view = LayoutInflater.from(context).inflate(layoutRes, null);
        // From Android 8 overlays must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE. Both need the draw-over-other-apps permission.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        windowManager.addView(view, params);
        listener.onViewCreated(view);
    }

    /** Removes the window and tells the listener. */
    public void close() {
        // The null check means a second close, or a close before show, does nothing, and the
        // listener hears only the first close.
        if (view != null) {
            windowManager.removeView(view);
            view = null;
            listener.onClose();
        }
    }
}
