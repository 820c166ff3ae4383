/*
 * Menu handler for one talk record: item 0 removes that record from its session group and
 * refreshes the screen, and item 1 stores the given name as the shared title.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class TalkSessionMenuListener
  implements DialogInterface.OnClickListener
{
  private final int itemIndex;
  private final String newName;
  private TalkSessionActivity activity;

  TalkSessionMenuListener(TalkSessionActivity activity, int itemIndex, String newName)
  {
    this.activity = activity;
    this.itemIndex = itemIndex;
    this.newName = newName;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    if (which == 0)
    {
      // The group is found by the activity's session id and type; itemIndex was fixed when this
      // listener was built.
      AppState.pttData.findOrCreateGroup(this.activity.sessionId, this.activity.sessionType).removeRecordAt(this.itemIndex);
      dialog.cancel();
      this.activity.onRefresh();
      return;
    }
    if (which == 1)
    {
      AppState.pttData.title = "";
      // The name is trimmed before it is stored, and a null name throws NullPointerException; this
      // path does not cancel the dialog.
      AppState.pttData.title = this.newName.trim();
    }
  }
}
