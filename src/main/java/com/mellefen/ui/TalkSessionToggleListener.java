/*
 * Flips AppState.sessionState between 0 and 1, then closes the dialog.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class TalkSessionToggleListener
  implements DialogInterface.OnClickListener
{
  private TalkSessionActivity activity;

  TalkSessionToggleListener(TalkSessionActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    // Any value other than 0 becomes 0, so repeated clicks alternate between 0 and 1.
    if (AppState.sessionState == 0)
      AppState.sessionState = 1;
    else
      AppState.sessionState = 0;
    dialog.cancel();
  }
}
