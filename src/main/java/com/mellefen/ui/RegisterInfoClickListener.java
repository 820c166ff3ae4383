/*
 * Click handler for the registration screen that asks the activity to show its exit dialog.
 */
package com.mellefen.ui;

import android.view.View;

final class RegisterInfoClickListener implements View.OnClickListener {
    private RegisterInfoActivity activity;

    RegisterInfoClickListener(RegisterInfoActivity registerActivity) {
        activity = registerActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.showExitDialog();
    }
}
