/*
 * View holder that caches a row's TextView for ContactItemMenuAdapter.
 */
package com.mellefen.ui;

import android.widget.TextView;

final class ListItemHolder2 {
    public TextView textView;
    private ContactItemMenuAdapter owner;

    ListItemHolder2(ContactItemMenuAdapter adapter) {
        owner = adapter;
    }
}
