/*
 * Holds one row's avatar, badge image and name text for a multiuser session list so that rows can
 * be reused.
 */
package com.mellefen.ui;

import android.widget.ImageView;
import android.widget.TextView;

final class MultiuserViewHolder {
    public ImageView avatar;
    public ImageView badge;
    public TextView nameText;
    private MultiuserSessionActivity activity;

    MultiuserViewHolder(MultiuserSessionActivity sessionActivity) {
        activity = sessionActivity;
    }
}
