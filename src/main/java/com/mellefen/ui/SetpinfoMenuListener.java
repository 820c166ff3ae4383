/*
 * Click handler that opens the Setpinfo activity's options menu.
 */
package com.mellefen.ui;

import android.view.View;

final class SetpinfoMenuListener
  implements View.OnClickListener
{
  private SetpinfoActivity activity;

  SetpinfoMenuListener(SetpinfoActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    this.activity.openOptionsMenu();
  }
}
