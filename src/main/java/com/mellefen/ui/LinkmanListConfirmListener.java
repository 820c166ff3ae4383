package com.mellefen.ui;

import android.content.DialogInterface;

final class LinkmanListConfirmListener
  implements DialogInterface.OnClickListener
{
  private LinkmanListActivity activity;

  LinkmanListConfirmListener(LinkmanListActivity paramLinkmanListActivity)
  {
    this.activity = paramLinkmanListActivity;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Sets the dialog closable again before cancelling it.
    LinkmanListActivity.setDialogClosable(paramDialogInterface, true);
    paramDialogInterface.cancel();
  }
}
