package com.mellefen.ui;

import android.view.View;

/**
 * Any click opens the activity's options menu.
 */
final class SetpinfoMenuListener
  implements View.OnClickListener
{
  private SetpinfoActivity activity;

  SetpinfoMenuListener(SetpinfoActivity paramSetpinfoActivity)
  {
    this.activity = paramSetpinfoActivity;
  }

  public final void onClick(View paramView)
  {
    this.activity.openOptionsMenu();
  }
}
