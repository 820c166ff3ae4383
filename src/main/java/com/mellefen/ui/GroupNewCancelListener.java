/*
 * Dialog button handler that only cancels its dialog, leaving the new-group activity and its state
 * as they are.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class GroupNewCancelListener
  implements DialogInterface.OnClickListener
{
  private GroupNewActivity activity;

  GroupNewCancelListener(GroupNewActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
