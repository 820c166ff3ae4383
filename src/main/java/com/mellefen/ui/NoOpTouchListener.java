/*
 * Consumes every touch on the view it is attached to by returning true, so the view's own touch
 * and click handling never runs.
 */
package com.mellefen.ui;

import android.view.MotionEvent;
import android.view.View;

final class NoOpTouchListener implements View.OnTouchListener {
    private ManInfoMenuActivity activity;

    NoOpTouchListener(ManInfoMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        try {
            event.getAction();
        } catch (Exception ignored) {
        }
        return true;
    }
}
