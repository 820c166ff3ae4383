/*
 * Saves the spinner's chosen position into SetSessionActivity.flagThreeIndex and makes the spinner
 * visible.
 */
package com.mellefen.ui;

import android.view.View;
import android.widget.AdapterView;

final class SetSessionThirdSelectListener implements AdapterView.OnItemSelectedListener {
    private SetSessionActivity activity;

    SetSessionThirdSelectListener(SetSessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int keyCode, long event) {
        // keyCode carries the selected position and event the row id. When nothing is selected,
        // the stored index is left unchanged.
        this.activity.flagThreeIndex = keyCode;
        parent.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
