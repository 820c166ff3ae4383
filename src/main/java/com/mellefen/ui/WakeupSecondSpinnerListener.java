/*
 * Writes each position chosen on its spinner into the activity's modeIndex1 and keeps that spinner
 * visible; clearing the selection leaves modeIndex1 as it was.
 */
package com.mellefen.ui;

import android.view.View;
import android.widget.AdapterView;

final class WakeupSecondSpinnerListener implements AdapterView.OnItemSelectedListener {
    private SetWakeupActivity activity;

    WakeupSecondSpinnerListener(SetWakeupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.modeIndex1 = position;
        parent.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
