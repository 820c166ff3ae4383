/*
 * Button handler for a group list dialog; clicking it only cancels the dialog it belongs to.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class GroupListCancelListener
  implements DialogInterface.OnClickListener
{
  private GroupListActivity activity;

  GroupListCancelListener(GroupListActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
