/*
 * Handles a pick in the add-member choice list of the multiuser session screen. Item 0 opens the
 * new-group screen. Item 1 opens the add-contact form only when the manager's historyList is
 * non-empty, and otherwise shows a no-contacts toast. Any other index shows a toast asking for a
 * valid choice.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class MultiuserAddChoiceListener implements DialogInterface.OnClickListener {
    private MultiuserSessionActivity activity;

    MultiuserAddChoiceListener(MultiuserSessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            this.activity.app.manager.openActivity(this.activity, "group_new_activity");
        } else if (which == 1) {
            if (this.activity.app.manager.historyList.size() > 0) {
                this.activity.app.manager.openActivity(this.activity, "add_newlinkman_form");
            } else {
                AppState.showToast("当前你没有联系人");
            }
        } else {
            AppState.showToast("请选择正确的添加方式");
        }
    }
}
