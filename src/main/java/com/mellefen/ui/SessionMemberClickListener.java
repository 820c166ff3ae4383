/*
 * Forwards any click on its view to the owning SessionMemberActivity's onButtonClick, with no
 * state of its own beyond that activity reference.
 */
package com.mellefen.ui;

import android.view.View;

final class SessionMemberClickListener implements View.OnClickListener {
    private SessionMemberActivity activity;

    SessionMemberClickListener(final SessionMemberActivity sessionmemberactivity) {
        this(sessionmemberactivity, (byte)0);
    }

    private SessionMemberClickListener(final SessionMemberActivity sessionmemberactivity, final byte x) {
        activity = sessionmemberactivity;
    }

    @Override
    public final void onClick(final View view) {
        activity.onButtonClick();
    }

}
