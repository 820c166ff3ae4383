/*
 * Spinner listener for the linkman list that stores the chosen position as the activity's sortMode
 * and changes the search field's hint to match.
 */
package com.mellefen.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

final class LinkmanSpinnerListener implements AdapterView.OnItemSelectedListener
{
    private LinkmanListActivity activity;
    private final EditText text;
    
    LinkmanSpinnerListener(final LinkmanListActivity activitySource, final EditText editText) {
        this.activity = activitySource;
        this.text = editText;
    }
    
    @Override
    public final void onItemSelected(final AdapterView adapterView, final View view, final int sortMode, final long n) {
        activity.sortMode = sortMode;
        // Position 0 searches by user ID; any other position searches by user name.
        if (sortMode == 0) {
            this.text.setHint("请输入用户ID");
        }
        else {
            this.text.setHint("请输入用户名称");
        }
        // The spinner is made visible again after every selection.
        adapterView.setVisibility(View.VISIBLE);
    }
    
    @Override
    public final void onNothingSelected(final AdapterView adapterView) {
    }
}
