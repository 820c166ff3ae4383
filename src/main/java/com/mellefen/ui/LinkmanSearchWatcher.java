/*
 * Keeps the contact list's search filter in step with its input box. Each TextWatcher callback
 * reads the box text; when it differs from the activity's searchText, the callback stores it and
 * calls onRefresh.
 */
package com.mellefen.ui;

import android.text.Editable;
import android.text.TextWatcher;

final class LinkmanSearchWatcher implements TextWatcher {
    private LinkmanListActivity activity;

    LinkmanSearchWatcher(LinkmanListActivity activity) {
        this(activity, (byte) 0);
    }

    private LinkmanSearchWatcher(LinkmanListActivity activity, byte b) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String filterText = this.activity.searchInput.getText().toString();
        // The equality check stops duplicate refreshes, since one edit fires all three callbacks.
        // Typing "a" refreshes once, in the first callback that sees the new text. searchText must
        // not be null.
        if (!this.activity.searchText.equals(filterText)) {
            this.activity.searchText = filterText;
            this.activity.onRefresh();
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Before the edit lands, the box still holds the old text, so this check normally matches
        // searchText and does nothing.
        String filterText = this.activity.searchInput.getText().toString();
        if (!this.activity.searchText.equals(filterText)) {
            this.activity.searchText = filterText;
            this.activity.onRefresh();
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        String filterText = this.activity.searchInput.getText().toString();
        // At this point the box already holds the new text, so this is usually the callback that
        // triggers the refresh.
        if (!this.activity.searchText.equals(filterText)) {
            this.activity.searchText = filterText;
            this.activity.onRefresh();
        }
    }
}
