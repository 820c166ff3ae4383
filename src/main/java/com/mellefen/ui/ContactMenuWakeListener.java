/*
 * Sends a wake-up SMS for the pending record chosen in the contact menu, then shows a confirmation
 * toast and closes the dialog.
 */
package com.mellefen.ui;

import android.content.DialogInterface;
import com.velvozo.protocol.ResultInfo;

final class ContactMenuWakeListener
  implements DialogInterface.OnClickListener
{
  private ContactMenuActivity activity;

  ContactMenuWakeListener(ContactMenuActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    // The record's description must be a decimal number; otherwise Long.parseLong throws, and
    // neither the toast nor the cancel follows.
    this.activity.app.manager.sendWakeupSms(Long.parseLong(((ResultInfo)this.activity.app.manager.pendingRecords.get(this.activity.selectedIndex)).description));
    AppState.showToast("唤醒请求已发送");
    dialog.cancel();
  }
}
