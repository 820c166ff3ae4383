/*
 * Supplies the talk session picker rows: one TextView per entry, labelled from the activity's
 * pickItems and given the tabIcons drawable at the same position. convertView is never reused;
 * each getView call builds a new row.
 */
package com.mellefen.ui;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

final class TalkSessionAdapter extends BaseAdapter
{
  private TalkSessionActivity activity;

  TalkSessionAdapter(TalkSessionActivity activity)
  {
    this.activity = activity;
  }

  /**
   * The count comes from tabIcons, so pickItems needs at least as many entries.
   */
  public final int getCount()
  {
    return this.activity.tabIcons.length;
  }

  public final Object getItem(int position)
  {
    // No data object or stable ID is exposed; rows are told apart only by position.
    return null;
  }

  public final long getItemId(int position)
  {
    return 0L;
  }

  public final View getView(int position, View convertView, ViewGroup parent)
  {
    TextView localObject = null;
    try
    {
      localObject = new TextView(this.activity);
      localObject.setText(this.activity.pickItems[position]);
      localObject.setTextSize(24.0F);
      // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
      localObject.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
      // 16 is Gravity.CENTER_VERTICAL, so the label and icon sit in the middle of the 65-pixel
      // minimum height.
      localObject.setGravity(16);
      localObject.setMinHeight(65);
      localObject.setTextColor(Color.BLACK);
      localObject.setCompoundDrawablesWithIntrinsicBounds(this.activity.tabIcons[position], 0, 0, 0);
      localObject.setPadding(15, 0, 15, 0);
      localObject.setCompoundDrawablePadding(15);
    }
    catch (Exception exception)
    {
      // On any failure the trace is printed and the returned row may be null or only partly set
      // up.
      exception.printStackTrace();
    }
    return localObject;
  }
}
