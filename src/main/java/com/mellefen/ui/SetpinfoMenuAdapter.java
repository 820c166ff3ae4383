/*
 * Builds a fixed seven-row menu for its activity, each row a horizontal layout with an icon and
 * spacer text. Rows are built anew on each call rather than recycled, and items carry no data or
 * distinct ids.
 */
package com.mellefen.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class SetpinfoMenuAdapter extends BaseAdapter {
    private SetpinfoActivity activity;

    SetpinfoMenuAdapter(SetpinfoActivity setpinfoActivity) {
        activity = setpinfoActivity;
    }

    @Override
    public final int getCount() {
        return 7;
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0L;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout layout = new LinearLayout(activity);
        // Orientation 0 is horizontal.
        layout.setOrientation(0);
        ImageView imageView = new ImageView(activity);
        // The row position picks the icon from consecutive drawable ids counted from a fixed base,
        // so rows 0 to 6 use seven adjacent ids.
        imageView.setImageDrawable(activity.getResources().getDrawable(2130837643 + position));
        layout.addView(imageView);
        TextView textView = new TextView(activity);
        // Two spaces at 24 sp act as a gap beside the icon.
        textView.setText("  ");
        textView.setTextSize(24.0F);
        layout.addView(textView);
        return layout;
    }
}
