/*
 * attach only stores the views; nothing changes until setPressAlpha installs a touch listener on
 * each of them. Each listener fades its view on press and brings it back on release or cancel,
 * leaving the event to the view's own click handling. Calls can be chained because setPressAlpha
 * returns this.
 */
package app.lock;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Dims views while they are pressed. The touch is not consumed, so clicks still reach their
 * listeners.
 */
public class TouchEffect {
    private final View[] views;

    private TouchEffect(View[] views) {
        this.views = views;
    }

    public static TouchEffect attach(View... views) {
        return new TouchEffect(views);
    }

    /** The pressed views fade to alpha over duration milliseconds, and back on release. */
    @SuppressLint("ClickableViewAccessibility")
    public TouchEffect setPressAlpha(int duration, float alpha) {
        for (View view : views) {
            // Replaces any touch listener the view already had.
            view.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // Move events are ignored, so a finger that slides off the view leaves it dim
                    // until release or cancel.
                    v.animate().alpha(alpha).setDuration(duration);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    // Always returns to full opacity, not to whatever alpha the view had before
                    // the press.
                    v.animate().alpha(1f).setDuration(duration);
                }
                return false;
            });
        }
        return this;
    }
}
