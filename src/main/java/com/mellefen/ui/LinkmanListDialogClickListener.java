/*
 * Click handler that asks LinkmanListActivity to show its managed dialog with id 12, which the
 * activity's onCreateDialog must build.
 */
package com.mellefen.ui;

import android.view.View;

final class LinkmanListDialogClickListener
  implements View.OnClickListener
{
  LinkmanListDialogClickListener(LinkmanListActivity activity)
  {
    this(activity, (byte)0);
  }

  private LinkmanListDialogClickListener(LinkmanListActivity activity, byte b)
  {
    this.activity = activity;
  }

  public final void onClick(View view)
  {
	  this.activity.showDialog(12);
  }

  private LinkmanListActivity activity;
}
