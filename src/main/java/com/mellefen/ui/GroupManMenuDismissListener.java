/*
 * Dialog button handler that does nothing but cancel the dialog it belongs to; no activity method
 * or state is involved.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class GroupManMenuDismissListener
  implements DialogInterface.OnClickListener
{
  private GroupManMenuActivity activity;

  GroupManMenuDismissListener(GroupManMenuActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
