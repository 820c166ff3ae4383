/*
 * Row view holder for GroupManMenuAdapter, keeping the row's text view and its owning adapter.
 */
package com.mellefen.ui;

import android.widget.TextView;

final class ItemHolder2
{
    public TextView textView;
    private GroupManMenuAdapter owner;
    
    ItemHolder2(final GroupManMenuAdapter ownerSource) {
        this.owner = ownerSource;
    }
}
