/*
 * Keeps the activity's searchKeyword in step with the search box and calls onRefresh whenever the
 * box text differs from the stored keyword. All three TextWatcher callbacks run the same check.
 * beforeTextChanged still sees the old text, and afterTextChanged finds the keyword already
 * updated by onTextChanged, so one edit normally causes one refresh.
 */
package com.mellefen.ui;

import android.text.Editable;
import android.text.TextWatcher;

final class GroupManSearchWatcher implements TextWatcher {
    private GroupManListActivity activity;

    GroupManSearchWatcher(GroupManListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable ed) {
        String text = activity.searchEdit.getText().toString();
        // searchKeyword must be non-null here, because equals is called on it.
        if (!activity.searchKeyword.equals(text)) {
            activity.searchKeyword = text;
            this.activity.onRefresh();
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        String text = activity.searchEdit.getText().toString();
        if (!activity.searchKeyword.equals(text)) {
            activity.searchKeyword = text;
            this.activity.onRefresh();
        }
    }

    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
        String text = activity.searchEdit.getText().toString();
        if (!activity.searchKeyword.equals(text)) {
            activity.searchKeyword = text;
            this.activity.onRefresh();
        }
    }
}
