/*
 * Button handler for a group list dialog; it cancels the clicked dialog and does nothing more.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class GroupListDismissListener
  implements DialogInterface.OnClickListener
{
  private GroupListActivity activity;

  GroupListDismissListener(GroupListActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
