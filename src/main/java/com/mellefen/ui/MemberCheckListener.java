/*
 * Records one row's checkbox choice in the activity's checkStates array: 1 when checked and -1
 * when unchecked. The position is fixed when the listener is made, so a recycled checkbox writes
 * to the position its current listener was built with.
 */
package com.mellefen.ui;

import android.widget.CompoundButton;

final class MemberCheckListener implements CompoundButton.OnCheckedChangeListener {
    private SessionMemberActivity activity;
    private int position;

    public MemberCheckListener(SessionMemberActivity activity2, int position2) {
        this.activity = activity2;
        this.position = position2;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            this.activity.checkStates[this.position] = 1;
        } else {
            this.activity.checkStates[this.position] = -1;
        }
    }
}
