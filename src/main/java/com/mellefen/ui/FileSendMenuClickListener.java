/*
 * Click listener that opens its FileSendActivity's options menu when the bound view is tapped.
 */
package com.mellefen.ui;

import android.view.View;

final class FileSendMenuClickListener
  implements View.OnClickListener
{
  private FileSendActivity activity;

  FileSendMenuClickListener(FileSendActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    this.activity.openOptionsMenu();
  }
}
