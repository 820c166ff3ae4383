/*
 * Holds the avatar and label views of one contact list row, filled in by its adapter.
 */
package com.mellefen.ui;

import android.widget.ImageView;
import android.widget.TextView;

final class ContactViewHolder2 {
    public ImageView avatar;
    public TextView label;
    private ContactListAdapter2 owner;

    ContactViewHolder2(ContactListAdapter2 adapter) {
        owner = adapter;
    }
}
