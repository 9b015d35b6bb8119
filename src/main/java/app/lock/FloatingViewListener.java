/*
 * Callbacks from FloatingWindow: one with the view once it is on screen, one when the window is
 * removed.
 */
package app.lock;

import android.view.View;

public interface FloatingViewListener {
    void onViewCreated(View view);

    void onClose();
}
