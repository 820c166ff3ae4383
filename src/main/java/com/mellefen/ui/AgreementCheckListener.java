/*
 * Mirrors the agreement check box onto the register button on each click: a ticked box enables
 * registering and an unticked box disables it.
 */
package com.mellefen.ui;

import android.view.View;

final class AgreementCheckListener implements View.OnClickListener {
    private RegisterInfoActivity activity;

    AgreementCheckListener(RegisterInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (!activity.agreeCheckBox.isChecked()) {
            activity.registerButton.setEnabled(false);
        } else {
            activity.registerButton.setEnabled(true);
        }
    }
}
