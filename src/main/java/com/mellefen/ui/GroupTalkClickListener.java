/*
 * Click listener that forwards every tap on its view to GroupTalkActivity.handleClick.
 */
package com.mellefen.ui;

import android.view.View;

final class GroupTalkClickListener
  implements View.OnClickListener
{
  private GroupTalkActivity activity;

  GroupTalkClickListener(GroupTalkActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    this.activity.handleClick();
  }
}
