/*
 * Has the app manager open the "find_password_form" screen, starting from AppState.currentActivity
 * rather than from the held LoginActivity.
 */
package com.mellefen.ui;

import android.view.View;

final class FindPasswordListener implements View.OnClickListener {
    private LoginActivity activity;

    FindPasswordListener(LoginActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onClick(View v) {
        this.activity.app.manager.openActivity(AppState.currentActivity, "find_password_form");
    }
}
