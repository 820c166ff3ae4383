/*
 * Confirm handler that calls LinkmanListActivity.setDialogClosable with true for this dialog, then
 * cancels the dialog.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class LinkmanListConfirmListener
  implements DialogInterface.OnClickListener
{
  private LinkmanListActivity activity;

  LinkmanListConfirmListener(LinkmanListActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    LinkmanListActivity.setDialogClosable(dialog, true);
    dialog.cancel();
  }
}
