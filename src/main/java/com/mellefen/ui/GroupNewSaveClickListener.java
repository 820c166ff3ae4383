package com.mellefen.ui;

import android.view.View;

final class GroupNewSaveClickListener
  implements View.OnClickListener
{
  GroupNewSaveClickListener(GroupNewActivity paramGroupNew)
  {
    this(paramGroupNew, (byte)0);
  }

  /**
   * The byte argument is ignored; it only makes this signature distinct from the public one.
   */
  private GroupNewSaveClickListener(GroupNewActivity paramGroupNew, byte paramByte)
  {
    this.activity = paramGroupNew;
  }

  public final void onClick(View paramView)
  {
    this.activity.saveGroup();
  }

  private GroupNewActivity activity;
}
