/*
 * Switches the talk session screen to text input: closes the drawer, hides ivView, focuses the
 * content box and asks the input method to show the keyboard for it.
 */
package com.mellefen.ui;

import android.view.View;

final class TalkSessionClickListener2
  implements View.OnClickListener
{
  private TalkSessionActivity activity;

  TalkSessionClickListener2(TalkSessionActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    TalkSessionActivity.closeDrawer(this.activity);
    this.activity.ivView.setVisibility(View.GONE);
    this.activity.contentInput.requestFocus();
    this.activity.inputMethodManager.showSoftInput(this.activity.contentInput, 0);
  }
}
