/*
 * View holder that caches a row's TextView for ContactMenuAdapter.
 */
package com.mellefen.ui;

import android.widget.TextView;

final class TextHolder {
    public TextView textView;
    private ContactMenuAdapter owner;


    TextHolder(ContactMenuAdapter adapter) {
        owner = adapter;
    }
}
