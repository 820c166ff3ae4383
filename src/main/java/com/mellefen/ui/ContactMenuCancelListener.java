/*
 * Dialog button handler whose click only cancels the dialog and leaves the contact menu activity
 * untouched.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class ContactMenuCancelListener
  implements DialogInterface.OnClickListener
{
  private ContactMenuActivity activity;

  ContactMenuCancelListener(ContactMenuActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
