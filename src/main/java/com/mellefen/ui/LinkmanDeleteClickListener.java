/*
 * Confirm handler for deleting a contact. It takes the entry at the activity's index in the
 * manager's historyList, passes its userId to deleteUserRelation, and then cancels the dialog.
 */
package com.mellefen.ui;

import android.content.DialogInterface;
import com.velvozo.protocol.RelationUserInfoResponse;

final class LinkmanDeleteClickListener
  implements DialogInterface.OnClickListener
{
  LinkmanDeleteClickListener(LinkmanMenuActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    LinkmanMenuActivity.deleteUserRelation(this.activity, ((RelationUserInfoResponse)this.activity.app.manager.historyList.get(this.activity.index)).userId);
    dialog.cancel();
  }
  
  private LinkmanMenuActivity activity;
}
