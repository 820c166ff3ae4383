/*
 * Click listener that calls onConnected on its MultiuserSessionActivity each time the bound view
 * is tapped.
 */
package com.mellefen.ui;

import android.view.View;

final class MultiuserSessionClickListener2
  implements View.OnClickListener
{
  private MultiuserSessionActivity activity;

  MultiuserSessionClickListener2(MultiuserSessionActivity activity)
  {
    this.activity=activity;
  }

  public final void onClick(View view)
  {
    this.activity.onConnected();
  }
}
