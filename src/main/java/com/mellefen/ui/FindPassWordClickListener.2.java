package com.mellefen.ui;

import android.view.View;

final class FindPassWordClickListener
  implements View.OnClickListener
{
  private FindPassWordActivity activity;
  FindPassWordClickListener(FindPassWordActivity activity){
    this.activity=activity;
  }
  /**
   * Any click on the attached view calls onConnected.
   */
  public final void onClick(View view)
  {
    this.activity.onConnected();
  }
}
