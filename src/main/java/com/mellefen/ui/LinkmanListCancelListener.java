/*
 * Dialog button handler for the contact list screen that only cancels the dialog, whatever button
 * index it receives.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class LinkmanListCancelListener implements DialogInterface.OnClickListener
{
  LinkmanListCancelListener(LinkmanListActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
	  dialog.cancel();
  }

  private LinkmanListActivity activity;
}
