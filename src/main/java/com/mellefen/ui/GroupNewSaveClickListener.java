/*
 * Click handler that asks GroupNewActivity to save the group when the attached view is tapped; the
 * public constructor delegates to the private one.
 */
package com.mellefen.ui;

import android.view.View;

final class GroupNewSaveClickListener
  implements View.OnClickListener
{
  GroupNewSaveClickListener(GroupNewActivity activity)
  {
    this(activity, (byte)0);
  }

  private GroupNewSaveClickListener(GroupNewActivity activity, byte paramByte)
  {
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    this.activity.saveGroup();
  }

  private GroupNewActivity activity;
}
