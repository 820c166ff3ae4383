/*
 * Button handler for a contact group list dialog; its single action is cancelling the clicked
 * dialog.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class ContactGroupDismissListener
  implements DialogInterface.OnClickListener
{
  private ContactGroupListActivity activity;

  ContactGroupDismissListener(ContactGroupListActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
