/*
 * Holds one row's checkbox and text view, together with the AddGroupManAdapter that created the
 * holder.
 */
package com.mellefen.ui;

import android.widget.CheckBox;
import android.widget.TextView;

final class ContactListItemHolder {
    public CheckBox checkBox;
    public TextView text;
    private AddGroupManAdapter owner;

    ContactListItemHolder(final AddGroupManAdapter addgroupmanadapter) {
        this.owner = addgroupmanadapter;
    }
}
