package com.mellefen.ui;

import android.view.View;

final class LoginRegisterClickListener
  implements View.OnClickListener
{
  private LoginActivity activity;

  LoginRegisterClickListener(LoginActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    // Navigation starts from AppState.currentActivity, not from the activity held by this
    // listener.
    this.activity.app.manager.openActivity(AppState.currentActivity, "register_info_form");
  }
}
