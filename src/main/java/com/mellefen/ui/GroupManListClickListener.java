/*
 * Click listener that calls onConnected on its GroupManListActivity whenever the bound view is
 * tapped.
 */
package com.mellefen.ui;

import android.view.View;

final class GroupManListClickListener
  implements View.OnClickListener
{
  private GroupManListActivity activity;

  GroupManListClickListener(GroupManListActivity activity)
  {
    this.activity=activity;
  }

  public final void onClick(View view)
  {
    this.activity.onConnected();
  }
}
